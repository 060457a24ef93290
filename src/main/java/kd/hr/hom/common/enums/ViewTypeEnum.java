/*
 * View type codes of the onboarding bill. The description is plain text and is not localized
 * through a resource key.
 */
package kd.hr.hom.common.enums;

/**
 * 入职单视图类型（viewtype）
 */
public enum ViewTypeEnum {

    /** 再入职 */
    AGAIN("1", "再入职");

    private final String code;
    private final String desc;

    ViewTypeEnum(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }
}
