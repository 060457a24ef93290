/*
 * Describes each information card embedded in the candidate page with three keys: the form shown,
 * the container it is shown in and the card panel. The constants hold only data and getters, with
 * no lookup method, so finding a card by one of its keys means scanning values().
 */
package kd.hr.hom.common.enums;

/**
 * 候选人信息页嵌入的信息卡片：查看页面编码、嵌入容器、卡片面板
 */
public enum HomPageToHcfPageEnum {

    /** 证件信息 */
    CERTIFICATED_AP("hom_cancreinfo_view", "certificatedpanel", "certificatedcardap"),
    /** 银行卡信息 */
    BANKCARD_AP("hom_bankcard_view", "bankcardpanel", "bankcardcardap"),
    /** 教育经历 */
    EDUCATION_AP("hom_educationexp_view", "educationpanel", "educationcardap"),
    /** 紧急联系人 */
    EMERGENCY_CONTACT_AP("hom_emergencycontact_view", "emergencycontactpanel", "emergencycontactcardap"),
    /** 家庭成员 */
    FAMILY_AP("hom_canfamily_view", "familypanel", "familycardap"),
    /** 语言能力 */
    LANGUAGE_SKILL_AP("hom_canlanguage_view", "languagepanel", "languagecardap"),
    /** 工作经历 */
    PREVIOUS_WORK_EXP_AP("hom_previousworkexp_view", "previousworkexppanel", "previousworkexpcardap"),
    /** 专利发明 */
    RSMPATINV("hom_rsmpatinv_view", "rsmpatinvpanel", "rsmpatinvcardap"),
    /** 体检信息 */
    CHECK_INFO_AP("hom_onbrdcheckinfo", "checkpanel", "checkcardap"),
    /** 基本信息 */
    PERSON_INFO_AP("hom_onbrdpersonbaseinfo", "personinfopanel", "personinfocardap"),
    /** 联系信息 */
    CONTACT_AP("hom_onbrdcontactinfo", "contactpanel", "contactcardap");

    /**
     * Form id of the page shown for the card. For the last three constants this is the onboarding
     * form itself and not a page ending in _view.
     */
    private final String homPageNumberView;
    /**
     * Key of the container control that the page is embedded into.
     */
    private final String targetKey;
    /**
     * Key of the card panel control that belongs to the card.
     */
    private final String cardPanelKey;

    HomPageToHcfPageEnum(String homPageNumberView, String targetKey, String cardPanelKey) {
        this.homPageNumberView = homPageNumberView;
        this.targetKey = targetKey;
        this.cardPanelKey = cardPanelKey;
    }

    public String getHomPageNumberView() {
        return homPageNumberView;
    }

    public String getTargetKey() {
        return targetKey;
    }

    public String getCardPanelKey() {
        return cardPanelKey;
    }
}
