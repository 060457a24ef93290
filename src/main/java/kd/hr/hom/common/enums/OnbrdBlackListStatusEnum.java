/*
 * Blacklist check status codes. PASS stores "1" and NO_PASS stores "0", so ordinal() and the
 * stored value do not line up.
 */
package kd.hr.hom.common.enums;

/**
 * 黑名单校验状态（passblackliststatus）
 */
public enum OnbrdBlackListStatusEnum {

    /** 通过（命中后忽略） */
    PASS("1"),
    /** 不通过 */
    NO_PASS("0");

    private final String value;

    OnbrdBlackListStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
