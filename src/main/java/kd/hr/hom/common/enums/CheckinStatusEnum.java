/*
 * Stores check-in status as the string codes "1" to "3"; getValue returns the code.
 */
package kd.hr.hom.common.enums;

/**
 * 报到状态（checkinstatus）
 */
public enum CheckinStatusEnum {

    /** 待报到 */
    WAIT_CHECKIN("1"),
    /** 报到异常 */
    CHECKIN_EXCEPTION("2"),
    /** 已报到 */
    HAS_CHECKIN("3");

    private final String value;

    CheckinStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
