/*
 * Serializable bean that can travel inside InfoGroupConfigEntity. fieldIdList starts empty, and
 * the setter replaces it with the passed list.
 */
package kd.hr.hom.common.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 证件信息组的一种证件类型：类型 id、名称及该类型显示的字段
 */
public class InfoGroupCertEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 证件类型 id */
    private Long certTypeNumber;

    private String certTypeName;

    /** 该证件类型显示的字段 id */
    private List<Long> fieldIdList = new ArrayList<>();

    public Long getCertTypeNumber() {
        return certTypeNumber;
    }

    public void setCertTypeNumber(Long certTypeNumber) {
        this.certTypeNumber = certTypeNumber;
    }

    public String getCertTypeName() {
        return certTypeName;
    }

    public void setCertTypeName(String certTypeName) {
        this.certTypeName = certTypeName;
    }

    public List<Long> getFieldIdList() {
        return fieldIdList;
    }

    public void setFieldIdList(List<Long> fieldIdList) {
        this.fieldIdList = fieldIdList;
    }
}
