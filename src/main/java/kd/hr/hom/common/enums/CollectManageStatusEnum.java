package kd.hr.hom.common.enums;

/**
 * 信息采集状态（collectstatus）
 */
public enum CollectManageStatusEnum {

    /** 已提交 */
    SUBMIT("2"),
    /** 已完成 */
    FINISH("3");

    private final String status;

    CollectManageStatusEnum(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
