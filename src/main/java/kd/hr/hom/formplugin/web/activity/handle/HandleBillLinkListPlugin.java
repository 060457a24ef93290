/*
 * Lists the activity bodies that the current user handles, excluding the activity ids in
 * ActivityNum.HANDLE_ID_LIST and ignoring the main-org filter. Clicking the onbrdid_name link
 * opens hom_activehandle for the focused row. When the donothing_commit operation finishes without
 * a failed result, the selected rows are locked, their processing tasks are consented, and finish
 * and modifier stamps are saved before the list refreshes. The donothing_exit operation closes the
 * parent view. The "asynActivityCommit" client callback runs a commit on a pool thread for ids
 * held in the page cache, then releases their mutex locks on hom_collaborationdetail.
 */
package kd.hr.hom.formplugin.web.activity.handle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.exception.KDBizException;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClientCallBackEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.IListView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.cache.HRPageCache;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.hom.business.application.common.CommonService;
import kd.hr.hom.business.domain.service.activity.IActivityCommonInfoService;
import kd.hr.hom.business.domain.service.common.IHomDataMutexService;
import kd.hr.hom.business.domain.service.impl.activity.ActivityNum;
import kd.hr.hom.common.enums.ActivityStatusEnum;

/**
 * @description:处理单
 */

public class HandleBillLinkListPlugin extends HRDataBaseList implements Serializable {
    private static final Log LOGGER = LogFactory.getLog(HandleBillLinkListPlugin.class);
    /**
     * Bound to hom_activeinfobody; activityCommit uses it to save the stamped records.
     */
    private static final HRBaseServiceHelper BASE_SERVICE_HELPER = new HRBaseServiceHelper("hom_activeinfobody");
    private static final long serialVersionUID = 952716672844862951L;
    private static final String EXIT = "donothing_exit";
    /**
     * Static, so a single pool serves every instance of this plugin.
     */
    private static final ThreadPool THREAD_POOL = ThreadPools.newCachedThreadPool("HandleBillLinkListPlugin$$@&", 10,
    	    1000);
    final static String DONOTHING_COMMIT = "donothing_commit";
    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        // The default link handling is cancelled for every field, so any link other than
        // onbrdid_name does nothing.
        args.setCancel(true);
        String fieldName = args.getHyperLinkClickEvent().getFieldName();
        if(HRStringUtils.equals(fieldName,"onbrdid_name")){
            // The focused row's primary key is parsed with Long.valueOf, so a non-numeric key
            // throws NumberFormatException.
            String cooperationId = getFocusRowPkId().toString();
            IActivityCommonInfoService.getInstance().linkLoad(this.getView(),"hom_activehandle", Long.valueOf(cooperationId));
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs eventArgs) {
        super.afterDoOperation(eventArgs);
        if (eventArgs.getOperateKey().equals(EXIT)) {
            // Closing the parent must be followed by sending the parent's actions so the close
            // reaches the client.
            this.getView().getParentView().invokeOperation("close");
            this.getView().sendFormAction(this.getView().getParentView());
        }
        
        // After a commit whose result is empty or successful the selected activities are committed
        // and the list refreshes. A failed result leaves the list unchanged.
        if (eventArgs.getOperateKey().equals(DONOTHING_COMMIT)
        		&& (HRObjectUtils.isEmpty(eventArgs.getOperationResult())
        				|| eventArgs.getOperationResult().isSuccess())) {
        	this.activityCommit();
        	this.getView().invokeOperation("refresh");
        }
        
    }
    
