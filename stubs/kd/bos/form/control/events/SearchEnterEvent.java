// Stand-in for the low-code platform: a user entered text in a search box.
package kd.bos.form.control.events;

import java.util.EventObject;
import java.util.List;

public class SearchEnterEvent extends EventObject {
    private final String text;
    private final List<String> fieldNames;

    public SearchEnterEvent(Object source, String text, List<String> fieldNames) {
        super(source);
        this.text = text;
        this.fieldNames = fieldNames;
    }

    public String getText() {
        return text;
    }

    public List<String> getFieldNames() {
        return fieldNames;
    }
}
