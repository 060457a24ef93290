/*
 * Pre-enrollment reservation status codes. getValue returns each stored string.
 */
package kd.hr.hom.common.enums;

/**
 * 预约状态（preenrollstatus）
 */
public enum PreEnrollStatusEnum {

    /** 待预约 */
    WAIT_RESERVATION("1"),
    /** 已预约 */
    HAS_RESERVATION("2"),
    /** 待确认预约 */
    WAIT_CONFIRM_RESERVATION("3");

    private final String value;

    PreEnrollStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
