/*
 * Lists a candidate's patent and invention records in an entry grid on an onboarding page, and
 * routes the grid's add, edit, view and delete operations. afterCreateNewData fills the grid from
 * history rows fetched by candidate id, newest creation time first. It also shows either the view
 * or the edit column, depending on the bill's enrollment status. beforeDoOperation reads the
 * grid's current row and dispatches on the operation key, cancelling add, edit and delete once the
 * candidate is enrolled. Edit and delete take an HCF lock on the record first. Delete parks the
 * record id in the page cache, asks for confirmation, and confirmCallBack then deletes the record
 * and its attachments and releases the lock on either answer.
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
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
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
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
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
import kd.hr.hom.common.enums.AttachmentTypeEnum;
import kd.hr.hom.common.enums.OnbrdStatusEnum;
import kd.sdk.hr.hom.business.personinfo.IRsmpatinvService;

/**
 * 专利发明
 */
public class RsmpatinvViewPlugin extends HRDynamicFormBasePlugin {

    /**
     * Passed with the onboarding id to generateViewForEnrollStatus in afterCreateNewData, which
     * adjusts this control's state by enrollment status.
     */
    private static final String BTN_ADD = "btn_add";

    // 编辑/查看列字段标识
    private static final String OPCOLUMNAP_EDIT = "opcolumnapedit";
    /**
     * Exactly one of these two columns is visible: refreshEntryEntity shows the view column and
     * hides the edit column when enrolled, and does the reverse otherwise.
     */
    private static final String OPCOLUMNAP_VIEW = "opcolumnapview";

    /**
     * Operation keys matched in beforeDoOperation; add, edit and delete are cancelled for an
     * enrolled bill, while view is never blocked by that check.
     */
    private static final String OPKEY_ADD = "donothing_add";
    private static final String OPKEY_EDIT = "donothing_edit";
    private static final String OPKEY_DELETE = "donothing_delete";
    private static final String OPKEY_VIEW = "donothing_view";
    private static final String KEY_ENTRYENTITY = "entryentity";
    private static final Log logger = LogFactory.getLog(RsmpatinvViewPlugin.class);


