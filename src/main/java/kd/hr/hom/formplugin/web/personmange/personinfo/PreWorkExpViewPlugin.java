/*
 * Shows a candidate's previous work records from the hcf_canprework entity as a sorted grid, and
 * sends the add, edit, view and delete operations to a modal hom_previousworkexp_edit form or to a
 * confirmed delete. The page's custom params "id" (the onboarding bill) and "candidateid" drive
 * every load. refreshEntryEntity rebuilds the grid on bind and again each time that modal closes.
 * Edit and delete first re-check that the record still exists and take an HCF lock. Delete stores
 * the record id in the page cache so that the asynchronous confirmation callback can delete the
 * record, remove its attachments and release the lock.
 */
package kd.hr.hom.formplugin.web.personmange.personinfo;

import java.util.Comparator;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hom.business.application.hcf.IHomToHcfAppService;
import kd.hr.hom.business.application.impl.page.OnbrdNullPageServiceImpl;
import kd.hr.hom.business.application.onbrd.IOnbrdCommonAppService;
import kd.hr.hom.business.domain.service.base.IUploadConfigDomainService;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdBillDomainService;
import kd.hr.hom.common.enums.OnbrdStatusEnum;
import kd.sdk.hr.hom.business.personinfo.IPreviousWorkExpService;

/**
 * @Description 前工作经历页面
 */
public class PreWorkExpViewPlugin extends HRDynamicFormBasePlugin {
    /**
     * Operation key of the add button; generateViewForEnrollStatus also uses it as a control key
     * to hide the button.
     */
    private static final String BTN_ADD = "btn_add";
    private static final String KEY_ENTRYENTITY = "entryentity";
    /**
     * Field keys shared by the grid columns, the service records and the custom params passed to
     * the edit form.
     */
    public static final String KEY_UNITNAME = "unitname";
    public static final String KEY_POSITION = "position";
    public static final String KEY_STARTDATE = "startdate";
    public static final String KEY_ENDDATE = "enddate";
    public static final String KEY_QUITREASON = "quitreason";
    /**
     * 前工作经历附件类型配置
     */
    private static final long ATTACH_TYPE = 1056338445011753984L;

    /**
     * Operation keys of the grid row actions; DONOTHING_DELETE is also the callback id of the
     * delete confirmation.
     */
    private static final String DONOTHING_EDIT = "donothing_edit";
    private static final String DONOTHING_VIEW = "donothing_view";
    private static final String DONOTHING_DELETE = "donothing_delete";

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // The grid is filled first; refreshEntryEntity can itself hide the add button, and the
        // domain service call below settles the button for the bill either way.
        refreshEntryEntity();
        Long onbrdId = HRJSONUtils.getLongValOfCustomParam(getView().getFormShowParameter().getCustomParam("id"));
        // 已入职或已解除时隐藏新增按钮
        IOnbrdBillDomainService.getInstance().generateViewForEnrollStatus(onbrdId, getView(), new String[]{BTN_ADD});
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        String actionId = closedCallBackEvent.getActionId();
        // The add modal and the edit/view modal both register this callback id, so closing either
        // one reloads the grid from the service, whatever was done in the form.
        if ("hom_previousworkexp_edit".equals(actionId)) {
            refreshEntryEntity();
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        // The current row is read for every operation, but only edit, view and delete use it.
        int entryCurrentRowIndex = getModel().getEntryCurrentRowIndex(KEY_ENTRYENTITY);
        DynamicObject preWorksInfo = getModel().getEntryRowEntity(KEY_ENTRYENTITY, entryCurrentRowIndex);
        Long candidateId = HRJSONUtils.getLongValOfCustomParam(getView().getFormShowParameter().getCustomParam("candidateid"));
        Long onbrdId = HRJSONUtils.getLongValOfCustomParam(getView().getFormShowParameter().getCustomParam("id"));
        // 已入职时禁止新增、修改和删除
        String operateKey = operate.getOperateKey();
        // Add, edit and delete are cancelled when isEnrolledWithTip returns true; view is not
        // checked here.
        if ((DONOTHING_DELETE.equals(operateKey) || DONOTHING_EDIT.equals(operateKey) || BTN_ADD.equals(operateKey))
                && IOnbrdCommonAppService.getInstance().isEnrolledWithTip(this.getView(), onbrdId)) {
            args.setCancel(true);
        } else {
            switch (operateKey) {
                case DONOTHING_DELETE:
                    this.delPreWorkExp(operateKey, preWorksInfo);
                    break;
                case DONOTHING_EDIT:
                    String appId = getView().getFormShowParameter().getAppId();
                    // Without this permission, edit falls back to opening the same form read-only.
                    boolean hasEditPermission = IOnbrdCommonAppService.getInstance().checkPermission("hom_previousworkexp_view", "4715a0df000000ac", appId);
                    if (hasEditPermission) {
                        this.editPreWorkExp(operateKey, candidateId, preWorksInfo);
                    } else {
                        this.viewPreWorkExp(operateKey, candidateId, preWorksInfo);
                    }
                    break;
                case DONOTHING_VIEW:
                    this.viewPreWorkExp(operateKey, candidateId, preWorksInfo);
                    break;
                case BTN_ADD:
                    this.addPreWorkExp(operateKey, candidateId);
                    break;
                default:
                    break;
            }
        }
    }

