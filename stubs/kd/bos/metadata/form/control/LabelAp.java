// Stand-in for the low-code platform's form metadata: a label; its name is the text shown.
package kd.bos.metadata.form.control;

import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.metadata.form.ControlAp;

public class LabelAp extends ControlAp<Label> {

    public void setForeColor(String foreColor) {
        properties.put("fc", foreColor);
    }

    public void setBackColor(String backColor) {
        properties.put("bc", backColor);
    }

    @Override
    protected Control createRuntimeControl() {
        return new Label();
    }

    @Override
    protected String getType() {
        return "label";
    }
}
