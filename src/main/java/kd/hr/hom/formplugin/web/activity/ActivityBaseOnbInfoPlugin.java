/*
 * Builds the read-only onboarding details page of an activity. After data binding, initData loads
 * the activity detail and its linked onboarding record. It fills the enrollment status and
 * position type and chooses which position field to show. It hides saving once the task has ended,
 * then embeds a head form that shows the activity status. STATUSNAME_MAP supplies the localized
 * status label for that head form. On close, the page clears its dirty flag and releases the
 * activity lock through CommonService.
 */
package kd.hr.hom.formplugin.web.activity;

import com.google.common.collect.ImmutableMap;

import java.util.EventObject;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.BeforeClosedEvent;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hom.business.application.common.CommonService;
import kd.hr.hom.business.domain.service.activity.IActivityCommonInfoService;
import kd.hr.hom.business.domain.service.impl.activity.ActivityNum;
import kd.hr.hom.common.enums.ActivityStatusEnum;
import kd.hr.hom.common.enums.PositionTypeEnum;

public class ActivityBaseOnbInfoPlugin extends HRDataBaseEdit implements UploadListener {
    /**
     * Maps each activity task status value to its localized label. showPersonHeadView passes the
     * label as "activitystatusdesc". A status missing from the map gives null there.
     */
    public Map<String, String> STATUSNAME_MAP = new ImmutableMap.Builder<String, String>()
            .put(ActivityStatusEnum.TOASSIGN.getValue(),
                    ResManager.loadKDString("待分配", "ActivityNum_0", "hr-hom-business", new Object[0]))
            .put(ActivityStatusEnum.PROCESSING.getValue(),
                    ResManager.loadKDString("处理中", "ActivityNum_1", "hr-hom-business", new Object[0]))
            .put(ActivityStatusEnum.COMPLETED.getValue(),
                    ResManager.loadKDString("已完成", "ActivityNum_2", "hr-hom-business", new Object[0]))
            .put(ActivityStatusEnum.REJECTED.getValue(),
                    ResManager.loadKDString("已驳回", "ActivityNum_3", "hr-hom-business", new Object[0]))
            .put(ActivityStatusEnum.TERMINATED.getValue(),
                    ResManager.loadKDString("已终止", "ActivityNum_4", "hr-hom-business", new Object[0]))
            .build();

    @Override
    public void afterCreateNewData(EventObject e) {
    }

    /**
     * Reads the activity id from the view and loads its detail, which must carry an "onbrdid"
     * reference. The view fields are then filled from that onboarding record.
     */
    private void initData() {
        // 加载基础信息:onbrdid
        Long entryId = IActivityCommonInfoService.getInstance().getActivityId(getView());
        DynamicObject dynamicObject = IActivityCommonInfoService.getInstance().getActivityDetail(entryId);

        DynamicObject onboard = dynamicObject.getDynamicObject("onbrdid");
        String enrollStatus = onboard.getString("enrollstatus");
        Long onboardId = onboard.getLong("id");
        // The whole base panel is read-only, so the values set below are shown only.
        getView().setEnable(Boolean.FALSE, new String[]{"basepanelap"});

        // 入职登记状态
        getView().getModel().setValue("enrollstatus", enrollStatus);

        // 本次申请岗位
        String apositionType = onboard.getString("apositiontype");
        // Exactly one position field is shown when the type is a position or a standard position.
        // Any other type, including null, hides both.
        if (HRStringUtils.equals(PositionTypeEnum.POSITIONTYPE_POSITION.getValue(), apositionType)) {
            getView().setVisible(true, "aposition");
            getView().setVisible(false, "stdposition");
        } else if (HRStringUtils.equals(PositionTypeEnum.POSITIONTYPE_STDPOSITION.getValue(), apositionType)) {
            getView().setVisible(false, "aposition");
            getView().setVisible(true, "stdposition");
        } else {
            getView().setVisible(false, "aposition");
            getView().setVisible(false, "stdposition");
        }
        // The type is also written to the model so the bound field shows the same value that chose
        // the visibility.
        getView().getModel().setValue("apositiontype", apositionType);

        String activityStatus = dynamicObject.getString("activityins.taskstatus");
        // A terminated or completed task can no longer be saved, so the save button is hidden for
        // these two statuses only.
        if (HRStringUtils.equals(activityStatus, ActivityStatusEnum.TERMINATED.getValue())
                || HRStringUtils.equals(activityStatus, ActivityStatusEnum.COMPLETED.getValue())) {
            getView().setVisible(false, "bar_saveandnew");
        }
        // The head view gets the same activity detail, so it reads the same task status that was
        // checked above.
        this.showPersonHeadView(onboardId, dynamicObject);
    }

    /**
     * initData runs after the base binding so its setValue calls are not overwritten by bound
     * data.
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        initData();
        // Clears the dirty flag so the values written by initData do not count as user changes.
        getView().getModel().setDataChanged(false);
    }

    /**
     * Opens hom_onbrdactivityhead in view mode inside the "onbrdcheckinhead" container. It passes
     * the onboarding id, the activity id, the status label and the status number from
     * ActivityNum.STATUS_NUMBER_MAP. For example, a completed status sends the label from the
     * ActivityNum_2 resource.
     */
    private void showPersonHeadView(Long onbrdId, DynamicObject activityInfo) {
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setStatus(OperationStatus.VIEW);
        formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        formShowParameter.getOpenStyle().setTargetKey("onbrdcheckinhead");
        formShowParameter.setCustomParam("id", onbrdId);
        String activityStatus = activityInfo.getString("activityins.taskstatus");
        Long activityId = activityInfo.getLong("activity.id");
        formShowParameter.setCustomParam("activity.id", activityId);
        formShowParameter.setCustomParam("activitystatusdesc", this.STATUSNAME_MAP.get(activityStatus));
        formShowParameter.setCustomParam("statusNumber", ActivityNum.STATUS_NUMBER_MAP.get(activityStatus));
        formShowParameter.setFormId("hom_onbrdactivityhead");
        formShowParameter.setSendToClient(true);
        this.getView().showForm(formShowParameter);
    }

    /**
     * Marks the model unchanged before closing, then releases the activity data lock held under
     * KEY_DATAMUTEX_ACTIVITY for this activity id.
     */
    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        getView().getModel().setDataChanged(false);
        Long id = IActivityCommonInfoService.getInstance().getActivityId(getView());
        CommonService.releaseLockWithOnbrdBill(id, "KEY_DATAMUTEX_ACTIVITY", "hom_activebase", "donothing_tran", getView());
    }

}