    private void viewPreWorkExp(String keyName, Long candidateId, DynamicObject preWorksInfo) {
        this.showUpdatePage(candidateId, preWorksInfo, OperationStatus.VIEW);
    }

    private void delPreWorkExp(String keyName, DynamicObject preWorksInfo) {
        Long candidateId = HRJSONUtils.getLongValOfCustomParam(getView().getFormShowParameter().getCustomParam("candidateid"));
        // The existence check runs against the service, so a row removed elsewhere after the grid
        // loaded is reported instead of deleted.
        if (!this.checkDataIsExistById(preWorksInfo.getLong("id"), candidateId)) {
            String errMsg = ResManager.loadKDString("该条前工作经历不存在或已被删除，请刷新页面。", "PreWorkExpEdit_5", "hr-hom-formplugin", new Object[0]);
            getView().showTipNotification(errMsg);
            return;
        }
        // 获取删除锁失败时不再删除
        if (!this.getRequireLock(preWorksInfo.getLong("id"), "delete")) {
            return;
        }
        getView().showConfirm(ResManager.loadKDString("确认删除当前记录？", "PreWorkExpViewPlugin_0",
                "hr-hom-formplugin", new Object[0]), MessageBoxOptions.OKCancel,
                new ConfirmCallBackListener(DONOTHING_DELETE, this));

        // showConfirm returns before the user answers, so the record id is cached for
        // confirmCallBack, which has no access to the grid row.
        IPageCache pageCache = getView().getService(IPageCache.class);
        pageCache.put("preWorkId", preWorksInfo.getString("id"));
    }

    private void addPreWorkExp(String keyName, Long candidateId) {
        this.showNewPage(candidateId);
    }

