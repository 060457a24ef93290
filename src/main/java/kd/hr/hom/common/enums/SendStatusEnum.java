/*
 * Invitation send status codes. Only the sent state, "1", is defined.
 */
package kd.hr.hom.common.enums;

/**
 * 入职邀请发送状态（sendstatus）
 */
public enum SendStatusEnum {

    /** 已发送 */
    HAS_SEND("1");

    private final String value;

    SendStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
