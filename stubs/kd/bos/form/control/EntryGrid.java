// Stand-in for the low-code platform: the grid of an entry; its columns are the field editors the
// layout places in it, and its client config describes them for the browser.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.entity.report.CellStyle;
import kd.bos.form.container.Container;

public class EntryGrid extends Container {
    private String entryKey;
    private final List<String> freezeList = new ArrayList<>();
    private final List<CellStyle> cellStyles = new ArrayList<>();
    private final Map<Integer, List<String>> hiddenOperateItems = new LinkedHashMap<>();

    public void setEntryKey(String entryKey) {
        this.entryKey = entryKey;
    }

    public String getEntryKey() {
        return entryKey == null ? getKey() : entryKey;
    }

    /** The keys of the frozen columns. */
    public List<String> getFreezeList() {
        return freezeList;
    }

    /** The field editors of the columns. */
    public List<Control> getFieldEdits() {
        return getItems();
    }

    public Map<String, Object> createClientConfig() {
        Map<String, Object> config = new LinkedHashMap<>();
        config.put("id", getKey());
        config.put("entryKey", getEntryKey());
        config.put("columns", getFieldEdits().stream().map(Control::getKey).collect(Collectors.toList()));
        config.put("freezeList", new ArrayList<>(freezeList));
        return config;
    }

    /** Sends cell styles to the client; they add to those sent before. */
    public void setCellStyle(List<CellStyle> styles) {
        cellStyles.addAll(styles);
    }

    public List<CellStyle> getCellStyles() {
        return cellStyles;
    }

    /** Hides operations of a row's operation column. */
    public void hideOperateItems(String operationColumnKey, int row, List<String> operationKeys) {
        hiddenOperateItems.computeIfAbsent(row, r -> new ArrayList<>()).addAll(operationKeys);
    }

    /** Sets a property of a column on the client (e.g. "visible"); the stand-in keeps none. */
    public void setColumnProperty(String columnKey, String property, Object value) {
    }

    /** The operations hidden in a row, empty when none. */
    public List<String> getHiddenOperateItems(int row) {
        return hiddenOperateItems.getOrDefault(row, new ArrayList<>());
    }
}
