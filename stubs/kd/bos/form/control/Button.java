// Stand-in for the low-code platform: a button; one with an operation key runs that operation.
package kd.bos.form.control;

public class Button extends Control {
    private String operationKey;

    public void setOperationKey(String operationKey) {
        this.operationKey = operationKey;
    }

    @Override
    public void click() {
        super.click();
        if (operationKey != null) {
            getView().invokeOperation(operationKey);
        }
    }
}
