// Stand-in for the low-code platform's form metadata: an attachment panel.
package kd.bos.metadata.form.control;

import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Control;
import kd.bos.metadata.form.ControlAp;

public class AttachmentPanelAp extends ControlAp<AttachmentPanel> {

    @Override
    protected Control createRuntimeControl() {
        return new AttachmentPanel();
    }

    @Override
    protected String getType() {
        return "attachmentpanel";
    }
}
