/*
 * Loads one candidate's multi-row records of the object type named by the "obj" custom parameter
 * into the "entryentity" grid, and handles add, modify, delete and view actions on that grid. When
 * new data is created, the rows are fetched through IHomToHcfAppService, sorted newest first and
 * rebuilt in one batch; an empty result shows the null page instead. Add, modify and delete are
 * cancelled once the onboarding bill is enrolled, and modify and delete depend on an HCF lock on
 * the record. Deletion spans two calls: deleteCurrentRow takes the lock and caches the id, then
 * confirmCallBack deletes the record or releases the lock.
 */
package kd.hr.hom.formplugin.web.personmange.personinfo.ext;

import java.util.Comparator;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.exception.KDException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.application.hcf.IHomToHcfAppService;
import kd.hr.hom.business.application.onbrd.IOnbrdCommonAppService;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdBillDomainService;
import kd.hr.hom.formplugin.web.base.HcfDataBaseExtViewPlugin;

/**
 * Reads the custom parameters candidateid, onbrdid, obj, editinfo and objname from the form's show
 * parameter, so the opener of this form must supply them.
 */
public class OnbrdMultiRowTableExtViewPlugin extends HcfDataBaseExtViewPlugin {
    private static final String OPCOLUMNAP_EDIT = "opcolumnapedit";
    private static final String OPCOLUMNAP_VIEW = "opcolumnapview";
    private static final String OPKEY_ADD = "donothing_add";
    private static final String OPKEY_MODIFY = "donothing_modify";
    private static final String OPKEY_DELETE = "donothing_delete";
    private static final String OPKEY_VIEW = "donothing_view";
    /**
     * Close-callback id attached to both the add and the edit pop-ups, so their closing comes back
     * to this plugin under one id.
     */
    private static final String MUTIL_ROW_EDIT_CALLBACK = "mutilrow_editCallBack";
    private static final Log logger = LogFactory.getLog(OnbrdMultiRowTableExtViewPlugin.class);

    @Override
    public void afterCreateNewData(EventObject eventObject) {
        // The grid is filled only when new data is created; afterBindData re-evaluates only which
        // buttons and operation columns are visible.
        refreshEntryEntity();
    }

    @Override
    public void afterBindData(EventObject event) {
        super.afterBindData(event);
        // Runs on every bind, so the edit or view columns follow the bill's current enrollment
        // state after each refresh.
        isEnrolled();
    }

    private void refreshEntryEntity() {
        Long candidateId =HRJSONUtils.getLongValOfCustomParam(getView().getFormShowParameter().getCustomParam("candidateid"));
        String objNumber = getView().getFormShowParameter().getCustomParam("obj");
        DynamicObjectCollection dataCol = IHomToHcfAppService.getInstance().getHisMultiRowEntity(candidateId, objNumber);
        // A null or empty result hides the content panel and shows the null page, and the grid is
        // not touched.
        if (CollectionUtils.isEmpty(dataCol)) {
            loadOnbrdNullPage();
            return;
        }
        getView().setVisible(Boolean.TRUE, new String[]{"conentpanel"});
        getView().setVisible(Boolean.FALSE, new String[]{"onbrdnullpage"});
        isEnrolled();
        IDataModel dataModel = getModel();
        // The bulk entry methods used below exist only on AbstractFormDataModel; any other model
        // returns here with the content panel already visible and the grid not filled.
        if (!(dataModel instanceof AbstractFormDataModel)) {
            return;
        }
        //按创建时间倒序排序
        List<DynamicObject> dataList = dataCol.stream()
                .sorted(Comparator.comparing((DynamicObject dyo) ->dyo.getDate("createtime"), Comparator.reverseOrder()))
                .collect(Collectors.toList());

        // Rows were sorted by createtime, descending: a record created later lands at index 0. Old
        // entry rows are deleted first so a reload does not append to them, and the new rows are
        // created between beginInit and endInit.
        AbstractFormDataModel model = (AbstractFormDataModel) dataModel;
        //清除分录
        model.deleteEntryData("entryentity");
        //开始初始化表单模型
        model.beginInit();
        //表格值
        TableValueSetter vs = getTableValue(dataList);
        //批量创建新行
        model.batchCreateNewEntryRow("entryentity", vs);
        // The batch is closed before updateView so the client receives the fully rebuilt entry.
        model.endInit();
        //更新表单
        getView().updateView("entryentity");
    }

