/*
 * Send mode codes for the onboarding invitation bill. Only manual send, stored as "1", is defined.
 */
package kd.hr.hom.common.enums;

/**
 * 入职登记表的发送方式（hom_invitesendbill.sendmode）
 */
public enum SendModeEnum {

    /** 手动发送 */
    MANUAL_SEND("1");

    private final String value;

    SendModeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