    /**
     * Builds the grid first, then hands the onboarding id from the "id" custom parameter to the
     * domain service together with the add button.
     */
    @Override
    public void afterCreateNewData(EventObject eventObject) {
        this.refreshEntryEntity();
        Long onbrdId = HRJSONUtils
            .getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("id"));
        IOnbrdBillDomainService.getInstance().generateViewForEnrollStatus(onbrdId, this.getView(),
            new String[]{BTN_ADD});
    }

    /**
     * Reloads every grid row from the candidate's "hcf_rsmpatinv" history records, replacing what
     * the grid held before. Data is looked up by the "candidateid" parameter, while "id" (the
     * onboarding bill) only decides which operation column shows.
     */
    private void refreshEntryEntity() {
        Long onbrdId = HRJSONUtils
            .getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("id"));
        Long candidateId = HRJSONUtils.getLongValOfCustomParam(
            this.getView().getFormShowParameter().getCustomParam("candidateid"));
        DynamicObjectCollection rsmpatinvInfos = IHomToHcfAppService.getInstance().getHisMultiRowEntity(candidateId, "hcf_rsmpatinv");
        // With no records, the null page is loaded and the method stops, so the model and column
        // visibility are left as they were.
        if (CollectionUtils.isEmpty(rsmpatinvInfos)) {
            //无数据则加载空页面
            new OnbrdNullPageServiceImpl().loadOnbrdNullPage(this.getView());
            return;
        }
        // Records exist, so the grid's panel is shown and the empty-state panel hidden.
        this.getView().setVisible(Boolean.TRUE, new String[]{"flexpanelap1"});
        this.getView().setVisible(Boolean.FALSE, new String[]{"onbrdnullpage"});
        // isEnrolled returns Boolean.TRUE or Boolean.FALSE and never null, so negating it two
        // lines below cannot fail on unboxing.
        Boolean isEnrolled = this.isEnrolled(onbrdId);
        EntryGrid entryGrid = this.getView().getControl(KEY_ENTRYENTITY);
        entryGrid.setColumnProperty(OPCOLUMNAP_VIEW, "visible", isEnrolled);
        entryGrid.setColumnProperty(OPCOLUMNAP_EDIT, "visible", !isEnrolled);

        IDataModel dataModel = this.getModel();
        // deleteEntryData, beginInit and batchCreateNewEntryRow exist only on
        // AbstractFormDataModel. With any other model the columns are already switched but the
        // rows stay as they were.
        if (!(dataModel instanceof AbstractFormDataModel)) {
            return;
        }
        //降序
        List<DynamicObject> rsmpatinvsList = rsmpatinvInfos.stream()
            .sorted(Comparator.comparing(dyo -> dyo.getDate("createtime"), Comparator.reverseOrder()))
            .collect(Collectors.toList());
        AbstractFormDataModel model = (AbstractFormDataModel)dataModel;
        // Old rows are cleared first, otherwise each refresh would append duplicates. The batch
        // insert is wrapped in beginInit/endInit so the rows are loaded as initialization rather
        // than as user edits.
        model.deleteEntryData(KEY_ENTRYENTITY);
        model.beginInit();
        TableValueSetter vs = this.getTableValue(rsmpatinvsList);
        model.batchCreateNewEntryRow(KEY_ENTRYENTITY, vs);
        model.endInit();
        //刷新视图
        getView().updateView(KEY_ENTRYENTITY);
    }

    /**
     * Loads only the "enrollstatus" field of the onboarding bill. Returns TRUE when the status is
     * HAS_ONBRD or BREAK_UP, and FALSE when the bill is missing or has any other status.
     */
    private Boolean isEnrolled(Long onbrdId) {
        DynamicObject onbrdBillInfo = IOnbrdBillDomainService.getInstance().findOnbrdBillById("enrollstatus", onbrdId);
        if (!HRObjectUtils.isEmpty(onbrdBillInfo)) {
            String enrollStatus = onbrdBillInfo.getString("enrollstatus");
            if (HRStringUtils.equals(OnbrdStatusEnum.HAS_ONBRD.toString(), enrollStatus)
                    || HRStringUtils.equals(OnbrdStatusEnum.BREAK_UP.toString(), enrollStatus)) {
                return Boolean.TRUE;
            }
        }
        return Boolean.FALSE;
    }

    /**
     * Builds one value-setter row per record, in list order, so row indexes follow the sort above.
     * Empty text, date and reference values are written as "" instead of null, and reference
     * fields (category, country, status) are written as their id.
     */
    private TableValueSetter getTableValue(List<DynamicObject> rsmpatinvsList) {
        TableValueSetter vs = new TableValueSetter();
        int indexRow = 0;

        for (DynamicObject rsmpatinvInfo : rsmpatinvsList) {

            Long id = rsmpatinvInfo.getLong("id");
            vs.set("id", id, indexRow);

            ILocaleString patentName = rsmpatinvInfo.getLocaleString("patentname");
            vs.set("patentname", ObjectUtils.isEmpty(patentName) ? "" : patentName, indexRow);

            DynamicObject patentCategory = rsmpatinvInfo.getDynamicObject("patentcategoryid");
            vs.set("patentcategoryid", HRObjectUtils.isEmpty(patentCategory) ? "" : patentCategory.getLong("id"), indexRow);

            ILocaleString inventor = rsmpatinvInfo.getLocaleString("inventor");
            vs.set("inventor", ObjectUtils.isEmpty(inventor) ? "" : inventor, indexRow);

            Date applicationDate = rsmpatinvInfo.getDate("applicationdate");
            vs.set("applicationdate", HRObjectUtils.isEmpty(applicationDate) ? "" : applicationDate, indexRow);

            Date ptstartDate = rsmpatinvInfo.getDate("ptstartdate");
            Date ptendingDate = rsmpatinvInfo.getDate("ptendingdate");
            vs.set("ptstartdate", HRObjectUtils.isEmpty(ptstartDate) ? "" : ptstartDate, indexRow);
            vs.set("ptendingdate", HRObjectUtils.isEmpty(ptendingDate) ? "" : ptendingDate, indexRow);

            DynamicObject country = rsmpatinvInfo.getDynamicObject("countryid");
            vs.set("countryid", HRObjectUtils.isEmpty(country) ? "" : country.getLong("id"), indexRow);

            DynamicObject patentStatus = rsmpatinvInfo.getDynamicObject("patentstatusid");
            vs.set("patentstatusid", HRObjectUtils.isEmpty(patentStatus) ? "" : patentStatus.getLong("id"), indexRow);

            String patentUrl = rsmpatinvInfo.getString("patenturl");
            vs.set("patenturl", HRObjectUtils.isEmpty(patentUrl) ? "" : patentUrl, indexRow);

            String patentDesc = rsmpatinvInfo.getString("patentdesc");
            vs.set("patentdesc", ObjectUtils.isEmpty(patentDesc) ? "" : patentDesc, indexRow);

            // A proxy is created for every row; callReplace lets any registered IRsmpatinvService
            // extension add or overwrite values in this same row of vs. finalIndexRow copies the
            // counter because the lambda can only capture an effectively final variable.
            HRPluginProxy<IRsmpatinvService> hrPluginProxy = HRPlugInProxyFactory.create(null, IRsmpatinvService.class,
                    "kd.sdk.hr.hom.business.personinfo.IRsmpatinvService", null);
            int finalIndexRow = indexRow;
            hrPluginProxy.callReplace((service) -> {
                service.setTableValue(vs, finalIndexRow, rsmpatinvInfo);
                return null;
            });
            // Incremented only after the extension call, so the extension and the fields above
            // share the same row index.
            indexRow++;
        }
        return vs;
    }

    /**
     * Reads the grid's current row before looking at the operation key; only edit, delete and view
     * pass that row on. Add works from the candidate id alone.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        Long candidateId = HRJSONUtils.getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("candidateid"));
        int entryCurrentRowIndex = this.getModel().getEntryCurrentRowIndex(KEY_ENTRYENTITY);
        DynamicObject rsmpatinvInfo = this.getModel().getEntryRowEntity(KEY_ENTRYENTITY, entryCurrentRowIndex);
        FormOperate operation=(FormOperate)args.getSource();
        String opKey = operation.getOperateKey();

        // 执行添加、编辑、删除操作时，已入职则取消操作
        if (opKey.equals(OPKEY_ADD) || opKey.equals(OPKEY_EDIT) || opKey.equals(OPKEY_DELETE)) {
            Long onbrdId = HRJSONUtils
                    .getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("id").toString());
            // isEnrolledWithTip shows its own message when enrolled; cancelling here stops the
            // operation before any page or dialog opens.
            if (IOnbrdCommonAppService.getInstance().isEnrolledWithTip(this.getView(), onbrdId)) {
                args.setCancel(true);
                return;
            }
        }

        switch (opKey) {
            case OPKEY_ADD:
                this.addRsmpatinv(candidateId);
                break;
            case OPKEY_EDIT:
                // An edit request without this permission falls back to opening the same record
                // read-only.
                String appId = this.getView().getFormShowParameter().getAppId();
                boolean hasEditPermission = IOnbrdCommonAppService.getInstance()
                        .checkPermission("hom_rsmpatinv_view", "4715a0df000000ac", appId);
                if (hasEditPermission) {
                    this.editRsmpatinv(candidateId, rsmpatinvInfo);
                } else {
                    this.viewRsmpatinv(candidateId, rsmpatinvInfo);
                }
                break;
            case OPKEY_DELETE:
                this.deleteRsmpatinv(rsmpatinvInfo);
                break;
            case OPKEY_VIEW:
                this.viewRsmpatinv(candidateId, rsmpatinvInfo);
                break;
            default:
                break;
        }
    }

    private void addRsmpatinv(Long candidateId) {
        this.showNewPage(candidateId);
    }

    /**
     * 编辑专利发明信息
     */
    private void editRsmpatinv(Long candidateId, DynamicObject rsmpatinvInfo) {
        // If the "modify" lock cannot be taken, the record is still opened, but read-only instead
        // of for editing.
        if (!IOnbrdCommonAppService.getInstance().tryRequireLockByHCF(this.getView(),
                rsmpatinvInfo.getLong("id"), "hcf_rsmpatinv", "modify")) {
            this.viewRsmpatinv(candidateId, rsmpatinvInfo);
            return;
        }
        this.showEditPage(candidateId, rsmpatinvInfo, OperationStatus.EDIT);
    }

    /**
     * 查看专利发明信息
     */
    private void viewRsmpatinv(Long candidateId, DynamicObject rsmpatinvInfo) {
        this.showEditPage(candidateId, rsmpatinvInfo, OperationStatus.VIEW);
    }

    /**
     * 删除专利发明信息
     */
    private void deleteRsmpatinv(DynamicObject rsmpatinvInfo) {
        // Without the "delete" lock nothing happens here. The lock acquired here is released later
        // in confirmCallBack, or at once when the record is gone.
        if (!IOnbrdCommonAppService.getInstance().tryRequireLockByHCF(this.getView(),
                rsmpatinvInfo.getLong("id"), "hcf_rsmpatinv", "delete")) {
            return;
        }
        // The record is re-read before confirming, so a row deleted elsewhere since the grid was
        // loaded is reported instead of confirmed.
        String rsmpatinvInfoId = rsmpatinvInfo.getString("id");
        try {
            IHomToHcfAppService.getInstance().getById(Long.valueOf(rsmpatinvInfoId), "hcf_rsmpatinv");
        } catch (KDException ex) {
            // getById signals a missing record with KDException; the lock must be dropped here
            // because no confirm dialog, and so no callback, will follow.
            String errMsg = ResManager.loadKDString("该信息不存在或已被删除，请刷新页面。", "RsmpatinvViewPlugin_2", "hr-hom-formplugin", new Object[0]);
            this.getView().showErrorNotification(errMsg);
            IOnbrdCommonAppService.getInstance().releaseLockByHCF(rsmpatinvInfo.getLong("id"), "hcf_rsmpatinv", "delete");
            return;
        }
        // The callback id OPKEY_DELETE is what confirmCallBack matches on. The record id is put in
        // the page cache because the callback event carries only the id and the answer, not the
        // row.
        getView().showConfirm(ResManager.loadKDString("确认删除当前记录？", "PreWorkExpViewPlugin_0", "hr-hom-formplugin", new Object[0]),
                MessageBoxOptions.OKCancel, new ConfirmCallBackListener(OPKEY_DELETE, this));
        IPageCache pageCache = this.getView().getService(IPageCache.class);
        pageCache.put("rsmpId", rsmpatinvInfo.getString("id"));
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        // Only callbacks with the OPKEY_DELETE id are handled; any other callback id falls through
        // both branches untouched.
        String actionId = messageBoxClosedEvent.getCallBackId();
        MessageBoxResult resultValue = messageBoxClosedEvent.getResult();
        if (HRStringUtils.equals(actionId, OPKEY_DELETE) && MessageBoxResult.Yes == resultValue) {
            IPageCache pageCache = this.getView().getService(IPageCache.class);
            String rsmpId = pageCache.get("rsmpId");
            try {
                // The result map is read for "success" and, on failure, for "message", which
                // becomes the error notification.
                Map<String, Object> result = IHomToHcfAppService.getInstance().deleteByIdNoHis(Long.valueOf(rsmpId), "hcf_rsmpatinv");
                Boolean success = (Boolean)result.get("success");
                if (success) {
                    // Attachments are looked up by record id and by the attachment type resolved
                    // from the RSMPATINV enum id, and removed only after the record delete reports
                    // success.
                    List<DynamicObject> attachmentList = IHomToHcfAppService.getInstance().queryAttach(Long.valueOf(rsmpId),
                            IUploadConfigDomainService.getInstance().getAttachmentType(Long.valueOf(AttachmentTypeEnum.RSMPATINV.getId())));
                    if (!CollectionUtils.isEmpty(attachmentList)){
                        this.delAllAttachment(rsmpId, attachmentList);
                    }
                    getView().showSuccessNotification(ResManager.loadKDString("删除成功！", "RsmpatinvViewPlugin_1", "hr-hom-formplugin", new Object[0]));
                    // Runs the form's refresh operation so the grid drops the deleted row.
                    getView().invokeOperation("refresh");
                } else {
                    getView().showErrorNotification((String)result.get("message"));
                }
            } finally {
                // The "delete" lock taken in deleteRsmpatinv is released here whether deletion
                // succeeds, reports failure or throws. Any other answer releases it below.
                IOnbrdCommonAppService.getInstance().releaseLockByHCF(Long.valueOf(rsmpId), "hcf_rsmpatinv", "delete");
            }
        } else if (HRStringUtils.equals(actionId, OPKEY_DELETE)) {
            // Cancelling or closing the dialog still frees the lock, using the id cached when the
            // dialog was shown.
            IPageCache pageCache = this.getView().getService(IPageCache.class);
            IOnbrdCommonAppService.getInstance().releaseLockByHCF(Long.valueOf(pageCache.get("rsmpId")), "hcf_rsmpatinv", "delete");
        }
    }

    /**
     * 显示新增的页面
     */
    private void showNewPage(Long candidateId) {
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setStatus(OperationStatus.ADDNEW);
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setFormId("hom_rsmpatinv_edit");
        formShowParameter.setCloseCallBack(new CloseCallBack(this, "hom_rsmpatinv_edit"));
        formShowParameter.setCustomParam("candidateid", candidateId);
        formShowParameter.setCustomParam("onbrdid", this.getView().getFormShowParameter().getCustomParam("id"));
        formShowParameter.setCaption(ResManager.loadKDString("专利发明", "RsmpatinvViewPlugin_0", "hr-hom-formplugin", new Object[0]));
        this.getView().showForm(formShowParameter);
    }

    /**
     * 显示修改的页面
     */
    private void showEditPage(Long candidateId, DynamicObject rsmpatinvInfo, OperationStatus status) {
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setStatus(status);
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setFormId("hom_rsmpatinv_edit");
        formShowParameter.setCloseCallBack(new CloseCallBack(this, "hom_rsmpatinv_edit"));
        formShowParameter.setCustomParam("id", rsmpatinvInfo.get("id"));
        formShowParameter.setCustomParam("candidateid", candidateId);
        formShowParameter.setCustomParam("onbrdid", this.getView().getFormShowParameter().getCustomParam("id"));
        formShowParameter.setCaption(ResManager.loadKDString("专利发明", "RsmpatinvViewPlugin_0", "hr-hom-formplugin", new Object[0]));
        this.getView().showForm(formShowParameter);
    }

    /**
     * 删除该专利发明信息下所有的附件
     */
    private void delAllAttachment(String rsmpatinvInfoId, List<DynamicObject> attachmentList) {
        for (DynamicObject dyo : attachmentList) {
            AttachmentServiceHelper.remove(dyo.getString("fbilltype"), rsmpatinvInfoId, dyo.get("fnumber"));
        }
    }
}
