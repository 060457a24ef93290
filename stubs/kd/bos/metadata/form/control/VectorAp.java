// Stand-in for the low-code platform's form metadata: a vector (icon), which can be clicked.
package kd.bos.metadata.form.control;

import kd.bos.form.control.Control;
import kd.bos.form.control.Vector;
import kd.bos.metadata.form.ControlAp;

public class VectorAp extends ControlAp<Vector> {

    public void setFontClass(String fontClass) {
        properties.put("fontClass", fontClass);
    }

    public void setForeColor(String foreColor) {
        properties.put("fc", foreColor);
    }

    @Override
    protected Control createRuntimeControl() {
        return new Vector();
    }

    @Override
    protected String getType() {
        return "vector";
    }
}
