/*
 * Onboarding status codes "1" to "4", from waiting to start through terminated.
 */
package kd.hr.hom.common.enums;

/**
 * 入职状态（enrollstatus）
 */
public enum OnbrdStatusEnum {

    /** 待发起 */
    WAIT_START("1"),
    /** 待入职 */
    WAIT_ONBRD("2"),
    /** 已入职 */
    HAS_ONBRD("3"),
    /** 已终止 */
    BREAK_UP("4");

    private final String value;

    OnbrdStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Returns the stored code, not the constant name, so string concatenation or formatting yields
     * "1" to "4" instead of names like WAIT_START.
     */
    @Override
    public String toString() {
        return value;
    }
}
