// Stand-in for the low-code platform: hears downloads from an attachment panel (nothing to override here).
package kd.bos.form.control.events;

public interface AttachmentDownloadListener {
}