    /**
     * Only a Yes on the delete confirmation deletes; other results leave the record untouched and
     * release the delete lock.
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String actionId = messageBoxClosedEvent.getCallBackId();
        MessageBoxResult resultValue = messageBoxClosedEvent.getResult();
        // Yes path: delete the record and, only when the service reports success, remove its
        // attachments of the configured type; on failure the service's message is shown.
        if (HRStringUtils.equals(actionId, DONOTHING_DELETE) && MessageBoxResult.Yes == resultValue) {
            IPageCache pageCache = getView().getService(IPageCache.class);
            String preWorkId = pageCache.get("preWorkId");
            // The finally block releases the delete lock whether deletion succeeds, fails or
            // throws.
            try {
                Map<String, Object> result = IHomToHcfAppService.getInstance().deleteById(Long.valueOf(preWorkId), "hcf_canprework");
                Boolean success = (Boolean) result.get("success");
                if (success) {
                    List<DynamicObject> list = IHomToHcfAppService.getInstance().queryAttach(Long.valueOf(preWorkId),
                            IUploadConfigDomainService.getInstance().getAttachmentType(ATTACH_TYPE));
                    if (!CollectionUtils.isEmpty(list)) {
                        delAllAttachment(preWorkId, list);
                    }
                    getView().showSuccessNotification(ResManager.loadKDString("删除成功！",
                            "LanguageSkillViewPlugin_1", "hr-hom-formplugin", new Object[0]));
                    getView().updateView();
                } else {
                    getView().showErrorNotification((String) result.get("message"));
                }
            } finally {
                IOnbrdCommonAppService.getInstance().releaseLockByHCF(Long.valueOf(preWorkId), "hcf_canprework", "delete");
            }
        } else if (HRStringUtils.equals(actionId, DONOTHING_DELETE)) {
            IPageCache pageCache = getView().getService(IPageCache.class);
            IOnbrdCommonAppService.getInstance().releaseLockByHCF(Long.valueOf(pageCache.get("preWorkId")), "hcf_canprework", "delete");
        }
    }

    private void editPreWorkExp(String keyName, Long candidateId, DynamicObject preWorksInfo) {
        this.showUpdatePage(candidateId, preWorksInfo, OperationStatus.EDIT);
    }

    /**
     * Each attachment row supplies its bill type and number, and the record id names the owner to
     * the file service.
     */
    private void delAllAttachment(String preWorkId, List<DynamicObject> list) {
        for (DynamicObject dyo : list) {
            //使用文件服务删除
            AttachmentServiceHelper.remove(dyo.getString("fbilltype"), preWorkId, dyo.get("fnumber"));
        }
    }

    /**
     * 新页面
     */
    private void showNewPage(Long personId) {
        // Opens the edit form in ADDNEW status; no existence check or lock is taken because there
        // is no record yet.
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setStatus(OperationStatus.ADDNEW);
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setFormId("hom_previousworkexp_edit");
        formShowParameter.setCloseCallBack(new CloseCallBack(this, "hom_previousworkexp_edit"));
        formShowParameter.setCustomParam("candidateid", personId);
        formShowParameter.setCustomParam("onbrdid", getView().getFormShowParameter().getCustomParam("id"));

        formShowParameter.setCaption(ResManager.loadKDString("前工作经历", "PreWorkExpEdit_0",
                "hr-hom-formplugin", new Object[0]));
        this.getView().showForm(formShowParameter);
    }

    /**
     * 修改页面
     */
    private void showUpdatePage(Long candidateId, DynamicObject preWorkInfo, OperationStatus status) {
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setStatus(status);
        // Status is set first so that a failed lock below can downgrade it; a missing record shows
        // a tip and opens nothing.
        if (!this.checkDataIsExistById(preWorkInfo.getLong("id"), candidateId)) {
            String errMsg = ResManager.loadKDString("该条前工作经历不存在或已被删除，请刷新页面。", "PreWorkExpEdit_5", "hr-hom-formplugin", new Object[0]);
            getView().showTipNotification(errMsg);
            return;
        }
        if (HRStringUtils.equals(OperationStatus.EDIT.name(), status.name())) {
            // If the modify lock cannot be taken, the form still opens, but in VIEW status: an
            // EDIT request becomes a read-only form.
            if (!this.getRequireLock(preWorkInfo.getLong("id"), "modify")) {
                formShowParameter.setStatus(OperationStatus.VIEW);
            }

        }
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setFormId("hom_previousworkexp_edit");
        formShowParameter.setCloseCallBack(new CloseCallBack(this, "hom_previousworkexp_edit"));
        // Row values travel as custom params, and onbrdid carries this page's own "id" param.
        formShowParameter.setCustomParam("id", preWorkInfo.get("id"));
        formShowParameter.setCustomParam("candidateid", candidateId);
        formShowParameter.setCustomParam(KEY_UNITNAME, preWorkInfo.get(KEY_UNITNAME));
        formShowParameter.setCustomParam(KEY_POSITION, preWorkInfo.get(KEY_POSITION));
        formShowParameter.setCustomParam(KEY_STARTDATE, preWorkInfo.get(KEY_STARTDATE));
        formShowParameter.setCustomParam(KEY_ENDDATE, preWorkInfo.get(KEY_ENDDATE));
        formShowParameter.setCustomParam("onbrdid", getView().getFormShowParameter().getCustomParam("id"));

        formShowParameter.setCaption(ResManager.loadKDString("前工作经历", "PreWorkExpEdit_0",
                "hr-hom-formplugin", new Object[0]));
        this.getView().showForm(formShowParameter);
    }

