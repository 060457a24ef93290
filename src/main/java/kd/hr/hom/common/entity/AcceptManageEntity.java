/*
 * Mutable bean with plain getter and setter pairs and no checks, filled field by field when an
 * item moves between pages. Primitive fields read 0 when never set, while the Long ids and the
 * strings stay null.
 */
package kd.hr.hom.common.entity;

/**
 * 资料验收项：验收的字段、所在页面及实体、验收标准和验收结果（ispass），
 * 以 JSON 在验收页面与验收项页面之间传递
 */
public class AcceptManageEntity {

    private String fieldName;

    private String fieldKey;

    private String pageKey;

    private String entityKey;

    /**
     * Free-text standard shown for checking this field.
     */
    private String fieldRecheckStand;

    /** 字段类型：1 图片，2 附件 */
    private int fieldType;

    /** 字段所属记录的 id（如教育经历） */
    private long eduId;

    /**
     * The acceptance result is held as text, not as a boolean, so callers compare it by string
     * value.
     */
    private String ispass;

    /**
     * Boxed, so it can be null, unlike the primitive eduId.
     */
    private Long onbrdId;

    private Long collectId;

    /**
     * Primitive, so it is 0 when never set.
     */
    private int index;

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldKey() {
        return fieldKey;
    }

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public String getPageKey() {
        return pageKey;
    }

    public void setPageKey(String pageKey) {
        this.pageKey = pageKey;
    }

    public String getEntityKey() {
        return entityKey;
    }

    public void setEntityKey(String entityKey) {
        this.entityKey = entityKey;
    }

    public String getFieldRecheckStand() {
        return fieldRecheckStand;
    }

    public void setFieldRecheckStand(String fieldRecheckStand) {
        this.fieldRecheckStand = fieldRecheckStand;
    }

    public int getFieldType() {
        return fieldType;
    }

    /**
     * Values other than 1 and 2 are not rejected here.
     */
    public void setFieldType(int fieldType) {
        this.fieldType = fieldType;
    }

    public long getEduId() {
        return eduId;
    }

    public void setEduId(long eduId) {
        this.eduId = eduId;
    }

    public String getIspass() {
        return ispass;
    }

    public void setIspass(String ispass) {
        this.ispass = ispass;
    }

    public Long getOnbrdId() {
        return onbrdId;
    }

    public void setOnbrdId(Long onbrdId) {
        this.onbrdId = onbrdId;
    }

    public Long getCollectId() {
        return collectId;
    }

    public void setCollectId(Long collectId) {
        this.collectId = collectId;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
