/*
 * Workflow scheme matching status codes "1" to "3": waiting, success and failure.
 */
package kd.hr.hom.common.enums;

/**
 * 入职活动方案的流程方案匹配状态（flowworkschemestatus）
 */
public enum WorkflowSchemeStatusEnum {

    /** 待匹配 */
    WAIT_MATCH("1"),
    /** 匹配成功 */
    MATCH_SUCCESS("2"),
    /** 匹配失败 */
    MATCH_FAIL("3");

    private final String value;

    WorkflowSchemeStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
