// Stand-in for the low-code platform's form metadata: src/main/resources/forms.json maps each form
// id to its plug-in classes, its entity (a list's rows, a bill's data), its basedata fields (with
// the basedata entity), the classes of its other controls, and the operations that take the data
// mutex on the form's object.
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
        return config;
    }
}
