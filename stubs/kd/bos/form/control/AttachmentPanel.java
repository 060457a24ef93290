// Stand-in for the low-code platform: an attachment panel; the attachments bound to it are what it
// shows (its control value on the view).
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.form.control.events.UploadListener;
import kd.bos.standin.FormView;

public class AttachmentPanel extends Control {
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
}
