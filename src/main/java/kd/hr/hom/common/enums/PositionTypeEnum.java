/*
 * Assignment position type codes for position, standard position and job, stored as the strings
 * "1" to "3".
 */
package kd.hr.hom.common.enums;

/**
 * 任职类型（apositiontype）
 */
public enum PositionTypeEnum {

    /** 岗位 */
    POSITIONTYPE_POSITION("1"),
    /** 标准岗位 */
    POSITIONTYPE_STDPOSITION("2"),
    /** 职务 */
    POSITIONTYPE_JOB("3");

    private final String value;

    PositionTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
