// Stand-in for the low-code platform's form metadata: a label; its name is the text shown.
package kd.bos.metadata.form.control;

import kd.bos.form.control.Label;
import kd.bos.metadata.form.ControlAp;

public class LabelAp extends ControlAp<Label> {

    @Override
    protected String getType() {
        return "label";
    }
}
