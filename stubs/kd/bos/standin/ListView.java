// Stand-in for the low-code platform's form engine: an open list of an entity's rows, with the
// rows a user selected. Operations run on the selected rows. The list shows the rows of its bill
// form's entity that pass its filters, as the plug-ins set them (setFilter) each time it loads; its
// filter panel holds the common filter columns of the registry with their preset values
// (filterContainerInit, when the list opens), which the rows pass too; a list with a
// main-organization field shows only the current user's organization unless a plug-in drops that
// filter; an export hands its rows to afterQueryOfExport.
// The rows come through a ListDataProvider (a plug-in may hand its own); a click on a row's
// hyperlink opens the row's bill unless a plug-in cancels it. The list's grid is its BillList
// (billlistap), the source of setFilter; a basedata column of the filter panel offers its F7.
package kd.bos.standin;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.function.Consumer;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.filter.CommonBaseDataFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.AfterQueryOfExportEvent;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.events.ListRowClickListener;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;

public class ListView extends FormView implements IListView {
    private final ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();
    private int refreshCount;
    private Object focusRowPkId;
    private final List<FilterColumn> filterColumns = new ArrayList<>();

    ListView(FormShowParameter parameter, FormView parent, FormRegistry.FormConfig config) {
        super(parameter, parent, config);
    }

    public ListSelectedRowCollection getSelectedRows() {
        return selectedRows;
    }

    public Object getFocusRowPkId() {
        if (focusRowPkId != null) {
            return focusRowPkId;
        }
        return selectedRows.isEmpty() ? null : selectedRows.get(0).getPrimaryKeyValue();
    }

    public String getBillFormId() {
        FormShowParameter parameter = getFormShowParameter();
        String billFormId = parameter instanceof ListShowParameter ? ((ListShowParameter) parameter).getBillFormId() : null;
        return billFormId == null ? config.entity : billFormId;
    }

    public void refresh() {
        // Only counts the calls, which getRefreshCount returns, and shows no new rows, whereas the
        // platform's list re-queries and redraws its rows on refresh.
        refreshCount++;
    }

    @Override
    protected void runPlatformOperation(String operateKey, OperationResult result) {
        if ("refresh".equals(operateKey)) {
            refresh();
        } else if ("close".equals(operateKey)) {
            close();
        } else if ("delete".equals(operateKey)) {
            Store.delete(config.entity, new QFilter[]{new QFilter("id", "in", selectedRows.getPrimaryKeyValues())});
            result.getSuccessPkIds().addAll(Arrays.asList(selectedRows.getPrimaryKeyValues()));
        } else if ("submit".equals(operateKey) || "unsubmit".equals(operateKey) || "audit".equals(operateKey)) {
            String billStatus = "submit".equals(operateKey) ? "B" : "audit".equals(operateKey) ? "C" : "A";
            for (Object pk : selectedRows.getPrimaryKeyValues()) {
                DynamicObject bill = Store.loadOne(FormRegistry.entityOf(getBillFormId()), pk);
                bill.set("billstatus", billStatus);
                result.getSuccessPkIds().add(Store.save(bill)[0]);
            }
        }
    }

    // ---- what a person does on the list, and what it shows ----

    /** A user clicks the hyperlink in a row's cell: the row gets the focus, and unless a plug-in cancels, its bill opens. While a box waits, nothing. */
    public void clickHyperLink(String fieldName, Object pk) {
        if (waits()) {
            return;
        }
        focusRowPkId = pk;
        HyperLinkClickArgs args = new HyperLinkClickArgs(new HyperLinkClickEvent(this, fieldName));
        forEachListPlugin(plugin -> plugin.billListHyperLinkClick(args));
        if (!args.isCancel()) {
            BillShowParameter bill = new BillShowParameter();
            bill.setFormId(getBillFormId());
            bill.setPkId(pk);
            bill.setStatus(OperationStatus.VIEW);
            showForm(bill);
        }
    }

    public void select(Object... pks) {
        selectedRows.clear();
        for (Object pk : pks) {
            selectedRows.add(new ListSelectedRow(pk));
        }
    }

    /** The rows the list shows: its bill form's entity under the filters it opened with and those the plug-ins set. */
    public List<DynamicObject> getRows() {
        FormShowParameter parameter = getFormShowParameter();
        List<QFilter> filters = parameter instanceof ListShowParameter
                ? ((ListShowParameter) parameter).getListFilterParameter().getQFilters() : List.of();
        QFilter mainOrgFilter = config.mainorg == null ? null : new QFilter(config.mainorg, "=", RequestContext.get().getOrgId());
        SetFilterEvent event = new SetFilterEvent(getControl("billlistap"), new ArrayList<>(filters), mainOrgFilter);
        forEachListPlugin(plugin -> plugin.setFilter(event));
        List<QFilter> all = new ArrayList<>(event.getQFilters());
        all.addAll(event.getCustomQFilters());
        all.add(event.getMainOrgQFilter());
        filterColumns.forEach(column -> all.add(presetFilter(column)));
        BeforeCreateListDataProviderArgs providerArgs = new BeforeCreateListDataProviderArgs(this);
        forEachListPlugin(plugin -> plugin.beforeCreateListDataProvider(providerArgs));
        ListDataProvider provider = providerArgs.getListDataProvider() == null ? new ListDataProvider() : providerArgs.getListDataProvider();
        provider.setQueryInfo(FormRegistry.entityOf(getBillFormId()), all, event.getOrderBy());
        return provider.getData(0, -1);
    }