    public void clientCallBack(ClientCallBackEvent e) {
    	if(HRStringUtils.equals("asynActivityCommit", e.getName())) {
    		HRPageCache pageCache = new HRPageCache(this.getView());
    		// The page cache is wrapped on the request thread, and the RequestContext is handed to
    		// the pool so the worker runs under the caller's context.
    		THREAD_POOL.execute(() -> this.asynCommit(pageCache), RequestContext.get());
    	}
    }
    private void asynCommit(HRPageCache pageCache) {
    	// Reads the ids stored under "activityBodyIds" and converts them to Long before
    	// committing.
    	List<Object> activityBodyIds = pageCache.get("activityBodyIds",List.class);
    	List<Long> activityIds = CommonService.getLongList(activityBodyIds);
    	try {
    		IActivityCommonInfoService.getInstance().activityCommit(activityIds);
    	}catch (Exception exception) {
    		this.getView().showErrorNotification(exception.getMessage());
    		return;
    	}finally {
    		// Runs whether the commit succeeds or fails, so the locks held for these ids are
    		// released on both paths.
    		IHomDataMutexService.getInstance().batchRelease(activityIds,"hom_collaborationdetail","donothing_tran");
    	}
    }
    /**
     *活动单提交
     */
    private void activityCommit(){
        // Activity ids are the primary keys of the selected rows, parsed as Long.
        ListSelectedRowCollection collection = getSelectedRows();
        final String opName = ResManager.loadKDString("提交", "HandleBillLinkListPlugin_1", "hr-hom-formplugin", new Object[0]);

        List<Long> activityIds = collection.stream().map(selRow->Long.valueOf(selRow.getPrimaryKeyValue().toString())).collect(Collectors.toList());
        try {
            // If the batch lock cannot be obtained the method returns without changing anything.
            if (!IActivityCommonInfoService.getInstance().getBatchLock((IListView) this.getView(), opName)) {
                return;
            }
            // Only tasks in the processing status are handed to handleConsentTask.
            List<String> status = new ArrayList<>();
            status.add(ActivityStatusEnum.PROCESSING.getValue());
            IActivityCommonInfoService.getInstance().handleConsentTask(this.getView(),activityIds,status,true);
            QFilter qFilter = new QFilter("id",QCP.in, activityIds);
            // The records are reloaded by id after consenting, so the stamps are written onto the
            // current data.
            DynamicObject[] activityInfos = IActivityCommonInfoService.getInstance().getActivityInfo(new QFilter[]{qFilter});
        	// An empty result is thrown as KDBizException, which the catch below turns into a
        	// notification, a lock release and a refresh.
        	if(activityInfos == null || activityInfos.length == 0) {
                LOGGER.error("activityCommit_HandleBillLinkListPlugin_error:activityInfos is null");
        		throw new KDBizException("activityInfos is null");
        	}
            // One timestamp is shared, so finishdate and modifytime match on every record in the
            // batch.
            Date now = new Date();
            Long user = RequestContext.get().getCurrUserId();
        	Arrays.stream(activityInfos).forEach(dy ->{
        		dy.set("finishdate", now);
        		dy.set("modifier", user);
        		dy.set("modifytime", now);
        	});
            BASE_SERVICE_HELPER.update(activityInfos);

        }catch (Exception exception) {
        	// On any failure the error is logged and shown, the mutex locks for these ids are
        	// released, and the list is refreshed.
        	LOGGER.error("activityCommit_HandleBillLinkListPlugin_error", exception);
            getView().showErrorNotification(exception.getMessage());
            IHomDataMutexService.getInstance().batchRelease(activityIds,"hom_collaborationdetail","donothing_tran");
            getView().invokeOperation("refresh");
        }
    }

    @Override
    public void setFilter(SetFilterEvent setFilterEvent) {
        super.setFilter(setFilterEvent);

        // Clearing the main-org filter keeps rows from being limited by organisation.
        setFilterEvent.setMainOrgQFilter(null);
        List<QFilter> customQFilters = setFilterEvent.getCustomQFilters();
        // 当前用户
		Long userId = RequestContext.get().getCurrUserId();
    	QFilter qFilter = new QFilter("activityins.handlers.fbasedataid", QCP.equals,userId);
    	// Excludes activities whose id appears in ActivityNum.HANDLE_ID_LIST.
    	QFilter activityFilter = new QFilter("activity.id", QCP.not_in,ActivityNum.HANDLE_ID_LIST);
    	// Both conditions are joined with AND and added to the list's custom filters.
    	customQFilters.add(qFilter.and(activityFilter));

    }

}
