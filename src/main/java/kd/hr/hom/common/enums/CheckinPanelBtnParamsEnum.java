/*
 * Groups, for each embedded card, the form number to show, the container to show it in, the cache
 * key under which its page id is kept, and its modify, close and save button keys. One handler can
 * therefore serve both cards by reading the constant. getEnumByName matches on the form number.
 */
package kd.hr.hom.common.enums;

/**
 * 预约、报到详情页的嵌入卡片：页面编码、容器、缓存页面id的键及修改、关闭、保存按钮
 */
public enum CheckinPanelBtnParamsEnum {

    /** 预约信息 */
    RESERVATION_INFO("hom_reservationinfo", "reservationinfopanel", "reservationinfo_pageid",
            "btn_reservationinfomodify", "btn_reservationinfoclose", "btn_reservationinfosave"),
    /** 报到信息 */
    CHECKIN_INFO("hom_checkininfo", "checkininfopanel", "checkininfo_pageid",
            "btn_checkininfomodify", "btn_checkininfoclose", "btn_checkininfosave");

    private final String pageNumber;
    private final String targetKey;
    /**
     * Cache key under which this card's page id is kept, for example reservationinfo_pageid.
     */
    private final String pageIdName;
    private final String btnModify;
    private final String btnClose;
    private final String btnSave;

    CheckinPanelBtnParamsEnum(String pageNumber, String targetKey, String pageIdName, String btnModify,
            String btnClose, String btnSave) {
        this.pageNumber = pageNumber;
        this.targetKey = targetKey;
        this.pageIdName = pageIdName;
        this.btnModify = btnModify;
        this.btnClose = btnClose;
        this.btnSave = btnSave;
    }

    public String getPageNumber() {
        return pageNumber;
    }

    public String getTargetKey() {
        return targetKey;
    }

    public String getPageIdName() {
        return pageIdName;
    }

    public String getBtnModify() {
        return btnModify;
    }

    public String getBtnClose() {
        return btnClose;
    }

    public String getBtnSave() {
        return btnSave;
    }

    /**
     * 按页面编码取卡片，没有时返回 null
     */
    public static CheckinPanelBtnParamsEnum getEnumByName(String pageNumber) {
        for (CheckinPanelBtnParamsEnum value : values()) {
            // Example: "hom_checkininfo" returns CHECKIN_INFO; any other text, including null,
            // falls through to null.
            if (value.pageNumber.equals(pageNumber)) {
                return value;
            }
        }
        return null;
    }
}
