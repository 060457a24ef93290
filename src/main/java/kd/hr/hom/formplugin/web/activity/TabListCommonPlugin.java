/*
 * Shows, inside the tab container, a filtered list for the selected tab. Each tab key has three
 * underscore-separated parts: a type used to build the embedded list's form id, a field to filter
 * on, and a value for that field. The tab listener sends every selection to clickTabPage, which
 * builds the filters and opens the list inside that tab. beforeBindData chooses which tab starts
 * active.
 */
package kd.hr.hom.formplugin.web.activity;

import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.hom.common.enums.ActivityinsTaskSwitchEnum;
import kd.hr.hom.common.enums.CollectManageStatusEnum;
import kd.hr.hom.common.enums.OnbrdStatusEnum;

/**
 * @desc 通用tab页签
 * 采集管理列表，审核列表的tab页签
 */
public class TabListCommonPlugin extends HRDataBaseList implements TabSelectListener {
    private static final String TAB_AP = "tabap";
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        Tab tab = this.getView().getControl(TAB_AP);
        tab.addTabSelectListener(this);
    }

    @Override
    public void tabSelected(TabSelectEvent event) {
        String tabKey = event.getTabKey();
        this.clickTabPage(tabKey);
    }

    /**
     * 绑定数据前设置默认页签
     */
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        String key = this.getView().getFormShowParameter().getCustomParam("type");
        Tab  tab = this.getView().getControl(TAB_AP);
        // With no "type" parameter the second tab (index 1) is activated, so the container needs
        // at least two items. Any non-empty type always forces the "sub" tab for status 10.
        if(HRStringUtils.isEmpty(key)){
            //默认页签
            tab.activeTab(tab.getItems().get(1).getKey());
        }else{
            tab.activeTab("sub_collectstatus_10");
        }
    }

    private void clickTabPage(String tabKey) {
        // Example: "sub_collectstatus_10" gives type "sub", column "collectstatus" and value "10".
        // The form id "hom_collectmanagelist" then becomes "hom_collectmanagesub", because every
        // "list" in it is replaced by the type. A key with fewer than three parts fails on the
        // index lookups.
        String[] parts = tabKey.split("_");
        //页签上下文
        String type = parts[0];
        //查询字段
        String column = parts[1];
        //查询条件
        String value = parts[2];
        //列表标识
        String currentFormId =  this.getView().getFormShowParameter().getFormId();
        //将formId替换页签类型，获取新页签标识
        String newFormId = currentFormId.replace("list", type);
        //开始打开列表
        ListShowParameter listShowParameter = new ListShowParameter();
        //列表标识
        listShowParameter.setBillFormId(newFormId);
        //设置标识
        listShowParameter.getOpenStyle().setTargetKey(tabKey);
        //设置打开的位置
        listShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        //查询条件
        ListFilterParameter listFilterParameter = new ListFilterParameter();
        List<QFilter> listFilters = listFilterParameter.getQFilters();

        // The value "all" skips the status filters, so only the task-switch filter and the
        // non-empty-column filter below apply.
        if (!"all".equals(value)) {
            // "term" tabs ignore the column and value. They match only records whose onboarding
            // enrollment status equals BREAK_UP.
            if("term".equals(type)){
                //根据页签标识获取调整查询的字段
                QFilter enroll = new QFilter("onboard.enrollstatus", "=", OnbrdStatusEnum.BREAK_UP.toString());
                listFilters.add(enroll);
            }else{
                // 采集管理列表的状态10页签排除已入职的记录
                if (CollectManageStatusEnum.SUBMIT.getStatus().equals(value) && currentFormId.equals("hom_collectmanagelist")) {
                    // Only the collect-manage list's submit-status tab also drops records whose
                    // onboarding status is HAS_ONBRD.
                    listFilters.add(new QFilter("onboard.enrollstatus", "!=", OnbrdStatusEnum.HAS_ONBRD.getValue()));
                }
                //根据页签标识获取调整查询的字段
                QFilter status = new QFilter(column, "=", value);
                // Every other tab that is not "all" matches column equal to value and excludes
                // BREAK_UP enrollments.
                QFilter enroll = new QFilter("onboard.enrollstatus", "!=", OnbrdStatusEnum.BREAK_UP.toString());
                listFilters.add(status);
                listFilters.add(enroll);
            }
        }

        // 存在任务开关字段时，排除任务开关为STR_THREE的采集单
        String dyTypeName = this.getView().getModel().getDataEntity().getDynamicObjectType().getName();
        MainEntityType entityType = EntityMetadataCache.getDataEntityType("hrcs_activityins");
        DynamicProperty taskSwitchDp = entityType.getProperty("taskswitch");
        // The task-switch exclusion applies only when hrcs_activityins defines a taskswitch
        // property. It is then added only for the approve or manage list, matched by the data
        // entity type name rather than by the form id.
        if (!HRObjectUtils.isEmpty(taskSwitchDp)) {
            if ("hom_collectapprovelist".equals(dyTypeName)) {
                listFilters.add(new QFilter("approveins.taskswitch", "!=", ActivityinsTaskSwitchEnum.STR_THREE.getValue()));
            }
            if ("hom_collectmanagelist".equals(dyTypeName)) {
                listFilters.add(new QFilter("collectins.taskswitch", "!=", ActivityinsTaskSwitchEnum.STR_THREE.getValue()));
            }
        }
        /*
         * 添加过滤条件，字段表示不为空
         */
        QFilter filter = new QFilter(column, "!=", "");
        // This filter is added for every tab, "all" included, so rows with an empty value in the
        // tab's column never appear.
        listFilters.add(filter);
        listShowParameter.setListFilterParameter(listFilterParameter);
        this.getView().showForm(listShowParameter);
    }

}
