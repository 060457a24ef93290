/*
 * Serializable bean, so it can be stored in the page cache; it identifies one flagged field by
 * info group number, field id and field name.
 */
package kd.hr.hom.common.entity;

import java.io.Serializable;

/**
 * 信息采集页面缓存（apImage）中的一张图片：审批时标记为需驳回的字段的审批标识
 */
public class ImageCacheEntity implements Serializable {

    /**
     * Fixed version id, so cached instances stay readable while the field set does not change.
     */
    private static final long serialVersionUID = 1L;

    /** 字段所在信息组编码（小写） */
    private String infoGroupNumber;

    private Long fieldId;

    private String fieldName;

    public String getInfoGroupNumber() {
        return infoGroupNumber;
    }

    public void setInfoGroupNumber(String infoGroupNumber) {
        this.infoGroupNumber = infoGroupNumber;
    }

    public Long getFieldId() {
        return fieldId;
    }

    public void setFieldId(Long fieldId) {
        this.fieldId = fieldId;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }
}
