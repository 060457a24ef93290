// Stand-in for the low-code platform's import framework: imports a template's rows into an entry
// of an open bill. It runs the entry's import plug-in (from the form registry) in the framework's
// order: template check, header columns, context, reference look-ups, validators, validate,
// back-fill; then it writes the bill, with the rows that passed, to the store.
package kd.hrmp.hies.entry.core.impt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.datamodel.KeyValue;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.FormRegistry;
import kd.bos.standin.FormView;
import kd.bos.standin.Store;
import kd.hr.impt.common.dto.ImportBillData;
import kd.hrmp.hies.entry.common.dto.FieldHeaderWriterFormat;
import kd.hrmp.hies.entry.common.plugin.impt.AfterBackFillDataEventArgs;
import kd.hrmp.hies.entry.common.plugin.impt.AfterInitContextArgs;
import kd.hrmp.hies.entry.common.plugin.impt.AfterQueryRefBdEventArgs;
import kd.hrmp.hies.entry.common.plugin.impt.AfterValidateEventArgs;
import kd.hrmp.hies.entry.common.plugin.impt.BeforeBackFillDataEventArgs;
import kd.hrmp.hies.entry.common.plugin.impt.BeforeCreateHeaderColumnEventArgs;
import kd.hrmp.hies.entry.common.plugin.impt.BeforeInitValidatorEventArgs;
import kd.hrmp.hies.entry.common.plugin.impt.BeforeQueryRefBdEventArgs;
import kd.hrmp.hies.entry.common.plugin.impt.BeforeTemplateValidateEventArgs;
import kd.hrmp.hies.entry.common.plugin.impt.BeforeValidateEventArgs;
import kd.hrmp.hies.entry.common.plugin.impt.HREntryImportPlugin;
import kd.hrmp.hies.entry.common.valid.IEntryValidateHandler;

public final class EntryImportService {
    private EntryImportService() {
    }

