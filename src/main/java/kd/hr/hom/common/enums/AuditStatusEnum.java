/*
 * Stores audit status codes as the letters A to C; getCode returns the stored value.
 */
package kd.hr.hom.common.enums;

/**
 * 审核状态（auditstatus）
 */
public enum AuditStatusEnum {

    /** 暂存 */
    SAVE("A"),
    /** 已提交 */
    SUBMIT("B"),
    /** 处理完成 */
    DEAL_COMPLETE("C");

    private final String code;

    AuditStatusEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
