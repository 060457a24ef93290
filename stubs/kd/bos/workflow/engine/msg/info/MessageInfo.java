// Stand-in for the low-code platform's message centre: a message to some users about a business
// object.
package kd.bos.workflow.engine.msg.info;

import java.util.ArrayList;
import java.util.List;

public class MessageInfo {
    private String title;
    private String content;
    private String tag;
    private String entityNumber;
    private Long bizDataId;
    private Long senderId;
    private List<Long> userIds = new ArrayList<>();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public Long getBizDataId() {
        return bizDataId;
    }

    public void setBizDataId(Long bizDataId) {
        this.bizDataId = bizDataId;
    }

    public Long getSenderId() {
        return senderId;
    }

    public void setSenderId(Long senderId) {
        this.senderId = senderId;
    }

    public List<Long> getUserIds() {
        return userIds;
    }

    public void setUserIds(List<Long> userIds) {
        this.userIds = userIds;
    }
}
