// Stand-in for the low-code platform's import framework: before the template's columns are
// checked against the entry's fields; the ignored fields are not checked.
package kd.hrmp.hies.entry.common.plugin.impt;

import java.util.ArrayList;
import java.util.List;

public class BeforeTemplateValidateEventArgs {
    private List<String> ignoreValidateField = new ArrayList<>();

    public List<String> getIgnoreValidateField() {
        return ignoreValidateField;
    }

    public void setIgnoreValidateField(List<String> ignoreValidateField) {
        this.ignoreValidateField = ignoreValidateField;
    }
}
