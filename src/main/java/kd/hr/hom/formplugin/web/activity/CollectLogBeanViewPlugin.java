/*
 * Renders one approval log record. loadCustomControlMetas adds one empty flex cell per log entry
 * inside the cellstandard container. beforeBindData fills the colored tag, operator and time, then
 * picks which areas stay visible by the log's operate type, and for reject logs opens each entry
 * in its cell as a hom_collectlogfieldview bill. Both methods load the hom_collectlog record from
 * the id custom parameter, so the cells they create and fill come from the same entries.
 */
package kd.hr.hom.formplugin.web.activity;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Label;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.Padding;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.hr.hbp.common.control.HRFlexPanelAp;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hom.business.domain.repository.common.HomCommonRepository;
import kd.hr.hom.common.enums.CollectLogOperateEnum;

/**
 * 资料审批日志单据界面插件
 */
public class CollectLogBeanViewPlugin extends HRDynamicFormBasePlugin {

    @Override
    public void loadCustomControlMetas(LoadCustomControlMetasArgs e) {
        super.loadCustomControlMetas(e);
        // The id custom parameter must be set by whoever opens this form; beforeBindData reads the
        // same record again.
        DynamicObject dynamicObject = HomCommonRepository.queryDynamicObjectByPk("hom_collectlog", "", ((FormShowParameter) e.getSource()).getCustomParam("id"));
        DynamicObjectCollection entryentity = dynamicObject.getDynamicObjectCollection("entryentity");
        // Only this panel's items are used; they are sent under id cellstandard as the children of
        // the existing control with that key.
        FlexPanelAp cellFlexPanelAp = new HRFlexPanelAp.Builder("cellstandard").setAlignItems("center").setWrap(false).build();

        for (int index = 0; index < entryentity.size(); index++) {
            // Cells are keyed from 1, so beforeBindData can target them; three entries give
            // cellstandard1, cellstandard2 and cellstandard3.
            FlexPanelAp buildFlexPanelAp = new HRFlexPanelAp.Builder("cellstandard" + (index + 1)).setAlignItems("center").setGrow(0).setWrap(false).build();
            // Each cell gets a 24px left margin and no top or bottom spacing.
            Style style = new Style();
            Margin margin = new Margin();
            margin.setBottom("0px");
            margin.setLeft("24px");
            style.setMargin(margin);
            Padding padding = new Padding();
            padding.setTop("0px");
            padding.setBottom("0px");
            style.setPadding(padding);
            buildFlexPanelAp.setStyle(style);
            cellFlexPanelAp.getItems().add(buildFlexPanelAp);
        }
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("id", "cellstandard");
        paramsMap.put("items", cellFlexPanelAp.createControl().get("items"));
        e.getItems().add(paramsMap);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        DynamicObject dynamicObject = HomCommonRepository.queryDynamicObjectByPk("hom_collectlog", "", getView().getFormShowParameter().getCustomParam("id"));
        String operateType = dynamicObject.getString("operatetype");
        // The looked-up enum is used without a null check, so the stored operate type has to map
        // to a CollectLogOperateEnum value.
        CollectLogOperateEnum enumByOperateType = CollectLogOperateEnum.getEnumByOperateType(operateType);
        LabelAp labelAp = new LabelAp();
        // The tag's background color depends on the operate type, so the label's metadata is
        // rebuilt and pushed at runtime under the key labelap.
        labelAp.setBackColor(enumByOperateType.getColor());
        labelAp.setName(ResManager.getLocaleString("标签", "CollectLogBeanViewPlugin_0", "hr-hom-formplugin"));
        labelAp.setKey("labelap");
        getView().updateControlMetadata("labelap", labelAp.createControl());
        setLabelValue("operatetype", enumByOperateType.getOperateName());
        getModel().setValue("approve", dynamicObject.getLocaleString("approve.name"));
        getModel().setValue("approvetime", dynamicObject.getDate("approvetime"));
        // 资料明细提交，资料审批通过
        if (enumByOperateType == CollectLogOperateEnum.APPROVE_PASS || enumByOperateType == CollectLogOperateEnum.APPROVE_REMIT) {
            getView().setVisible(Boolean.FALSE, "remarkflex", "cellstandard");
        } else if (enumByOperateType == CollectLogOperateEnum.APPROVE_FAIL) {
            // 资料审批不通过
            getModel().setValue("remark", dynamicObject.getString("remark"));
            getView().setVisible(Boolean.FALSE, "cellstandard");
        } else if (enumByOperateType == CollectLogOperateEnum.APPROVE_REJECT) {
            // 资料审批驳回
            getView().setVisible(Boolean.FALSE, "remarkflex");
            DynamicObjectCollection entryentity = dynamicObject.getDynamicObjectCollection("entryentity");
            // The index runs from 1 to size so the target key matches the 1-based cell keys, while
            // the entry itself is read at index - 1.
            for (int index = 1; index < entryentity.size() + 1; index++) {
                BillShowParameter cellstandardShowParameter = new BillShowParameter();
                cellstandardShowParameter.setFormId("hom_collectlogfieldview");
                cellstandardShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
                cellstandardShowParameter.getOpenStyle().setTargetKey("cellstandard" + index);
                // Each cell opens the field view bill for one entry row, identified by that row's
                // id.
                cellstandardShowParameter.setPkId(entryentity.get(index - 1).getLong("id"));
                getView().showForm(cellstandardShowParameter);
            }
        }
    }

    /**
     * 为文本标签赋值
     *
     * @param key   控件标识
     * @param value 值
     */
    private void setLabelValue(String key, String value) {
        Label label = getControl(key);
        label.setText(value);
    }
}