    //表格值
    private TableValueSetter getTableValue(List<DynamicObject> dataList) {
        // Builds a TableValueSetter holding one value per entry field per row, using the entry's
        // own dynamic type to decide which field names to fill.
        DynamicObjectType dynamicObjectType = getModel().getDataEntity(true)
                .getDynamicObjectCollection("entryentity").getDynamicObjectType();
        //获取除locale以外的字段名称
        List<String> entryProperties = dynamicObjectType.getProperties().stream()
                .filter(property -> !"locale".equals(property.getName()))
                .map(property -> property.getName()).collect(Collectors.toList());
        TableValueSetter vs = new TableValueSetter();
        int indexRow = 0;
        // indexRow is the target row in the setter; with two records the first sorted record fills
        // row 0 and the second fills row 1.
        for (DynamicObject data : dataList) {
            //复制虚拟动态对象
            DynamicObject dy =new DynamicObject(dynamicObjectType);
            // dy has the entry's type, so get(property) is only ever asked for names the entry
            // defines.
            HRDynamicObjectUtils.copy(data,dy);
            //赋值，id和多语言文本除外
            for (String property : entryProperties) {
                // id is set separately below, and multilanguagetext is never set from the record.
                if(!"id".equals(property)&&!"multilanguagetext".equals(property)) {
                    vs.set(property, dy.get(property), indexRow);
                }
            }
            // The record's own primary key goes into the row, so modify, delete and view can later
            // pass it back to the service.
            vs.set("id", data.getLong("id"), indexRow);
            indexRow++;
        }
        return vs;
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        Long candidateId =HRJSONUtils.getLongValOfCustomParam(getView().getFormShowParameter().getCustomParam("candidateid"));
        // The current row is read for every operation, even though add does not use it.
        int entryCurrentRowIndex = getModel().getEntryCurrentRowIndex("entryentity");
        DynamicObject currentRowData = getModel().getEntryRowEntity("entryentity", entryCurrentRowIndex);
        FormOperate operation = (FormOperate) args.getSource();
        String opKey = operation.getOperateKey();
        // Only changing operations are checked against enrollment; view stays available after
        // enrollment.
        if(opKey.equals(OPKEY_ADD) || opKey.equals(OPKEY_MODIFY) || opKey.equals(OPKEY_DELETE)){
            Long onbrdId = HRJSONUtils.getLongValOfCustomParam(getView().getFormShowParameter().getCustomParam("onbrdid").toString());
            if (IOnbrdCommonAppService.getInstance().isEnrolledWithTip(getView(), onbrdId)) {
                args.setCancel(true);
                return;
            }
        }
        switch (opKey) {
            case OPKEY_ADD:
                showNewPage(candidateId);
                break;
            case OPKEY_MODIFY:
                String appId = getView().getFormShowParameter().getAppId();
                // Passes the entity id, a fixed permission item string and the app id; when the
                // check passes the user may try to edit under a lock, otherwise the record opens
                // read-only.
                if (IOnbrdCommonAppService.getInstance().checkPermission(getView().getEntityId(),
                        "4715a0df000000ac", appId)) {
                    editCurrentRow(candidateId, currentRowData.getLong("id"));
                }else{
                    showEditPage(candidateId, currentRowData.getLong("id"), OperationStatus.VIEW);
                }
                break;
            case OPKEY_DELETE:
                deleteCurrentRow(currentRowData.getLong("id"));
                break;
            case OPKEY_VIEW:
                showEditPage(candidateId, currentRowData.getLong("id"), OperationStatus.VIEW);
                break;
        }
    }

