/*
 * Certificate types used by info groups, each pairing a numeric certificate type id with a display
 * name; only the ID card type is defined.
 */
package kd.hr.hom.common.enums;

/**
 * 信息组的证件类型
 */
public enum InfoGroupCertTypeEnum {

    /** 身份证 */
    IDCARD(1010L, "身份证");

    /** 证件类型 id */
    private final Long id;

    private final String name;

    InfoGroupCertTypeEnum(Long id, String name) {
        this.id = id;
        this.name = name;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
