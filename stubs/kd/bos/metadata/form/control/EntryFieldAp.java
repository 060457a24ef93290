// Stand-in for the low-code platform's form metadata: the editor of a field in an entry grid.
package kd.bos.metadata.form.control;

public class EntryFieldAp extends FieldAp {

    public void setOpenSelector(boolean openSelector) {
        properties.put("openSelector", openSelector);
    }

    public void setQuickAddNew(boolean quickAddNew) {
        properties.put("quickAddNew", quickAddNew);
    }

    public void setFireUpdEvt(boolean fireUpdEvt) {
        properties.put("fireUpdEvt", fireUpdEvt);
    }

    @Override
    protected String getType() {
        return "entryfieldap";
    }
}
