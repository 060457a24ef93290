/*
 * Backs the onboarding bill picker list. Before opening, it forces the list onto the
 * hom_onbrdinfoquerylist bill form. On each row click it loads the names of all selected bills in
 * one query. It then writes each name onto its selected row, so the selected-items control shows
 * names.
 */
package kd.hr.hom.formplugin.web.personmange;

import java.util.Arrays;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.F7SelectedList;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.events.ListRowClickListener;
import kd.bos.orm.query.QFilter;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdBillDomainService;
import kd.hr.hom.common.util.HOMObjectUtils;

/**
 * hom_onbrdinfoquerylist列表F7插件
 */
public class OnbrdInfoF7ListPlugin extends AbstractFormPlugin implements ListRowClickListener {

    /**
     * 参数预处理
     *
     * @param args
     */
    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        super.preOpenForm(args);
        ListShowParameter listShowParameter = (ListShowParameter) args.getFormShowParameter();
        String billFormId = listShowParameter.getBillFormId();
        // Any other requested bill form id is replaced, so the picker always lists this query
        // form.
        if (!"hom_onbrdinfoquerylist".equals(billFormId)) {
            listShowParameter.setBillFormId("hom_onbrdinfoquerylist");
        }
    }

    /**
     * 列表点击
     *
     * @param evt
     */
    @Override
    public void listRowClick(ListRowClickEvent evt) {
        // Without the selected-items control there is nothing to label, so the click is ignored.
        F7SelectedList f7SelectedList = this.getView().getControl("f7selectedlistap");
        if (f7SelectedList == null) {
            return;
        }
        ListSelectedRowCollection listSelectedRowCollection = evt.getListSelectedRowCollection()
                .getBillListSelectedRowCollection();
        Object[] ids = listSelectedRowCollection.getPrimaryKeyValues();
        if (ids == null || ids.length == 0) {
            return;
        }
        // One "in" query fetches the names for every selected id, avoiding one query per row.
        DynamicObject[] onbrdInfos = IOnbrdBillDomainService.getInstance().findOnbrdBills("name", new QFilter[]{new QFilter("id", "in", ids)});
        // Entries are keyed by Long id. If an id appears twice, the later object wins.
        Map<Object, DynamicObject> onbrdInfoMap = Arrays.stream(onbrdInfos)
                .collect(Collectors.toMap(onbrd -> onbrd.getLong("id"),
                        onbrd -> onbrd, (oldValue, newValue) -> newValue));
        for (ListSelectedRow listSelectedRow : listSelectedRowCollection) {
            // The row's key is converted to Long so the lookup matches the map's key type.
            Long id = HOMObjectUtils.getLongValOfCustomParam(listSelectedRow.getPrimaryKeyValue());
            listSelectedRow.setName(onbrdInfoMap.get(id).getString("name"));
        }
    }
}
