/*
 * Shows the approval log timeline for one collect activity and lets the user collapse it.
 * loadCustomControlMetas adds one flex cell per hom_collectlog row of the activity into
 * collectlogview. beforeBindData opens hom_collectlogbeanview in each cell with that log's id.
 * Both run the same query, newest approvetime first, so cell i holds the i-th newest log. The
 * close vector hides the log panel on the parent and shows its expand control.
 */
package kd.hr.hom.formplugin.web.activity;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Vector;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.Padding;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.control.HRFlexPanelAp;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hom.business.domain.repository.common.HomCommonRepository;

/**
 * 资料审批日志界面插件
 */
public class CollectLogViewPlugin extends HRDynamicFormBasePlugin {

    /**
     * The close key belongs to this form; the two keys after it are controls on the parent view.
     */
    private static final String VECTOR_CLOSE = "vectorap_close";
    private static final String APPROVELOG_FLEX = "collectapprovelog";
    private static final String APPROVELOG_EXPAND = "collectapprovelogexpand";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        Vector close = this.getControl(VECTOR_CLOSE);
        close.addClickListener(this);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        if (VECTOR_CLOSE.equals(control.getKey())) {
            IFormView parentView = this.getView().getParentView();
            // The parent may not have the log panel, so both the parent and the control are
            // checked before anything is toggled.
            if (parentView != null && null != parentView.getControl(APPROVELOG_FLEX)) {
                parentView.setVisible(Boolean.FALSE, APPROVELOG_FLEX);
                parentView.setVisible(Boolean.TRUE, APPROVELOG_EXPAND);
                // The visibility changes are made on the parent view, so its actions are forwarded
                // through this view's response.
                getView().sendFormAction(parentView);
            }
        }
    }

    @Override
    public void loadCustomControlMetas(LoadCustomControlMetasArgs e) {
        super.loadCustomControlMetas(e);
        // activityId is read as a Long custom parameter and used to filter logs on
        // collectactivity.
        Long collectactivityId = ((FormShowParameter) e.getSource()).getCustomParam("activityId");
        String orderBys = "approvetime desc";
        // Only ids are selected; ordering by approvetime descending fixes which log lands in which
        // cell.
        DynamicObject[] activityLogs = HomCommonRepository.queryDynamicObjects("hom_collectlog", "id", orderBys, new QFilter[]{new QFilter("collectactivity", "=", collectactivityId)});
        // The builder key collectlog only builds the child list; the items are sent under id
        // collectlogview.
        FlexPanelAp cellFlexPanelAp = new HRFlexPanelAp.Builder("collectlog").setAlignItems("center").setWrap(false).build();

        for (int index = 0; index < activityLogs.length; index++) {
            // Cells are keyed collectlog1 to collectlogN, 1-based, matching the target keys used
            // in beforeBindData.
            FlexPanelAp buildFlexPanelAp = new HRFlexPanelAp.Builder("collectlog" + (index + 1))
                    .setAlignItems("center")
                    .setGrow(0)
                    .setWrap(false).build();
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
        paramsMap.put("id", "collectlogview");
        paramsMap.put("items", cellFlexPanelAp.createControl().get("items"));
        e.getItems().add(paramsMap);
    }


    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);

        Long collectactivityId = this.getView().getFormShowParameter().getCustomParam("activityId");
        String orderBys = "approvetime desc";
        // Repeats the query with the same filter and order so index i here lines up with cell
        // collectlog i created earlier.
        DynamicObject[] activityLogs = HomCommonRepository.queryDynamicObjects("hom_collectlog", "id", orderBys, new QFilter[]{new QFilter("collectactivity", "=", collectactivityId)});

        for (int index = 1; index < activityLogs.length + 1; index++) {
            FormShowParameter logShowParameter = new FormShowParameter();
            logShowParameter.setFormId("hom_collectlogbeanview");
            logShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
            logShowParameter.getOpenStyle().setTargetKey("collectlog" + index);
            // Example: with two logs, collectlog1 gets the newest log's id and collectlog2 the
            // older one.
            logShowParameter.setCustomParam("id", activityLogs[index - 1].getLong("id"));
            getView().showForm(logShowParameter);
        }
    }

}
