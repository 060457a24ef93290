/*
 * Field type codes of info group fields, held as strings. The collect view parses ATTACH with
 * Integer.parseInt to compare it with the integer field type.
 */
package kd.hr.hom.common.enums;

/**
 * 信息组字段的类型
 */
public enum InfoGroupFieldTypeEnum {

    /** 图片：字段的值为图片地址 */
    PICTURE("5"),

    /** 附件：文件保存在附件面板，不占数据字段 */
    ATTACH("6");

    private final String fieldType;

    InfoGroupFieldTypeEnum(String fieldType) {
        this.fieldType = fieldType;
    }

    public String getFieldType() {
        return fieldType;
    }
}
