/*
 * Each operate type code, "1" to "4", carries a display name and a color for its log card label.
 * getEnumByOperateType scans the constants and returns null for an unknown code or for null.
 */
package kd.hr.hom.common.enums;

/**
 * 资料审批日志的操作类型（hom_collectlog.operatetype）及日志卡片标签的颜色
 */
public enum CollectLogOperateEnum {

    /** 审批通过 */
    APPROVE_PASS("1", "审批通过", "#1BA854"),
    /** 驳回 */
    APPROVE_REJECT("2", "驳回", "#FF991C"),
    /** 审批不通过 */
    APPROVE_FAIL("3", "审批不通过", "#FB2323"),
    /** 免审 */
    APPROVE_REMIT("4", "免审", "#276FF5");

    private final String operateType;

    private final String operateName;

    /**
     * Color as a six-digit hex RGB string with a leading #.
     */
    private final String color;

    CollectLogOperateEnum(String operateType, String operateName, String color) {
        this.operateType = operateType;
        this.operateName = operateName;
        this.color = color;
    }

    public String getOperateType() {
        return operateType;
    }

    public String getOperateName() {
        return operateName;
    }

    public String getColor() {
        return color;
    }

    /**
     * 按操作类型取枚举，未知类型返回 null
     */
    public static CollectLogOperateEnum getEnumByOperateType(String operateType) {
        for (CollectLogOperateEnum value : values()) {
            // Example: "2" gives APPROVE_REJECT, with the label color #FF991C.
            if (value.operateType.equals(operateType)) {
                return value;
            }
        }
        return null;
    }
}
