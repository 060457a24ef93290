// Stand-in for the shared-service application's SDK: the SLA times of one shared-service task.
package kd.sdk.hr.ssc.common.dto;

import java.util.Date;

public class SLATimeInfoDTO {
    private Date createTime;
    private Date realFinishTime;
    private Date latestdFinishTime;
    private String remainingDays;

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Date getRealFinishTime() {
        return realFinishTime;
    }

    public void setRealFinishTime(Date realFinishTime) {
        this.realFinishTime = realFinishTime;
    }

    public Date getLatestdFinishTime() {
        return latestdFinishTime;
    }

    public void setLatestdFinishTime(Date latestdFinishTime) {
        this.latestdFinishTime = latestdFinishTime;
    }

    public void setConsumingDays(String consumingDays) {
    }

    public String getRemainingDays() {
        return remainingDays;
    }

    public void setRemainingDays(String remainingDays) {
        this.remainingDays = remainingDays;
    }
}