    /**
     * Imports the rows (column key to cell value; a basedata column holds the basedata's number)
     * into the entry of the bill the view shows.
     */
    public static EntryImportResult importEntry(FormView view, String entryKey, List<Map<String, Object>> templateRows) {
        FormRegistry.FormConfig config = FormRegistry.get(view.getFormShowParameter().getFormId());
        FormRegistry.EntryImport entryImport = config.entryimport.get(entryKey);
        HREntryImportPlugin plugin = newPlugin(entryImport.plugin);
        Set<String> entryFields = new LinkedHashSet<>();
        entryImport.groups.values().forEach(entryFields::addAll);
        EntryImportResult result = new EntryImportResult();

        // 模板校验: every column of the template is a field of the entry, or one the plug-in ignores
        Set<String> columns = new LinkedHashSet<>();
        templateRows.forEach(row -> columns.addAll(row.keySet()));
        BeforeTemplateValidateEventArgs templateArgs = new BeforeTemplateValidateEventArgs();
        plugin.beforeTemplateValidate(templateArgs);
        for (String column : columns) {
            if (!entryFields.contains(column) && !templateArgs.getIgnoreValidateField().contains(column)) {
                result.fail(0, "模板与单据不匹配，未知的列：" + column);
            }
        }
        if (result.hasFailed(0)) {
            return result;
        }

        // 表头: the id column, then the entry's groups; the columns a row must fill come from it
        List<KeyValue> header = header(entryKey, entryImport.groups);
        plugin.beforeCreateHeaderColumn(new BeforeCreateHeaderColumnEventArgs(header));
        List<String> mustInputColumns = new ArrayList<>();
        for (KeyValue group : header) {
            for (KeyValue column : columnsOf(group)) {
                if (((FieldHeaderWriterFormat[]) column.value)[0].isMustInput()) {
                    mustInputColumns.add(column.key);
                }
            }
        }

        // 上下文
        AfterInitContextArgs context = new AfterInitContextArgs();
        plugin.afterInitContext(context);
        List<ImportBillData> rows = new ArrayList<>();
        for (int i = 0; i < templateRows.size(); i++) {
            JSONObject data = new JSONObject();
            data.put(entryKey, new JSONObject(new LinkedHashMap<>(templateRows.get(i))));
            rows.add(new ImportBillData(i + 1, data));
        }

        // 引用基础资料: a basedata cell names its basedata by number
        Map<Integer, Map<String, DynamicObject>> refs = new HashMap<>();
        for (String column : columns) {
            String baseEntity = config.basedata.get(column);
            List<Object> numbers = rows.stream().map(row -> cell(row, entryKey, column))
                    .filter(v -> v != null && !"".equals(v)).distinct().collect(Collectors.toList());
            if (baseEntity == null || numbers.isEmpty()) {
                continue;
            }
            BeforeQueryRefBdEventArgs queryArgs = new BeforeQueryRefBdEventArgs(column, new QFilter[]{new QFilter("number", "in", numbers)});
            plugin.beforeQueryRefBd(queryArgs);
            Map<String, DynamicObject> found = new HashMap<>();
            Store.load(baseEntity, queryArgs.getFilters(), null, -1).forEach(bd -> found.put(bd.getString("number"), bd));
            plugin.afterQueryRefBd(new AfterQueryRefBdEventArgs(column));
            for (ImportBillData row : rows) {
                Object number = cell(row, entryKey, column);
                if (number == null || "".equals(number)) {
                    continue;
                }
                if (found.containsKey(String.valueOf(number))) {
                    refs.computeIfAbsent(row.getRowNum(), k -> new HashMap<>()).put(column, found.get(String.valueOf(number)));
                } else {
                    result.fail(row.getRowNum(), column + "：" + number + " 不存在或不可选。");
                }
            }
        }

        // 校验器
        BeforeInitValidatorEventArgs validatorArgs = new BeforeInitValidatorEventArgs(view);
        plugin.beforeInitValidator(validatorArgs);

        // 校验: columns a row must fill, rows repeating the unique fields, the plug-in's validators
        plugin.beforeValidate(new BeforeValidateEventArgs(rows));
        Map<List<Object>, Integer> seen = new HashMap<>();
        for (ImportBillData row : rows) {
            for (String column : mustInputColumns) {
                Object v = cell(row, entryKey, column);
                if (v == null || "".equals(v)) {
                    result.fail(row.getRowNum(), column + " 为必录项。");
                }
            }
            if (!context.getUniqueFields().isEmpty()) {
                List<Object> unique = context.getUniqueFields().stream().map(f -> cell(row, entryKey, f)).collect(Collectors.toList());
                Integer first = seen.putIfAbsent(unique, row.getRowNum());
                if (first != null) {
                    result.fail(row.getRowNum(), "与第" + first + "行重复。");
                }
            }
            for (IEntryValidateHandler validator : validatorArgs.getValidators().values()) {
                validator.validate(row).forEach(message -> result.fail(row.getRowNum(), message));
            }
        }
        List<ImportBillData> passed = rows.stream().filter(row -> !result.hasFailed(row.getRowNum())).collect(Collectors.toList());
        plugin.afterValidate(new AfterValidateEventArgs(passed));

        // 回填: each row that passed becomes a new row of the entry, then the bill is saved
        Map<String, Object> customParams = new HashMap<>();
        plugin.beforeBackFillData(new BeforeBackFillDataEventArgs(view, passed, customParams));
        DynamicObjectCollection entry = view.getModel().getEntryEntity(entryKey);
        entryFields.forEach(field -> entry.getDynamicObjectType().addProperty(new DynamicProperty(field)));
        for (ImportBillData row : passed) {
            DynamicObject entryRow = entry.addNew();
            Map<String, DynamicObject> rowRefs = refs.getOrDefault(row.getRowNum(), Map.of());
            row.getData().getJSONObject(entryKey).forEach((field, value) -> {
                if (entryFields.contains(field)) {
                    entryRow.set(field, rowRefs.containsKey(field) ? rowRefs.get(field) : value);
                }
            });
        }
        plugin.afterBackFillData(new AfterBackFillDataEventArgs(view, customParams));
        Store.save(view.getModel().getDataEntity());
        return result;
    }

    private static List<KeyValue> header(String entryKey, Map<String, List<String>> groups) {
        List<KeyValue> header = new ArrayList<>();
        header.add(group(entryKey + "_id", List.of(entryKey + "_id"), 0));
        int seq = 1;
        for (Map.Entry<String, List<String>> group : groups.entrySet()) {
            header.add(group(group.getKey(), group.getValue(), seq++));
        }
        return header;
    }

    private static KeyValue group(String key, List<String> fields, int seq) {
        List<KeyValue> columns = new ArrayList<>();
        for (String field : fields) {
            columns.add(new KeyValue(field, field, new FieldHeaderWriterFormat[]{new FieldHeaderWriterFormat()}, columns.size()));
        }
        return new KeyValue(key, key, new KeyValue(key, key, columns, seq), seq);
    }

    @SuppressWarnings("unchecked")
    private static List<KeyValue> columnsOf(KeyValue group) {
        return (List<KeyValue>) ((KeyValue) group.value).value;
    }

    private static Object cell(ImportBillData row, String entryKey, String column) {
        return row.getData().getJSONObject(entryKey).get(column);
    }

    private static HREntryImportPlugin newPlugin(String className) {
        try {
            return (HREntryImportPlugin) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
