// Stand-in for the low-code platform: opens a bill form on one object.
package kd.bos.bill;

import kd.bos.form.FormShowParameter;

public class BillShowParameter extends FormShowParameter {
    private Object pkId;

    public Object getPkId() {
        return pkId;
    }

    public void setPkId(Object pkId) {
        this.pkId = pkId;
    }
}
