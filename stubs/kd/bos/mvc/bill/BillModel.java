// Stand-in for the low-code platform: the data model of a bill form (one opened on a bill's
// object), whose primary key is the bill's id.
package kd.bos.mvc.bill;

import kd.bos.standin.DataModel;
import kd.bos.standin.FormView;

public class BillModel extends DataModel {
    public BillModel(FormView view) {
        super(view);
    }

    public Object getPKValue() {
        return getDataEntity().getPkValue();
    }
}