    /**
     * 编辑当前行
     *
     * @param candidateId 候选人id
     * @param dataId      选中数据id
     */
    private void editCurrentRow(Long candidateId, Long dataId) {
        // Takes a "modify" lock on the record; if the lock cannot be acquired the record opens in
        // view status instead of edit.
        Object entityNum = getView().getFormShowParameter().getCustomParams().get("obj");
        if (!IOnbrdCommonAppService.getInstance().tryRequireLockByHCF(getView(), dataId, String.valueOf(entityNum), "modify")) {
            // 是否可以加锁，可以继续，否则只能查看
            showEditPage(candidateId, dataId, OperationStatus.VIEW);
            return;
        }
        showEditPage(candidateId, dataId, OperationStatus.EDIT);
    }

    /**
     * Locks the record for "delete", confirms it still exists, then asks the user to confirm; the
     * actual delete runs in confirmCallBack. If the lock cannot be acquired the method just
     * returns.
     */
    private void deleteCurrentRow(Long dataId) {
        Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
        String entityNum = String.valueOf(customParams.get("obj"));
        if (!IOnbrdCommonAppService.getInstance().tryRequireLockByHCF(getView(), dataId, entityNum, "delete")) {
            return;
        }
        // 先判断是否存在，不存在则提示刷新界面
        try {
            // Only used as an existence check: the returned record is ignored and a KDException
            // means it is gone.
            IHomToHcfAppService.getInstance().getById(dataId, entityNum);
        } catch (KDException e) {
            String errMsg = ResManager.loadKDString("该信息不存在或已被删除，请刷新页面。", "RsmpatinvViewPlugin_2", "hr-hom-formplugin", new Object[0]);
            getView().showErrorNotification(errMsg);
            // The lock must be released here because no confirm box will be shown to release it
            // later.
            IOnbrdCommonAppService.getInstance().releaseLockByHCF(dataId, entityNum, "delete");
            return;
        }
        getView().showConfirm(
                ResManager.loadKDString("确认删除当前记录？", "PreWorkExpViewPlugin_0", "hr-hom-formplugin", new Object[0]),
                MessageBoxOptions.OKCancel, new ConfirmCallBackListener(OPKEY_DELETE, this));
        // The callback event carries only the callback id and the result, so the id is kept in the
        // page cache; each delete overwrites the previous value.
        IPageCache pageCache = getView().getService(IPageCache.class);
        // 把主键id缓存起来，主要用于从确认弹窗返回后拿id
        pageCache.put("dataId", String.valueOf(dataId));
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String actionId = messageBoxClosedEvent.getCallBackId();
        MessageBoxResult resultValue = messageBoxClosedEvent.getResult();
        // Only the Yes answer to the delete confirmation deletes; any other answer to that
        // confirmation falls to the else branch.
        if (HRStringUtils.equals(actionId, OPKEY_DELETE) && MessageBoxResult.Yes == resultValue) {
            IPageCache pageCache = getView().getService(IPageCache.class);
            String dataId = pageCache.get("dataId");
            Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
            String entityNum = String.valueOf(customParams.get("obj"));
            try {
                Map<String, Object> result = IHomToHcfAppService.getInstance().deleteById(Long.valueOf(dataId), entityNum);
                Boolean success = (Boolean) result.get("success");
                if (success) {
                    // 删除信息同时删除对应附件
                    delAllAttachment(Long.valueOf(dataId), (String) customParams.get("obj"));
                    getView().showSuccessNotification(ResManager.loadKDString("删除成功！", "RsmpatinvViewPlugin_1", "hr-hom-formplugin", new Object[0]));
                    // Refresh rebuilds the grid so the deleted row disappears.
                    getView().invokeOperation("refresh");
                } else {
                    // On failure the service's message is shown as-is and the grid is left
                    // unchanged.
                    getView().showErrorNotification((String) result.get("message"));
                }
            } finally {
                // The delete lock taken in deleteCurrentRow is released here whether deleteById
                // succeeds, reports failure or throws. If the user cancels the confirm box, the
                // else branch releases it.
                IOnbrdCommonAppService.getInstance().releaseLockByHCF(Long.valueOf(dataId), entityNum, "delete");
            }
        } else if (HRStringUtils.equals(actionId, OPKEY_DELETE)) {
            // The id comes from the page cache written in deleteCurrentRow, the same source the
            // Yes branch uses.
            String dataId = getView().getService(IPageCache.class).get("dataId");
            IOnbrdCommonAppService.getInstance().releaseLockByHCF(Long.valueOf(dataId), String.valueOf(getView().getFormShowParameter().getCustomParams().get("obj")), "delete");
        }
    }