    /**
     * The rows a column's presets let through: a basedata column (x.name) presets ids, a date column
     * a day range (first and last day) or today (13), any other column its values.
     */
    private static QFilter presetFilter(FilterColumn column) {
        List<Object> values = column.getDefaultValues();
        String field = column.getFieldName();
        if (values.isEmpty()) {
            return null;
        }
        if (field.contains(".")) {
            return new QFilter(field.substring(0, field.indexOf('.')), "in", values);
        }
        String first = String.valueOf(values.get(0));
        if (!"13".equals(first) && !first.matches("\\d{4}-\\d{2}-\\d{2}")) {
            return new QFilter(field, "in", values);
        }
        LocalDate from = "13".equals(first) ? LocalDate.now() : LocalDate.parse(first);
        LocalDate to = values.size() > 1 ? LocalDate.parse(String.valueOf(values.get(values.size() - 1))) : from;
        return new QFilter(field, ">=", day(from)).and(field, "<", day(to.plusDays(1)));
    }

    private static Date day(LocalDate day) {
        return Date.from(day.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    /** The filter panel is set up when the list opens: the registry's common filter columns, then the plug-ins. */
    void initFilterContainer() {
        config.filters.forEach((field, preset) -> {
            FilterColumn column = field.contains(".") ? new CommonBaseDataFilterColumn(field) : new FilterColumn(field);
            if (preset != null) {
                column.setDefaultValues(preset instanceof List ? ((List<?>) preset).toArray() : new Object[]{preset});
            }
            filterColumns.add(column);
        });
        FilterContainerInitArgs args = new FilterContainerInitArgs(this, filterColumns);
        forEachListPlugin(plugin -> plugin.filterContainerInit(args));
    }

    /** A user opens the F7 picker of a filter panel column: the filters the plug-ins set on the basedata it lists. */
    public List<QFilter> filterF7Select(String fieldName) {
        BeforeFilterF7SelectEvent event = new BeforeFilterF7SelectEvent(this, fieldName);
        forEachListPlugin(plugin -> plugin.filterContainerBeforeF7Select(event));
        return event.getQfilters();
    }

    /** A column of the filter panel, with the values it shows preset; null when the list has no such column. */
    public FilterColumn getFilterColumn(String fieldName) {
        return filterColumns.stream().filter(c -> c.getFieldName().equals(fieldName)).findFirst().orElse(null);
    }

    /** A user exports the list with these columns (the id always comes along): the rows as written out. */
    public DynamicObject[] export(String... fields) {
        DynamicObjectType type = new DynamicObjectType(getBillFormId());
        type.registerSimpleProperty(new DynamicSimpleProperty("id", Long.class, null));
        for (String field : fields) {
            type.registerSimpleProperty(new DynamicSimpleProperty(field, Object.class, null));
        }
        DynamicObject[] rows = getRows().stream().map(stored -> {
            DynamicObject row = new DynamicObject(type);
            type.getProperties().forEach(p -> row.getValues().put(p.getName(), stored.get(p.getName())));
            return row;
        }).toArray(DynamicObject[]::new);
        AfterQueryOfExportEvent event = new AfterQueryOfExportEvent(this, rows);
        forEachListPlugin(plugin -> plugin.afterQueryOfExport(event));
        return rows;
    }

    /** A user clicks rows (with the control key held for more than one): they become the selection. While a box waits, nothing. */
    public void clickRow(Object... pks) {
        if (waits()) {
            return;
        }
        select(pks);
        ListRowClickEvent event = new ListRowClickEvent(this, selectedRows);
        new ArrayList<>(plugins).forEach(plugin -> {
            if (plugin instanceof ListRowClickListener) {
                ((ListRowClickListener) plugin).listRowClick(event);
            }
        });
    }

    private void forEachListPlugin(Consumer<AbstractListPlugin> callback) {
        new ArrayList<>(plugins).forEach(plugin -> {
            if (plugin instanceof AbstractListPlugin) {
                callback.accept((AbstractListPlugin) plugin);
            }
        });
    }

    /** A list's grid (billlistap) is a BillList. */
    @Override
    protected String defaultControlClass(String key) {
        return "billlistap".equals(key) ? BillList.class.getName() : super.defaultControlClass(key);
    }

    public int getRefreshCount() {
        return refreshCount;
    }
}
