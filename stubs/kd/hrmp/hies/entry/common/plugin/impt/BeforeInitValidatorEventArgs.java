// Stand-in for the low-code platform's import framework: before the row validators are made; a
// plug-in may set its own.
package kd.hrmp.hies.entry.common.plugin.impt;

import java.util.EnumMap;
import java.util.Map;

import kd.bos.form.IFormView;
import kd.hrmp.hies.entry.common.enu.EntryValidatorEnum;
import kd.hrmp.hies.entry.common.valid.IEntryValidateHandler;

public class BeforeInitValidatorEventArgs {
    private final IFormView formView;
    private final Map<EntryValidatorEnum, IEntryValidateHandler> validators = new EnumMap<>(EntryValidatorEnum.class);

    public BeforeInitValidatorEventArgs(IFormView formView) {
        this.formView = formView;
    }

    public IFormView getFormView() {
        return formView;
    }

    public void setValidator(EntryValidatorEnum type, IEntryValidateHandler handler) {
        validators.put(type, handler);
    }

    public Map<EntryValidatorEnum, IEntryValidateHandler> getValidators() {
        return validators;
    }
}
