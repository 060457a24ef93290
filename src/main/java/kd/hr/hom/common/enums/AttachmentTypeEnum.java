/*
 * Each attachment type carries its id as a string, the candidate file entity that owns the
 * attachments, and the attachment panel key. All three types share the same panel key, so only the
 * id and the entity number tell them apart.
 */
package kd.hr.hom.common.enums;

/**
 * 候选人档案附件类型：附件所属的档案实体及其附件面板
 */
public enum AttachmentTypeEnum {

    /** 教育证明 */
    EDU_CERTIFICATE("1041840383514029056", "hcf_educertificate", "attachmentpanelap"),
    /** 前工作经历证明 */
    PRE_WORK_EXP("1056338445011753984", "hcf_canprework", "attachmentpanelap"),
    /** 专利发明 */
    RSMPATINV("1056338445011753985", "hcf_rsmpatinv", "attachmentpanelap");

    private final String id;

    /** 附件所属的档案实体 */
    private final String entityNumber;

    /** 附件面板 */
    private final String panelKey;

    AttachmentTypeEnum(String id, String entityNumber, String panelKey) {
        this.id = id;
        this.entityNumber = entityNumber;
        this.panelKey = panelKey;
    }

    public String getId() {
        return id;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public String getPanelKey() {
        return panelKey;
    }
}
