/*
 * Pairs each approval status code, "1" to "5", with the form that an approval bill in that status
 * opens. valueByStatus scans the constants and returns null for an unknown code or for null, so
 * callers must handle a missing page.
 */
package kd.hr.hom.common.enums;

/**
 * 信息审核状态（approvestatus）及该状态的审核单打开的页面
 */
public enum CollectApproveStatusEnum {

    /** 审核中 */
    APPROVING("1", "hom_collectapproveing"),
    /** 审核通过 */
    PASS("2", "hom_collectapprovepass"),
    /** 已驳回 */
    REJECT("3", "hom_collectapprovereject"),
    /** 审核不通过 */
    FAIL("4", "hom_collectapprovefail"),
    /** 已免审 */
    REMIT("5", "hom_collectapproveremit");

    private final String status;

    private final String pageId;

    CollectApproveStatusEnum(String status, String pageId) {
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
     * 按审核状态取枚举，未知状态返回 null
     */
    public static CollectApproveStatusEnum valueByStatus(String status) {
        for (CollectApproveStatusEnum value : values()) {
            // Example: "3" gives REJECT, whose page is hom_collectapprovereject.
            if (value.status.equals(status)) {
                return value;
            }
        }
        return null;
    }
}
