/*
 * License check result codes: "0" when the check passes and "1" when no license is available.
 */
package kd.hr.hom.common.enums;

/**
 * 许可校验结果类型（infoType）
 */
public enum VerifyCertTypeEnum {

    /** 许可校验通过 */
    PASS("0"),
    /** 无可用许可，禁止使用 */
    FORBIDDEN("1");

    private final String value;

    VerifyCertTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
