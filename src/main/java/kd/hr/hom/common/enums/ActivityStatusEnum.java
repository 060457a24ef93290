/*
 * Stores task status codes as the digit strings "0" to "5". toString returns the code, so printing
 * or concatenating a constant gives the stored value, not the constant name.
 */
package kd.hr.hom.common.enums;

/**
 * 协作活动任务状态（taskstatus）
 */
public enum ActivityStatusEnum {

    /** 未开始 */
    NOSTART("0"),
    /** 待分配 */
    TOASSIGN("1"),
    /** 处理中 */
    PROCESSING("2"),
    /** 已完成 */
    COMPLETED("3"),
    /** 已驳回 */
    REJECTED("4"),
    /** 已终止 */
    TERMINATED("5");

    private final String value;

    ActivityStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }
}
