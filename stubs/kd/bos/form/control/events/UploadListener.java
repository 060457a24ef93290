// Stand-in for the low-code platform: hears uploads to an attachment panel; both callbacks do
// nothing unless overridden.
package kd.bos.form.control.events;

public interface UploadListener {
    default void afterUpload(UploadEvent e) {
    }

    default void remove(UploadEvent e) {
    }
}
