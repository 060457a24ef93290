/*
 * Reads the extension fields configured for a form and copies their values from the form's model
 * into a record before saving. getExFields builds the config key from the form id plus the suffix
 * and splits the value; setExFieldValue calls getExFields on each use rather than keeping the set.
 */
package kd.hr.hom.business.application.impl.extension;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.hr.hom.business.domain.service.ServiceFactory;
import kd.hr.hom.business.domain.service.common.IHomConfigService;

/**
 * 人员信息编辑页的扩展字段。
 * <p>
 * 扩展字段按表单登记在入职配置中：键为“表单标识_exfields”，值为逗号分隔的字段标识；
 * 扩展字段在编辑页与候选人档案实体上同名。
 */
public class PersonInfoExService {

    private static final String EX_FIELDS_KEY_SUFFIX = "_exfields";

    private PersonInfoExService() {
    }

    /**
     * 表单的扩展字段
     */
    public static Set<String> getExFields(IFormView view) {
        String fields = ServiceFactory.getService(IHomConfigService.class)
                .getConfVal(view.getFormShowParameter().getFormId() + EX_FIELDS_KEY_SUFFIX, "");
        // Entries are trimmed, empty ones dropped, and the first-seen order kept without
        // duplicates, e.g. " a, ,b,a" gives [a, b]; an empty config value gives an empty set.
        return Arrays.stream(fields.split(",")).map(String::trim).filter(field -> !field.isEmpty())
                .collect(Collectors.toCollection(LinkedHashSet::new));
    }

    /**
     * 保存前把扩展字段的值从页面模型写入档案记录
     */
    public static void setExFieldValue(IFormView view, DynamicObject row) {
        // Each field name is used both to read the model and to set the record, so the record's
        // entity needs every configured name.
        getExFields(view).forEach(field -> row.set(field, view.getModel().getValue(field)));
    }
}
