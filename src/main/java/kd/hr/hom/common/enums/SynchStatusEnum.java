/*
 * Status codes for syncing person data to the HR archive, running from waiting "0" through in
 * progress and success to failed "3".
 */
package kd.hr.hom.common.enums;

/**
 * 人员信息同步人事档案状态（synchstatus）
 */
public enum SynchStatusEnum {

    /** 待同步 */
    SYNCH_WAIT("0"),
    /** 同步中 */
    SYNCH_DOING("1"),
    /** 同步成功 */
    SYNCH_SUCCESS("2"),
    /** 同步失败 */
    SYNCH_FAIL("3");

    private final String value;

    SynchStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
