/*
 * Shows an employee's onboarding bills in five status tabs, each tab opening its own list form
 * inside a container of the same key. Every tab except "all" adds an enrollstatus filter. The
 * "type" custom parameter picks the first tab. It also picks the filter set: list-workbench
 * filters come from the grandparent page's cache, calendar filters come from this form's own
 * parameters. A page-cache flag "is_init" lets "type" reach only the first list opened.
 */
package kd.hr.hom.formplugin.web.personmange;

import com.alibaba.fastjson.JSONArray;

import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.cache.HRPageCache;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.hom.business.application.impl.onbrd.OnbrdWorkTableServiceImpl;
import kd.hr.hom.business.application.onbrd.IOnbrdWorkTableService;
import kd.hr.hom.common.enums.OnbrdStatusEnum;

/**
 * hom-formplugin-端员工入职-我的入职
 *
 */
public class OnbrdPersonBillListPlugin extends HRDataBaseList implements TabSelectListener {

    /**
     * A single static instance is shared by all plugin instances; it is used only to read the
     * workbench filter map from a page cache.
     */
    private static final IOnbrdWorkTableService workTableService = new OnbrdWorkTableServiceImpl();

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        // Without this registration, tabSelected would never run and switching tabs would load
        // nothing.
        Tab tab = this.getView().getControl("tabap");
        tab.addTabSelectListener(this);
    }

    @Override
    public void tabSelected(TabSelectEvent tabSelectEvent) {
        String tabKey = tabSelectEvent.getTabKey();
        // Each tab key maps to one list form and status; an unknown key does nothing.
        switch (tabKey) {
            //全部
            case "all":
                loadAllPersonList();
                break;
            //待入职
            case "waitstart":
                loadWaitStartPersonList();
                break;
            //待员工入职
            case "waitonbrd":
                loadWaitOnbrdPersonList();
                break;
            //已入职
            case "hasonboarded":
                loadHasOnbrdPersonList();
                break;
            //终止入职
            case "breakuponbrd":
                loadBreakupOnboardPersonList();
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        // An empty "type" loads the all-bills list directly. "1" activates the waitstart tab, and
        // any other value activates the waitonbrd tab.
        final String key = this.getView().getFormShowParameter().getCustomParam("type");
        if (HRStringUtils.isEmpty(key)) {
            loadAllPersonList();
        } else {
            Tab tab = this.getView().getControl("tabap");
            if ("1".equals(key)) {
                tab.activeTab("waitstart");
            } else {
                tab.activeTab("waitonbrd");
            }
        }
    }

    private void loadAllPersonList() {
        loadOnbrdPersonList("hom_personallonbrd", "alllist", null);
    }

    private void loadWaitStartPersonList() {
        loadOnbrdPersonList("hom_personwaitstart", "waitstartlist",
                OnbrdStatusEnum.WAIT_START.toString());
    }

    private void loadWaitOnbrdPersonList() {
        loadOnbrdPersonList("hom_personwaitonbrd", "waitonbrdlist",
                OnbrdStatusEnum.WAIT_ONBRD.toString());
    }

    private void loadHasOnbrdPersonList() {
        loadOnbrdPersonList("hom_personhasonbrd", "hasonboardedlist",
                OnbrdStatusEnum.HAS_ONBRD.toString());
    }

    private void loadBreakupOnboardPersonList() {
        loadOnbrdPersonList("hom_personbreakuponbrd", "breakuponboardlist",
                OnbrdStatusEnum.BREAK_UP.toString());
    }

    /**
     * 获取工作台过滤参数
     *
     * @param pageCache
     * @return
     */
    private Map<String, Object> getStringObjectMap(HRPageCache pageCache) {
        return workTableService.getStringObjectMap(pageCache);
    }

    /**
     * sourceFormId is the list form to open, tabLabelName is the container key it is embedded in,
     * and enrollStatus is null for the "all" tab.
     */
    private void loadOnbrdPersonList(String sourceFormId, String tabLabelName, String enrollStatus) {
        ListShowParameter listShowParameter = new ListShowParameter();
        listShowParameter.setBillFormId(sourceFormId);
        listShowParameter.getOpenStyle().setTargetKey(tabLabelName);
        listShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        listShowParameter.setCustomParam("enrollstatus", enrollStatus);
        // 判断是日历视图还是列表视图
        setWorkIngTableFilter(listShowParameter);
        setCalendarFilter(listShowParameter);
        // 按入职状态过滤
        if (HRStringUtils.isNotEmpty(enrollStatus)) {
            ListFilterParameter listFilterParameter = new ListFilterParameter();
            QFilter enrollStatusFilter = new QFilter("enrollstatus", "=", enrollStatus);
            listFilterParameter.getQFilters().add(enrollStatusFilter);
            listShowParameter.setListFilterParameter(listFilterParameter);
        }
        this.getView().showForm(listShowParameter);
        // 加载数据
        IFormView listView = this.getView().getView(listShowParameter.getPageId());
        if (null != listView) {
            this.getView().sendFormAction(listView);
        }
    }

    /**
     * 设置列表视图过滤器
     *
     * @param listShowParameter
     */
    private void setWorkIngTableFilter(ListShowParameter listShowParameter) {
        String key = getView().getFormShowParameter().getCustomParam("type");
        // 日历工作台，不加载列表数据
        if ("9".equals(key) || HRStringUtils.isEmpty(key)) {
            return;
        }
        // 列表工作台，加载列表数据
        HRPageCache pageCache =
                new HRPageCache(this.getView().getParentView().getParentView());
        Map<String, Object> map = getStringObjectMap(pageCache);
        listShowParameter.setCustomParam("hrbuids", map.get("hrbuids"));
        listShowParameter.setCustomParam("adminorgids", map.get("adminorgids"));
        // "is_init" is stored in this view's own page cache. Only the first list opened receives
        // "type"; lists opened by later tab switches do not.
        String workTableInit = this.getView().getPageCache().get("is_init");
        // 只有当缓存里面还没数据时，才能设置
        if (workTableInit == null) {
            listShowParameter.setCustomParam("type", key);
            this.getView().getPageCache().put("is_init", "is_init");

        }
    }

    /**
     * 设置日历视图过滤器
     *
     * @param listShowParameter
     */
    private void setCalendarFilter(ListShowParameter listShowParameter) {
        String key = getView().getFormShowParameter().getCustomParam("type");
        // 列表工作台，不设置日历视图属性
        if (!"9".equals(key)) {
            return;
        }
        // 日历工作台，加载日历数据及设置
        String hrbuidsStr = getView().getFormShowParameter().getCustomParam("hrbuids");
        String adminorgidsStr =
                getView().getFormShowParameter().getCustomParam("adminorgids");
        // Each parameter is a JSON array string. For example, "[1,2]" becomes the List<Long> [1,
        // 2]; every item goes through String.valueOf and Long.valueOf, so a non-numeric item
        // throws NumberFormatException.
        if (hrbuidsStr != null) {
            JSONArray array = JSONArray.parseArray(hrbuidsStr);
            List<Long> hrbuIds =
                    array.stream().map(item -> Long.valueOf(String.valueOf(item))).collect(Collectors.toList());
            listShowParameter.setCustomParam("hrbuids", hrbuIds);
        }
        if (adminorgidsStr != null) {
            JSONArray array = JSONArray.parseArray(adminorgidsStr);
            List<Long> adminOrgIds = array.stream().map(item -> Long.valueOf(String.valueOf(item)))
                    .collect(Collectors.toList());
            listShowParameter.setCustomParam("adminorgids", adminOrgIds);
        }
        // The effective date is passed on as the same string, without parsing.
        String date = getView().getFormShowParameter().getCustomParam("effectdate");
        listShowParameter.setCustomParam("effectdate", date);
        String workTableInit = this.getView().getPageCache().get("is_init");
        // 只有当缓存里面还没数据时，才能设置
        if (key != null && workTableInit == null) {
            listShowParameter.setCustomParam("type", key);
            this.getView().getPageCache().put("is_init", "is_init");
        }
    }

}
