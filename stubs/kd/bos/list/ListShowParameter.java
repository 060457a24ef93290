// Stand-in for the low-code platform: opens a list (or an F7 picker) of an entity.
package kd.bos.list;

import kd.bos.form.FormShowParameter;

public class ListShowParameter extends FormShowParameter {
    private String billFormId;
    private ListFilterParameter listFilterParameter = new ListFilterParameter();

    public String getBillFormId() {
        return billFormId;
    }

    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }

    public ListFilterParameter getListFilterParameter() {
        return listFilterParameter;
    }

    public void setListFilterParameter(ListFilterParameter listFilterParameter) {
        this.listFilterParameter = listFilterParameter;
    }
}
