/*
 * Reacts to the btn_syncperson list operation by triggering a person-information sync for the
 * selected onboarding records. afterDoOperation calls showSyncPersonPage only when the operation
 * succeeded; that method loads the selected bills and reads each one's synchstatus. A single bill
 * gets its own message when it is already synced or in progress, and otherwise goes to syncHpfs.
 * Several bills go to batchRetryHpfs, which sends only those that are neither synced nor syncing.
 * Each path that triggers a sync shows a success notice and then runs the refresh operation, so
 * the list shows the new status.
 */
package kd.hr.hom.formplugin.web.integrate;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.list.IListView;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.hom.business.application.impl.onbrd.OnbrdConfirmAppServiceImpl;
import kd.hr.hom.business.domain.service.integrate.IIntegrateService;
import kd.hr.hom.common.enums.SynchStatusEnum;

/**
 * 人事员工信息同步 - 列表页按钮插件
 *
 */
public class SyncPersonPlugin extends HRDataBaseList {
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        // A missing operation result counts as success, so the sync step still runs when no result
        // is attached.
        boolean isSuccess = afterDoOperationEventArgs.getOperationResult() == null || afterDoOperationEventArgs.getOperationResult().isSuccess();
        if (isSuccess && "btn_syncperson".equals(operateKey)) {
            showSyncPersonPage();
        }
    }

    public void showSyncPersonPage(){
        IFormView formView = getView();
        // Outside a list view nothing happens, since the selected rows are read through IListView.
        if (formView instanceof IListView) {
            IListView listview = (IListView)formView;
            ListSelectedRowCollection selectedRows = listview.getSelectedRows();
            if (selectedRows.size() <= 0) {
                getView().showErrorNotification(ResManager.loadKDString("请选择需要同步信息的人员。", "SyncPersonPlugin_0", "hr-hom-formplugin", new Object[0]));
                return;
            }

            // Primary keys arrive as objects and are converted through their string form; for
            // example, a key 1001 becomes the Long 1001.
            Long[] onbrdIdArray = Arrays.stream(selectedRows.getPrimaryKeyValues()).map(pkId ->  Long.valueOf(pkId.toString())).toArray(Long[]::new);
            IIntegrateService service = IIntegrateService.getInstance();
            DynamicObject[] onbrdBillInfos = new OnbrdConfirmAppServiceImpl().getOnbrdBillsForShowPage(onbrdIdArray);

            // An empty or missing result means none of the selected ids matched a stored bill.
            if (HRArrayUtils.isEmpty(onbrdBillInfos)) {
                getView().showErrorNotification(ResManager.loadKDString("数据库中找不到对应记录。", "OnbrdConfirmPlugin_1", "hr-hom-formplugin", new Object[0]));
                return;
            }
            if (onbrdBillInfos.length == 1){
                DynamicObject dy = onbrdBillInfos[0];
                String syncStatus = dy.getString("synchstatus");
                if (SynchStatusEnum.SYNCH_SUCCESS.getValue().equals(syncStatus)) {
                    getView().showTipNotification(ResManager.loadKDString("数据已同步成功，请勿重复操作。", "SyncPersonPlugin_3", "hr-hom-formplugin", new Object[0]));
                } else if (SynchStatusEnum.SYNCH_DOING.getValue().equals(syncStatus)) {
                    getView().showTipNotification(ResManager.loadKDString("数据同步中，请稍后重试。", "SyncPersonPlugin_4", "hr-hom-formplugin", new Object[0]));
                } else {
                    // At this point the array holds the single selected id.
                    service.syncHpfs(onbrdIdArray);
                    getView().showSuccessNotification(ResManager.loadKDString("已触发同步，请稍后查看同步结果", "SyncPersonPlugin_2", "hr-hom-formplugin", new Object[0]));
                    getView().invokeOperation("refresh");
                }
            }else {
                batchRetryHpfs(onbrdBillInfos);
            }
        }
    }

    /**
     * Splits the bills into three id lists by synchstatus; any status other than success or in
     * progress, including none, counts as syncable.
     */
    private void batchRetryHpfs(DynamicObject[] onbrdInfos) {
        IIntegrateService service = IIntegrateService.getInstance();
        List<Long> syncedIds = new ArrayList<>(onbrdInfos.length);
        List<Long> syncingIds = new ArrayList<>(onbrdInfos.length);
        List<Long> canSyncIds = new ArrayList<>(onbrdInfos.length);
        if (onbrdInfos.length > 0) {
            for (DynamicObject dy : onbrdInfos) {
                String syncStatus = dy.getString("synchstatus");
                if (SynchStatusEnum.SYNCH_SUCCESS.getValue().equals(syncStatus)) {
                    syncedIds.add(dy.getLong("id"));
                } else if (SynchStatusEnum.SYNCH_DOING.getValue().equals(syncStatus)) {
                    syncingIds.add(dy.getLong("id"));
                } else {
                    canSyncIds.add(dy.getLong("id"));
                }
            }
        }
        // Each count is compared with the number of loaded bills. If all are syncable, every id is
        // synced at once; if all are synced or all are syncing, only a tip is shown. A mix falls
        // through to the last branch: for example, five bills with two synced and one syncing
        // report 3 excluded and sync the remaining 2 ids.
        if (canSyncIds.size() == onbrdInfos.length) {
            service.syncHpfs(canSyncIds.toArray((new Long[0])));
            getView().showSuccessNotification(ResManager.loadKDString("已触发同步，请稍后查看同步结果", "SyncPersonPlugin_2", "hr-hom-formplugin", new Object[0]));
            getView().invokeOperation("refresh");
        } else if (syncedIds.size() == onbrdInfos.length) {
            getView().showTipNotification(ResManager.loadKDString("数据已同步成功，请勿重复操作。", "SyncPersonPlugin_3", "hr-hom-formplugin", new Object[0]));
        } else if (syncingIds.size() == onbrdInfos.length) {
            getView().showTipNotification(ResManager.loadKDString("数据同步中，请稍后重试。", "SyncPersonPlugin_4", "hr-hom-formplugin", new Object[0]));
        } else {
            getView().showTipNotification(MessageFormat.format(ResManager.loadKDString("已自动为您排除已同步成功或同步中的数据（共{0}条）。", "SyncPersonPlugin_5", "hr-hom-formplugin", new Object[0]), syncedIds.size() + syncingIds.size()));
            // Rows that are all synced or syncing leave nothing to sync.
            if (!canSyncIds.isEmpty()) {
                service.syncHpfs(canSyncIds.toArray((new Long[0])));
                getView().showSuccessNotification(ResManager.loadKDString("已触发同步，请稍后查看同步结果", "SyncPersonPlugin_2", "hr-hom-formplugin", new Object[0]));
                getView().invokeOperation("refresh");
            }
        }
    }
}
