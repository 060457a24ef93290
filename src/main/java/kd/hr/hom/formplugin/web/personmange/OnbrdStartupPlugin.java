/*
 * Starts the onboarding flow for the rows selected in a list. After a successful "startupflow"
 * operation, it collects the selected primary keys and opens a confirmation page through
 * OnbrdStartUpAppServiceImpl, with the "startupClose" callback. When that page closes with a List
 * of ids, the service refreshes those entries. A successful "delete_custom" refreshes the whole
 * list.
 */
package kd.hr.hom.formplugin.web.personmange;

import com.google.common.collect.ImmutableList;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.list.IListView;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.hom.business.application.impl.onbrd.OnbrdStartUpAppServiceImpl;

/**
 * 人员信息入职启动流程
 *
 */
public class OnbrdStartupPlugin extends HRDataBaseList {
    private static final String STARTUP_FLOW = "startupflow";
    private static final String STARTUP_CLOSE = "startupClose";
    private static final String DELETE_CUSTOM = "delete_custom";

    /**
     * 确认回调接口
     * <p>
     * 入职信息启动后 ,回写前端页面成功数据
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        if (HRStringUtils.equals(actionId, STARTUP_CLOSE)
                && closedCallBackEvent.getReturnData() instanceof List) {
            // The return data is cast unchecked; its elements are assumed to be Long ids of bills
            // that started successfully.
            List<Long> successIds = (List<Long>) closedCallBackEvent.getReturnData();
            // 刷新列表项
            new OnbrdStartUpAppServiceImpl().closedCallBack(this.getView(), successIds);
        }
    }

    /**
     * 启动入职流程
     * <p>
     *
     * @param afterDoOperationEventArgs
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String opKey = afterDoOperationEventArgs.getOperateKey();
        if (HRStringUtils.equals(STARTUP_FLOW, opKey)) {
            // A failed operation result stops here; a null result is treated as success and
            // continues.
            if (!HRObjectUtils.isEmpty(afterDoOperationEventArgs.getOperationResult())
                    && !afterDoOperationEventArgs.getOperationResult().isSuccess()) {
                return;
            }
            if (getSelectedRows().isEmpty()) {
                this.getView()
                        .showErrorNotification(ResManager.loadKDString("请选择需要启动入职流程的人员。",
                                "OnbrdStartupPlugin_0", "hr-hom-formplugin", new Object[0]));
                return;
            }

            // Primary keys are converted through toString to Long and gathered in a Set, so a key
            // selected twice is passed once.
            Set<Long> onbrdIds =
                    Arrays.stream(this.getSelectedRows().getPrimaryKeyValues())
                            .map(onbrdId -> Long.valueOf(onbrdId.toString()))
                            .collect(Collectors.toSet());
            CloseCallBack closeCallBack = new CloseCallBack(this, STARTUP_CLOSE);
            // 弹窗
            new OnbrdStartUpAppServiceImpl().showStartupConfirmPage(onbrdIds, this.getView(),
                    closeCallBack);
        } else {
            // 删除后刷新
            if (HRStringUtils.equals(DELETE_CUSTOM, opKey)
                    && afterDoOperationEventArgs.getOperationResult().isSuccess()) {
                IFormView formView = this.getView();
                // Refresh happens only when the view is a list view; any other view type is left
                // as it is.
                if (formView instanceof IListView) {
                    IListView listView = (IListView)formView;
                    listView.refresh();
                }
            }
        }
    }

    /**
     * 弹窗之后的事件
     *
     * @param messageBoxClosedEvent
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);

        // The ids are built on every message-box close, before the callback id is checked.
        List<Long> onbrdIds =
                Arrays.stream(this.getSelectedRows().getPrimaryKeyValues())
                        .map(pk -> Long.valueOf(pk.toString()))
                        .collect(Collectors.toList());

        // 点击“入职流程”时弹窗后的“确认”事件
        if (HRStringUtils.equals(STARTUP_CLOSE, messageBoxClosedEvent.getCallBackId())
                && messageBoxClosedEvent.getResult().getValue() == MessageBoxResult.Yes.getValue()) {
            // 刷新列表项
            Long onbrdId = onbrdIds.get(0);
            new OnbrdStartUpAppServiceImpl().closedCallBack(this.getView(),
                    ImmutableList.of(onbrdId));
        }
    }
}
