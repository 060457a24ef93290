/*
 * Candidate login status codes. Only the not-logged-in value is defined, and getValue returns its
 * stored string.
 */
package kd.hr.hom.common.enums;

/**
 * 候选人登录状态（loginstatus）
 */
public enum LoginStatusEnum {

    /** 未登录 */
    NO_LOGIN("1");

    private final String value;

    LoginStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
