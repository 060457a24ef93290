// Stand-in for the low-code platform's import framework: the rows that passed were written into
// the form's entry.
package kd.hrmp.hies.entry.common.plugin.impt;

import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;

public class AfterBackFillDataEventArgs {
    private final IFormView formView;
    private final Map<String, Object> customParams;

    public AfterBackFillDataEventArgs(IFormView formView, Map<String, Object> customParams) {
        this.formView = formView;
        this.customParams = customParams;
    }

    public IFormView getFormView() {
        return formView;
    }

    public IDataModel getDataModel() {
        return formView.getModel();
    }

    public Map<String, Object> getCustomParams() {
        return customParams;
    }
}
