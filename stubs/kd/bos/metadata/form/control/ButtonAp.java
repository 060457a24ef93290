// Stand-in for the low-code platform's form metadata: a button; one with an operation key runs that
// operation.
package kd.bos.metadata.form.control;

import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.metadata.form.ControlAp;

public class ButtonAp extends ControlAp<Button> {
    private String operationKey;

    public void setOperationKey(String operationKey) {
        this.operationKey = operationKey;
        properties.put("opk", operationKey);
    }

    public void setForeColor(String foreColor) {
        properties.put("fc", foreColor);
    }

    public void setBackColor(String backColor) {
        properties.put("bc", backColor);
    }

    @Override
    protected Control createRuntimeControl() {
        Button button = new Button();
        button.setOperationKey(operationKey);
        return button;
    }

    @Override
    protected String getType() {
        return "button";
    }
}
