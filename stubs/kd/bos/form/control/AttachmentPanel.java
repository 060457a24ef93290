// Stand-in for the low-code platform: an attachment panel; the attachments bound to it are what it
// shows (its control value on the view). A user uploads files to it and removes them.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.standin.FormView;
import kd.bos.standin.TempFiles;

public class AttachmentPanel extends Control {
    private static final AtomicLong UIDS = new AtomicLong();
    private final List<UploadListener> uploadListeners = new ArrayList<>();

    public void bindData(List<Map<String, Object>> attachments) {
        ((FormView) getView()).putControlValue(getKey(), attachments);
    }

    @SuppressWarnings("unchecked")
    public List<Map<String, Object>> getAttachmentData() {
        Object data = ((FormView) getView()).getControlValue(getKey());
        return data == null ? new ArrayList<>() : (List<Map<String, Object>>) data;
    }

    public void addUploadListener(UploadListener listener) {
        uploadListeners.add(listener);
    }

    /**
     * A user uploads a file to the panel (not when the panel is disabled): the file goes to the
     * temporary file service, the panel shows it, and the upload listeners hear afterUpload.
     */
    public void upload(String name, byte[] content) {
        if (!((FormView) getView()).isEnabled(getKey())) {
            return;
        }
        Map<String, Object> attachment = new LinkedHashMap<>();
        attachment.put("uid", "rc-upload-" + UIDS.incrementAndGet());
        attachment.put("name", name);
        attachment.put("url", TempFiles.save(name, content));
        attachment.put("size", content.length);
        attachment.put("status", "success");
        List<Map<String, Object>> data = new ArrayList<>(getAttachmentData());
        data.add(attachment);
        bindData(data);
        UploadEvent event = new UploadEvent(this, new Object[]{attachment});
        new ArrayList<>(uploadListeners).forEach(listener -> listener.afterUpload(event));
    }

    /** A user removes an attachment from the panel: the upload listeners hear remove. */
    public void removeAttachment(String uid) {
        List<Map<String, Object>> data = new ArrayList<>(getAttachmentData());
        Map<String, Object> removed = data.stream().filter(a -> uid.equals(a.get("uid"))).findFirst().orElse(null);
        if (removed == null || !((FormView) getView()).isEnabled(getKey())) {
            return;
        }
        data.remove(removed);
        bindData(data);
        UploadEvent event = new UploadEvent(this, new Object[]{new LinkedHashMap<>(removed)});
        new ArrayList<>(uploadListeners).forEach(listener -> listener.remove(event));
    }
}
