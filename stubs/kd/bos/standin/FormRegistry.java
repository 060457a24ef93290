// Stand-in for the low-code platform's form metadata: src/main/resources/forms.json maps each form
// id to its plug-in classes, its entity (a list's rows, a bill's data), its basedata fields (with
// the basedata entity), the classes of its other controls, and the operations that take the data
// mutex on the form's object; the layout: the controls each container holds (in order) and the
// operation each button runs; a list's common filter columns (field name to preset value, or
// null). An entity registered with another entity (one derived from a base) keeps its data there.
// Operations that ask the user to confirm first; an entry's import plug-in and template groups;
// the default values of fields; the entry that holds each entry field; for a list form that is also
// a bill form, the bill form's own registration; the operations that do nothing by themselves; for
// an entity kept in an entry of another, the field that refers to the row's object.
package kd.bos.standin;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public final class FormRegistry {
    private static final JSONObject FORMS = load();

    private FormRegistry() {
    }

    private static JSONObject load() {
        try (InputStream in = FormRegistry.class.getResourceAsStream("/forms.json")) {
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static final class FormConfig {
        public String formId;
        public boolean list;
        public String entity;
        public List<String> plugins = Collections.emptyList();
        public Map<String, String> basedata = Collections.emptyMap();
        public Map<String, String> controls = Collections.emptyMap();
        public List<String> mutex = Collections.emptyList();
        public Map<String, List<String>> items = Collections.emptyMap();
        public Map<String, String> operations = Collections.emptyMap();
        public Map<String, Object> filters = Collections.emptyMap();
        /** A list's main-organization field: the list shows the rows of the current user's organization. */
        public String mainorg;
        /** Operations that ask the user first (message), unless the operation's option holds the variable as "true". */
        public Map<String, Map<String, String>> confirmops = Collections.emptyMap();
        /** Per entry: the import plug-in, and the entry's fields in their template groups. */
        public Map<String, EntryImport> entryimport = Collections.emptyMap();
        /** The default values of fields, which new data starts with. */
        public Map<String, Object> defaults = Collections.emptyMap();
        /** The fields of entries: field name to the entry that holds it. */
        public Map<String, String> entryfields = Collections.emptyMap();
        /** A list form that is also a bill form: the form opened as a bill (entity: the form id). */
        public FormConfig bill;
        /** Operations that do nothing by themselves (a plug-in does the work). */
        public List<String> donothing = Collections.emptyList();
        /** An entity kept in an entry ("x.entry"): the field of a row that refers to its object. */
        public String parent;
    }

    public static final class EntryImport {
        public String plugin;
        public Map<String, List<String>> groups = Collections.emptyMap();
    }

    /** The entity whose data a form or entity number stands for: the registered entity, else the number itself. */
    public static String entityOf(String number) {
        JSONObject form = number == null ? null : FORMS.getJSONObject(number);
        return form == null || form.getString("entity") == null ? number : form.getString("entity");
    }

    public static FormConfig get(String formId) {
        JSONObject form = FORMS.getJSONObject(formId);
        if (form == null) {
            throw new IllegalArgumentException("form not in forms.json: " + formId);
        }
        FormConfig config = form.toJavaObject(FormConfig.class);
        config.formId = formId;
        if (config.entity == null) {
            config.entity = formId;
        }
        if (config.bill != null) {
            config.bill.formId = formId;
            if (config.bill.entity == null) {
                config.bill.entity = formId;
            }
        }
        return config;
    }
}
