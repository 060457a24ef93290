// Stand-in for the low-code platform's import framework: the import's context is made; a plug-in
// sets the fields the checks skip and the fields that together make a row unique in the file.
package kd.hrmp.hies.entry.common.plugin.impt;

import java.util.ArrayList;
import java.util.List;

public class AfterInitContextArgs {
    private List<String> ignoreValidateField = new ArrayList<>();
    private List<String> uniqueFields = new ArrayList<>();

    public List<String> getIgnoreValidateField() {
        return ignoreValidateField;
    }

    public void setIgnoreValidateField(List<String> ignoreValidateField) {
        this.ignoreValidateField = ignoreValidateField;
    }

    public List<String> getUniqueFields() {
        return uniqueFields;
    }

    public void setUniqueFields(List<String> uniqueFields) {
        this.uniqueFields = uniqueFields;
    }
}
