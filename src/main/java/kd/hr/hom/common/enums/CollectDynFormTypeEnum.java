/*
 * Holds the values of the formtype parameter for dynamic info group forms; getFormType returns the
 * text passed.
 */
package kd.hr.hom.common.enums;

/**
 * 信息组动态页面的类型（页面参数 formtype）
 */
public enum CollectDynFormTypeEnum {

    /** 资料管理页面：可新增、修改、保存采集的资料 */
    MANAGE("manage");

    private final String formType;

    CollectDynFormTypeEnum(String formType) {
        this.formType = formType;
    }

    public String getFormType() {
        return formType;
    }
}