    /**
     * 新增
     * @param candidateId 候选人id
     */
    private void showNewPage(Long candidateId) {
        // Opens the form named by editinfo as a modal in ADDNEW status with no id, passing the
        // candidate, onboarding bill and object number through, and titles it with objname.
        Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setStatus(OperationStatus.ADDNEW);
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setFormId((String) customParams.get("editinfo"));
        formShowParameter.setCloseCallBack(new CloseCallBack(this, MUTIL_ROW_EDIT_CALLBACK));
        formShowParameter.setCustomParam("candidateid", candidateId);
        formShowParameter.setCustomParam("onbrdid", customParams.get("onbrdid"));
        formShowParameter.setCustomParam("obj",customParams.get("obj"));
        formShowParameter.setCaption((String) customParams.get("objname"));
        getView().showForm(formShowParameter);
    }

    /**
     * 修改
     * @param candidateId 候选人id
     * @param dataId   数据id
     * @param status   页面操作状态
     */
    private void showEditPage(Long candidateId, Long dataId, OperationStatus status) {
        // Same as showNewPage except it passes the record id, and the given status decides between
        // edit and read-only viewing.
        Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setStatus(status);
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);

        formShowParameter.setFormId((String) customParams.get("editinfo"));
        formShowParameter.setCloseCallBack(new CloseCallBack(this, MUTIL_ROW_EDIT_CALLBACK));
        formShowParameter.setCustomParam("id", dataId);
        formShowParameter.setCustomParam("candidateid", candidateId);
        formShowParameter.setCustomParam("onbrdid", customParams.get("onbrdid"));
        formShowParameter.setCustomParam("obj",customParams.get("obj"));
        formShowParameter.setCaption((String) customParams.get("objname"));
        getView().showForm(formShowParameter);
    }

    @Override
    protected void loadOnbrdNullPage() {
        // Besides the base null page, hides the content panel so the empty grid is not shown.
        super.loadOnbrdNullPage();
        getView().setVisible(Boolean.FALSE, new String[]{"conentpanel"});
    }

    //是否入职，入职后切换操作列，只显示查看按钮
    private void isEnrolled() {
        // Enrolled bills show only the view operation column and hide the add button and edit
        // column; otherwise the add button and edit column show and the view column is hidden.
        Long onbrdId =HRJSONUtils.getLongValOfCustomParam(getView().getFormShowParameter().getCustomParam("onbrdid"));
        boolean isEnroll = IOnbrdBillDomainService.getInstance().isEnrolled(onbrdId);
        if (isEnroll) {
            getView().setVisible(Boolean.TRUE, new String[]{OPCOLUMNAP_VIEW});
            getView().setVisible(Boolean.FALSE, new String[]{"btn_add", OPCOLUMNAP_EDIT});
        } else {
            getView().setVisible(Boolean.FALSE, new String[]{OPCOLUMNAP_VIEW});
            getView().setVisible(Boolean.TRUE, new String[]{"btn_add", OPCOLUMNAP_EDIT});
        }
    }
}
