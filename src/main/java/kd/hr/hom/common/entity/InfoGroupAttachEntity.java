/*
 * Serializable holder that pairs a cache key with the attachment list of one field row; each
 * attachment is a string-keyed map.
 */
package kd.hr.hom.common.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 页面缓存（cacheAttach）中一个附件字段一行数据的附件，key 为 field<字段id>_<行id>
 */
public class InfoGroupAttachEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String key;

    /**
     * Starts empty, so a no-arg instance never returns a null list; the two-arg constructor and
     * the setter store the given reference, which may be null.
     */
    private List<Map<String, Object>> attachments = new ArrayList<>();

    public InfoGroupAttachEntity() {
    }

    public InfoGroupAttachEntity(String key, List<Map<String, Object>> attachments) {
        this.key = key;
        this.attachments = attachments;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public List<Map<String, Object>> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<Map<String, Object>> attachments) {
        this.attachments = attachments;
    }
}
