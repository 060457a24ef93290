/*
 * Stores bill status codes A to C, the same letters as AuditStatusEnum, but here C means audit
 * passed.
 */
package kd.hr.hom.common.enums;

/**
 * 单据状态（billstatus）
 */
public enum BillStatusEnum {

    /** 暂存 */
    SAVE("A"),
    /** 已提交 */
    SUBMIT("B"),
    /** 审核通过 */
    AUDIT_PASS("C");

    private final String code;

    BillStatusEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
