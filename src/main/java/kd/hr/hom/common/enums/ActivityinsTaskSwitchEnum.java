/*
 * Holds the task switch values of an activity instance; the single constant stores "3".
 */
package kd.hr.hom.common.enums;

/**
 * 协作活动实例的任务开关（taskswitch）
 */
public enum ActivityinsTaskSwitchEnum {

    /** 已转入HR共享服务中心处理 */
    STR_THREE("3");

    private final String value;

    ActivityinsTaskSwitchEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
