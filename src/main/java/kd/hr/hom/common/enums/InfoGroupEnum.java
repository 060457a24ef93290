/*
 * Preset info group numbers. AbstractCollectDynViewPlugin compares CERTIFICATE_INFO with
 * configured group numbers case-insensitively.
 */
package kd.hr.hom.common.enums;

/**
 * 预置信息组（信息组编码）
 */
public enum InfoGroupEnum {

    /** 证件信息 */
    CERTIFICATE_INFO("CERT01"),
    /** 教育经历 */
    EDUCATIONAL_EXPERIENCE("EDU01");

    private final String number;

    InfoGroupEnum(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
