/*
 * Bundles the embedded form id, the container key and the modify, save and close button keys for
 * each editable card on the candidate page. The page numbers and container keys equal those of the
 * CHECK_INFO_AP, PERSON_INFO_AP and CONTACT_AP entries of HomPageToHcfPageEnum, so renaming a card
 * means changing it in both enums.
 */
package kd.hr.hom.common.enums;

/**
 * 候选人信息页的嵌入卡片：页面编码、容器及修改、保存、关闭按钮
 */
public enum OnbrdPanelBtnParamsEnum {

    /** 基本信息 */
    PERSON_INFO("hom_onbrdpersonbaseinfo", "personinfopanel", "btn_personinfomodify", "btn_personinfosave",
            "btn_personinfoclose"),
    /** 联系信息 */
    CONTACT("hom_onbrdcontactinfo", "contactpanel", "btn_contactmodity", "btn_contactsave", "btn_contactclose"),
    /** 体检信息 */
    CHECK("hom_onbrdcheckinfo", "checkpanel", "btn_checkmodity", "btn_checksave", "btn_checkclose");

    /**
     * Form id shown in the container named by targetKey.
     */
    private final String pageNumber;
    private final String targetKey;
    /**
     * Keys of the card's modify, save and close buttons, used exactly as spelled.
     */
    private final String btnModify;
    private final String btnSave;
    private final String btnClose;

    OnbrdPanelBtnParamsEnum(String pageNumber, String targetKey, String btnModify, String btnSave, String btnClose) {
        this.pageNumber = pageNumber;
        this.targetKey = targetKey;
        this.btnModify = btnModify;
        this.btnSave = btnSave;
        this.btnClose = btnClose;
    }

    public String getPageNumber() {
        return pageNumber;
    }

    public String getTargetKey() {
        return targetKey;
    }

    public String getBtnModify() {
        return btnModify;
    }

    public String getBtnSave() {
        return btnSave;
    }

    public String getBtnClose() {
        return btnClose;
    }
}
