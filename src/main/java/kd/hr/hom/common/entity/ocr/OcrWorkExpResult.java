/*
 * Mutable bean holding the text read from a leaving certificate, filled through its setters. Every
 * value is a raw string, so the dates keep whatever format recognition returned, and the caller
 * must parse them before date use. Fields that were not recognized stay null.
 */
package kd.hr.hom.common.entity.ocr;

/**
 * 离职证明的识别结果（日期为识别出的文本）
 */
public class OcrWorkExpResult {

    /** 单位名称 */
    private String company;

    /** 职位 */
    private String position;

    /** 入职日期 */
    private String startDate;

    /** 离职日期 */
    private String exitDate;

    /** 离职原因 */
    private String leaveReason;

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getExitDate() {
        return exitDate;
    }

    public void setExitDate(String exitDate) {
        this.exitDate = exitDate;
    }

    public String getLeaveReason() {
        return leaveReason;
    }

    public void setLeaveReason(String leaveReason) {
        this.leaveReason = leaveReason;
    }
}