    private boolean getRequireLock(Long id, String opKey) {
        return IOnbrdCommonAppService.getInstance().tryRequireLockByHCF(getView(), id, "hcf_canprework", opKey);
    }

    /**
     * 判断当前数据还在否
     */
    private boolean checkDataIsExistById(Long id, Long candidateId) {
        // A record counts as existing when the service returns a non-empty result for this id and
        // candidate in hcf_canprework.
        DynamicObjectCollection coll = IHomToHcfAppService.getInstance().getHisMultiRowEntityById(id, candidateId, "hcf_canprework");
        return !CollectionUtils.isEmpty(coll);
    }

    private void refreshEntryEntity() {
        Long onbrdId = HRJSONUtils.getLongValOfCustomParam(getView().getFormShowParameter().getCustomParam("id"));
        Long candidateId = HRJSONUtils.getLongValOfCustomParam(getView().getFormShowParameter().getCustomParam("candidateid"));
        DynamicObjectCollection preWorksInfos = IHomToHcfAppService.getInstance().getHisMultiRowEntity(candidateId, "hcf_canprework");
        // With no records, the empty-state page is loaded and the grid, its columns and the add
        // button are left unchanged.
        if (CollectionUtils.isEmpty(preWorksInfos)) {
            new OnbrdNullPageServiceImpl().loadOnbrdNullPage(getView());
            return;
        }
        getView().setVisible(Boolean.TRUE, new String[]{"flexpanelap1"});
        getView().setVisible(Boolean.FALSE, new String[]{"onbrdnullpage"});
        EntryGrid entryGrid = getView().getControl(KEY_ENTRYENTITY);
        // 已入职或已解除时隐藏新增按钮和operationcolumnap1
        boolean isEnrolled = this.generateViewForEnrollStatus(onbrdId, getView(), BTN_ADD, "operationcolumnap1");
        if (isEnrolled) {
            entryGrid.setColumnProperty("operationcolumnap", "visible", true);
        } else {
            entryGrid.setColumnProperty("operationcolumnap1", "visible", true);
            entryGrid.setColumnProperty("operationcolumnap", "visible", false);
        }

        IDataModel dataModel = this.getModel();
        // Batch row creation needs AbstractFormDataModel; any other model type leaves the grid
        // unfilled.
        if (!(dataModel instanceof AbstractFormDataModel)) {
            return;
        }
        // 前工作经历列表按照结束时间从最新到最早排序，无结束时间的排在最后
        List<DynamicObject> preWorksList = preWorksInfos.stream().sorted(new Comparator<DynamicObject>() {
            @Override
            public int compare(DynamicObject o1, DynamicObject o2) {
                Date enddate1 = o1.getDate(KEY_ENDDATE);
                Date enddate2 = o2.getDate(KEY_ENDDATE);
                // Trace: end dates A later than B plus one empty date sort to A, B, empty; two
                // empty dates compare equal and keep their order because sorting an ordered stream
                // is stable.
                if (enddate1 == null && enddate2 == null) {
                    return 0;
                }
                if (enddate1 == null) {
                    return 1;
                }
                if (enddate2 == null) {
                    return -1;
                }
                // The arguments are reversed to give descending order.
                return enddate2.compareTo(enddate1);
            }
        }).collect(Collectors.toList());
        AbstractFormDataModel model = (AbstractFormDataModel) dataModel;
        // Existing rows are cleared so that a reload does not duplicate them; beginInit and
        // endInit bracket the batch insert.
        model.deleteEntryData(KEY_ENTRYENTITY);
        model.beginInit();

        TableValueSetter vs = this.getTableValue(preWorksList);
        model.batchCreateNewEntryRow(KEY_ENTRYENTITY, vs);
        model.endInit();
        getView().updateView(KEY_ENTRYENTITY);
    }

