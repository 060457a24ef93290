/*
 * Shows the current user's to-do activities as a tabbed page, where each tab embeds its own list
 * form into a matching panel. Every list is filtered to activity instances that have the current
 * user among their handlers. Every tab except the "all" tab also filters on one task status. On
 * first bind, the page loads the "all" list when no "taskstatus" parameter is passed, and switches
 * to the processing tab when the parameter equals the processing status. registerListener must
 * attach the tab listener before any tab selection can be handled.
 */
package kd.hr.hom.formplugin.web.activity.handle;

import java.util.EventObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.hom.common.enums.ActivityStatusEnum;
import kd.hr.hom.common.enums.ActivityinsTaskSwitchEnum;

/**
 * @description:待办事项
 */

public class ActivityListPlugin extends HRDataBaseList implements TabSelectListener {
	/**
	 * Tab item keys compared against the selected tab key; a key matching none of them falls to
	 * the default branch and loads nothing.
	 */
	static final String ACTIVE_ALL = "activeall";
	static final String PROCESSING = "processing";
	static final String REJECTED = "rejected";
	static final String COMPLETED = "completed";
	static final String TERMINATED = "terminated";
	/**
	 * Keys of the container panels that each list form is embedded into through setTargetKey.
	 */
	static final String FLEXPANELAP_ALL = "flexpanelapall";
	static final String FLEXPANELAP_PROCESSING = "flexpanelapprocessing";
	static final String FLEXPANELAP_REJECTED = "flexpanelaprejected";
	static final String FLEXPANELAP_COMPLETED = "flexpanelapcompleted";
	static final String FLEXPANELAP_TERMINATED = "flexpanelapterminated";

	@Override
	public void registerListener(final EventObject eventObject) {
		super.registerListener(eventObject);
		final Tab tab = getView().getControl("tabap");
		tab.addTabSelectListener(this);
	}

	@Override
	public void tabSelected(final TabSelectEvent tabSelectEvent) {
		final String tabKey = tabSelectEvent.getTabKey();
		switch (tabKey) {
			case ACTIVE_ALL:
				// The "all" tab passes a null status with isall true, so only the handler
				// condition applies.
				loadList("hom_activehandlealllist", "all", FLEXPANELAP_ALL, getQFilter(null,true));
				break;
			case PROCESSING:
				loadList("hom_activeinhandleinglist", ActivityStatusEnum.PROCESSING.getValue(), FLEXPANELAP_PROCESSING
						,getQFilter(ActivityStatusEnum.PROCESSING.getValue(),false));
				break;
			case REJECTED:
				loadList("hom_activeinrejectlist", ActivityStatusEnum.REJECTED.getValue(), FLEXPANELAP_REJECTED
						,getQFilter(ActivityStatusEnum.REJECTED.getValue(),false));
				break;
			case COMPLETED:
				loadList("hom_activehashandle", ActivityStatusEnum.COMPLETED.getValue(), FLEXPANELAP_COMPLETED
						,getQFilter(ActivityStatusEnum.COMPLETED.getValue(),false));
				break;
			case TERMINATED:
				loadList("hom_activehasstop", ActivityStatusEnum.TERMINATED.getValue(), FLEXPANELAP_TERMINATED
						,getQFilter(ActivityStatusEnum.TERMINATED.getValue(),false));
				break;
			// Unknown tab keys leave the panels unchanged.
			default:
				break;
		}
	}
	
	@Override
    public void afterBindData(EventObject e) {
	    super.afterBindData(e);
		Object status = this.getView().getFormShowParameter().getCustomParams().get("taskstatus");
    	// Without a requested status the page opens on the full list directly.
    	if(status == null) {
    		this.loadList("hom_activehandlealllist", "all", FLEXPANELAP_ALL,getQFilter(null,true));
    	}
    	else if(status != null && ActivityStatusEnum.PROCESSING.getValue().equals(status.toString())) {
    		Tab tab = this.getView().getControl("tabap");
    		tab.activeTab(PROCESSING);
    	}
    }
	
	/**
	 * With isall false, a status of "x" yields handler = current user AND taskstatus = "x"; with
	 * isall true the status argument is ignored.
	 */
	private QFilter getQFilter(String status, boolean isall) {
    	// 当前用户
		Long userId = RequestContext.get().getCurrUserId();
    	// Matches rows whose multi-valued handlers field contains the current user id.
    	QFilter handler = new QFilter("activityins.handlers.fbasedataid", QCP.equals,userId);
    	if(!isall) {
    		handler = handler.and(new QFilter("activityins.taskstatus",QCP.equals,status));
    	}
		return handler;
	}

	private void loadList(String sourceFormId, String status, String panelKey, QFilter qFilter) {
		final ListShowParameter listShowParameter = new ListShowParameter();
		listShowParameter.setBillFormId(sourceFormId);
		listShowParameter.getOpenStyle().setTargetKey(panelKey);
		listShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
		ListFilterParameter listFilterParameter = new ListFilterParameter();
		listFilterParameter.getQFilters().add(qFilter);
		// Reads the hrcs_activityins metadata so the taskswitch exclusion is added only when that
		// entity declares the taskswitch property.
		DynamicProperty taskSwitchProp = EntityMetadataCache.getDataEntityType("hrcs_activityins").getProperty("taskswitch");
		if (!HRObjectUtils.isEmpty(taskSwitchProp)) {
			listFilterParameter.getQFilters().add(new QFilter("activityins.taskswitch", QCP.not_equals, ActivityinsTaskSwitchEnum.STR_THREE.getValue()));
		}
		// Passes the status to the embedded list under the "status" key; the tab handler passes
		// "all" for the unfiltered tab.
		listShowParameter.setCustomParam("status",status);
		listShowParameter.setListFilterParameter(listFilterParameter);
		getView().showForm(listShowParameter);
		// The embedded view is looked up by page id after showForm, and its actions are sent with
		// this view's response when it exists.
		final IFormView listView = this.getView().getView(listShowParameter.getPageId());
		if (null != listView) {
			this.getView().sendFormAction(listView);
		}
	}
}
