/*
 * Maps each collect-sheet status code to the page that status opens. valueByStatus scans the
 * constants in declaration order and returns the first whose code matches exactly.
 */
package kd.hr.hom.common.enums;

/**
 * 信息采集状态（collectstatus）
 */
public enum CollectManageStatusEnum {

    /** 已提交 */
    SUBMIT("10", "hom_collectmanagesub"),
    /** 已完成 */
    FINISH("3", "hom_collectmanagefin");

    private final String status;

    /** 该状态的采集单打开的页面 */
    private final String pageId;

    CollectManageStatusEnum(String status, String pageId) {
        this.status = status;
        this.pageId = pageId;
    }

    public String getStatus() {
        return status;
    }

    public String getPageId() {
        return pageId;
    }

    /**
     * 按采集状态取枚举，未知状态返回 null
     */
    public static CollectManageStatusEnum valueByStatus(String status) {
        for (CollectManageStatusEnum value : values()) {
            // equals is called on the constant's code, so a null argument matches nothing and the
            // method returns null instead of throwing.
            if (value.status.equals(status)) {
                return value;
            }
        }
        return null;
    }
}