    /**
     * Returns true only when the bill is found and its enrollstatus matches HAS_ONBRD or BREAK_UP,
     * and hides the given controls in that case; a missing bill or any other status returns false
     * and changes nothing.
     */
    public static boolean generateViewForEnrollStatus(Long onbrdId, IFormView view, String... btnStrs) {
        DynamicObject onbrdInfo = IOnbrdBillDomainService.getInstance().findOnbrdBillById("checkinstatus,enrollstatus,org.number,preenrollstatus,org", onbrdId);
        if (!HRObjectUtils.isEmpty(onbrdInfo)) {
            String  enrollStatus = onbrdInfo.getString("enrollstatus");
            if (HRStringUtils.equals(OnbrdStatusEnum.HAS_ONBRD.toString(),enrollStatus) || HRStringUtils.equals(OnbrdStatusEnum.BREAK_UP.toString(),enrollStatus)) {
                view.setVisible(Boolean.FALSE, btnStrs);
                return true;
            }
        }
        return false;
    }

    private TableValueSetter getTableValue(List<DynamicObject> preWorksInfos) {
        // Values are keyed by field name and row index, so the rows follow the sorted order of the
        // list.
        TableValueSetter vs = new TableValueSetter(new String[0]);
        int indexRow = 0;
        for (DynamicObject preWorksInfo : preWorksInfos) {
            Long id = preWorksInfo.getLong("id");
            // Attachments are queried once per record; a record without any gets no "name" value.
            List<DynamicObject> list = IHomToHcfAppService.getInstance().queryAttach(id,
                    IUploadConfigDomainService.getInstance().getAttachmentType(ATTACH_TYPE));
            if (!CollectionUtils.isEmpty(list)) {
                StringBuilder name = new StringBuilder();
                // Attachment names are joined with a comma separator into one display string.
                list.forEach(item -> name.append(item.getString("fattachmentname")).append(" , "));
                String nameStr = name.length() > 0 ? name.substring(0, name.length() - 2) : "";
                vs.set("name", nameStr, indexRow);
            }
            vs.set("id", id, indexRow);
            // Null or empty text fields become empty strings; dates are copied as they are and may
            // be null.
            vs.set(KEY_UNITNAME, HRStringUtils.isEmpty(preWorksInfo.getString(KEY_UNITNAME)) ? ""
                    : preWorksInfo.getString(KEY_UNITNAME), indexRow);
            vs.set(KEY_POSITION, HRStringUtils.isEmpty(preWorksInfo.getString(KEY_POSITION)) ? ""
                    : preWorksInfo.getString(KEY_POSITION), indexRow);
            vs.set(KEY_STARTDATE, preWorksInfo.get(KEY_STARTDATE), indexRow);
            vs.set(KEY_ENDDATE, preWorksInfo.get(KEY_ENDDATE), indexRow);
            vs.set(KEY_QUITREASON, HRStringUtils.isEmpty(preWorksInfo.getString(KEY_QUITREASON)) ? ""
                    : preWorksInfo.getString(KEY_QUITREASON), indexRow);

            // An extension implementing IPreviousWorkExpService gets the row after the standard
            // values are set and may change or add values for it.
            HRPluginProxy<IPreviousWorkExpService> hrPluginProxy = HRPlugInProxyFactory.create(null,
                    IPreviousWorkExpService.class, IPreviousWorkExpService.class.getName(), null);
            // A copy of the counter is taken because the lambda can only capture effectively final
            // locals.
            int finalIndexRow = indexRow;
            hrPluginProxy.callReplace(service -> {
                service.setTableValue(vs, finalIndexRow, preWorksInfo);
                return null;
            });
            indexRow++;
        }
        return vs;
    }
}
