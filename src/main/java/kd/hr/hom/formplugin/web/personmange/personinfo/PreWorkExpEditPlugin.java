/*
 * Backs the edit form for one of a candidate's previous work-experience rows: it loads the row and
 * its attachments when the form opens, keeps start and end date pickers bounded by each other, and
 * can fill the fields by OCR from an uploaded resignation certificate. Before save it rejects a
 * start date later than the end date, a duplicate row and candidates already enrolled. After a
 * successful save it writes the row and attachments to the "hcf_canprework" entity, sets the
 * "isalreadyclose" page-cache flag and closes the view. That flag lets beforeClosed skip the
 * unsaved-changes prompt and release the "modify" lock instead.
 */
package kd.hr.hom.formplugin.web.personmange.personinfo;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.events.AttachmentDownloadListener;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.DateEdit;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.application.cvp.IHomToCvpAppService;
import kd.hr.hom.business.application.hcf.IHomToHcfAppService;
import kd.hr.hom.business.application.impl.extension.PersonInfoExService;
import kd.hr.hom.business.application.onbrd.IAttachmentAppService;
import kd.hr.hom.business.application.onbrd.IOnbrdCommonAppService;
import kd.hr.hom.business.domain.service.base.IUploadConfigDomainService;
import kd.hr.hom.common.entity.ocr.AlgoResultData;
import kd.hr.hom.common.entity.ocr.OcrWorkExpResult;
import kd.hr.hom.common.util.DateUtils;
import kd.hr.hom.common.util.PutValueToModelUtils;
import kd.hr.hom.formplugin.web.base.HomDataBaseEdit;
import kd.sdk.hr.hom.business.personinfo.IPreviousWorkExpService;

/**
 * 员工前工作经历表单插件
 */
public class PreWorkExpEditPlugin extends HomDataBaseEdit implements UploadListener, AttachmentDownloadListener {
    /**
     * Comma-separated field list used both to load the row and to copy its values into the model.
     * It is not final: afterCreateNewData appends extension fields to it, and any string returned
     * by the extension proxy replaces it whole.
     */
    private String PREWORKEXP_PROPERTIES = "unitname,position,startdate,enddate,exitdate,quitreason";

    /**按钮-保存*/
    private static final String BTN_SAVE="btnsave";
    /**单位*/
    public static final String KEY_UNITNAME = "unitname";
    /**职位*/
    public static final String KEY_POSITION = "position";
    /**起始日期*/
    public static final String KEY_STARTDATE = "startdate";
    /**结束日期*/
    public static final String KEY_ENDDATE = "enddate";
    /**离职原因*/
    public static final String KEY_QUITREASON = "quitreason";

    /**
     * Attachment type id passed to the upload-config lookup when loading attachments and to
     * saveAttachmentToHcf when saving them, so both directions use the same type.
     */
    private static final long ATTACH_TYPE = 1056338445011753984L;

    private static final String ATTACHMENTPANELAP = "attachmentpanelap";
    private static final Log LOGGER = LogFactory.getLog(PreWorkExpEditPlugin.class);

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        // 添加监听
        this.addClickListeners(new String[]{BTN_SAVE});
        // 附件监听
        AttachmentPanel attachmentPanel = this.getView().getControl(ATTACHMENTPANELAP);
        // Only the upload listener is registered here, and it receives both afterUpload and remove
        // callbacks.
        attachmentPanel.addUploadListener(this);
    }

    @Override
    public void afterBindData(EventObject event) {
        super.afterBindData(event);
        // 清除临时附件缓存
        IPageCache cache = this.getView().getService(IPageCache.class);
        // Drops this page's temporary attachment entry, keyed by page id, so each binding starts
        // without cached uploads.
        cache.remove("TampAttCache"+getView().getPageId());

        // 结束日期只能选开始日期之后的
        setEndDateRange(getModel().getDataEntity().getDate(KEY_STARTDATE));
        // 开始日期只能选结束日期之前的
        setStartDateRange(getModel().getDataEntity().getDate(KEY_ENDDATE));
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        String isAlreadyClose = getPageCache().get("isalreadyclose");
        // The flag is only set by afterDoOperation after a successful save. Without it, any
        // changed data cancels the close and hands over to clickCancelChanged.
        if (this.getModel().getDataChanged() && HRStringUtils.isEmpty(isAlreadyClose)) {
            e.setCancel(true);
            clickCancelChanged("cancel");
        } else {
            OperationStatus status = this.getView().getFormShowParameter().getStatus();
            // View mode never took the modify lock, so there is nothing to release.
            if (HRStringUtils.equalsIgnoreCase(status.name(), "VIEW")) {
                return;
            }

            Long id = HRJSONUtils.getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("id"));
            // Releases the HCF "modify" lock on this row's id; this runs on each close that passes
            // the change check outside view mode.
            IOnbrdCommonAppService.getInstance().releaseLockByHCF(id,"hcf_canprework","modify");
        }
    }

    /**
     * 附件删除时同步删除已保存的附件
     * @param evt UploadEvent
     */
    @Override
    public void remove(UploadEvent evt) {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        // Cast straight from the custom parameter; on a new row this id may be absent.
        Long preWorkId = (Long) formShowParameter.getCustomParam("id");
        Object[] urls = evt.getUrls();
        for (Object url : urls) {
            // Only map-shaped entries carry a "uid"; other entries are skipped.
            if (url instanceof LinkedHashMap) {
                AttachmentServiceHelper.remove("hcf_canprework",preWorkId, ((LinkedHashMap)url).get("uid"));
            }
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        this.checkDateValidate(args);
    }

    /**
     * 验证用户输入时间的合法性
     * @param args
     */
    private void checkDateValidate(BeforeDoOperationEventArgs args) {
        // check录入提示
        Long onbrdId = HRJSONUtils.getLongValOfCustomParam(getView().getFormShowParameter().getCustomParam("onbrdid"));
        // An already enrolled candidate blocks the operation before any field check runs; the
        // helper shows its own tip.
        if(IOnbrdCommonAppService.getInstance().isEnrolledWithTip(this.getView(), onbrdId)) {
            args.setCancel(true);
            return;
        }
        DynamicObject dyo = this.getModel().getDataEntity();
        Date startDate = dyo.getDate(KEY_STARTDATE);
        Date endDate = dyo.getDate(KEY_ENDDATE);
        String unitname = dyo.getString(KEY_UNITNAME);
        String position = dyo.getString(KEY_POSITION);
        String errMsg = "";
        // The two checks are independent, so a row failing both produces two error notifications
        // on the same cancelled operation.
        if (!checkValidDate(startDate, endDate)) {
            errMsg = ResManager.loadKDString("开始日期应早于或等于结束日期。", "PreWorkExpEdit_1", "hr-hom-formplugin",
                    new Object[0]);
            cancelDoOperation(errMsg, args);
        }
        if (validateSameJob(startDate, endDate, unitname, position)) {
            errMsg = ResManager.loadKDString("该条前工作经历数据已存在，请勿重复添加。", "PreWorkExpEdit_4", "hr-hom-formplugin",
                    new Object[0]);
            cancelDoOperation(errMsg, args);
        }
    }

    private boolean validateSameJob(Date startDate, Date endDate, String unitname, String position) {
        Long candidateId = HRJSONUtils
                .getLongValOfCustomParam(getView().getFormShowParameter().getCustomParam("candidateid"));
        // Dates are truncated to the day, so two rows whose timestamps differ only by time of day
        // count as the same job.
        QFilter filter = new QFilter(KEY_STARTDATE, "=", HRDateTimeUtils.truncateDate(startDate))
                .and(KEY_ENDDATE, "=", HRDateTimeUtils.truncateDate(endDate)).and(KEY_UNITNAME, "=", unitname)
                .and(KEY_POSITION, "=", position).and("id", "!=", getView().getFormShowParameter().getCustomParams().get("id"));
        DynamicObjectCollection entity = IHomToHcfAppService.getInstance().
                getHisMultiRowEntity(candidateId, "hcf_canprework", new QFilter[]{filter});

        // True means a duplicate exists, which makes checkDateValidate cancel the operation.
        return !CollectionUtils.isEmpty(entity);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        boolean success = afterDoOperationEventArgs.getOperationResult().isSuccess();
        // Only a successful "save" persists the data. Other operations, or a save rejected in
        // beforeDoOperation, leave the form open.
        if (success && "save".equals(afterDoOperationEventArgs.getOperateKey())) {
            this.updateOrSavePreworkInfo();
            // Set before close() so beforeClosed sees it and does not prompt about the changed
            // data.
            getPageCache().put("isalreadyclose","1");
            this.getView().close();
        }

    }

    @Override
    public void propertyChanged(PropertyChangedArgs evt) {
        String name = evt.getProperty().getName();
        // Only the first change in the set is read, which matches a single-field edit.
        ChangeData changeData = evt.getChangeSet()[0];
        Object newValue = changeData.getNewValue();
        // A new start date becomes the end picker's minimum, and a new end date becomes the start
        // picker's maximum, so the two pickers cannot cross.
        if (HRStringUtils.equals(name, KEY_STARTDATE)) {
            // 结束日期只能选开始日期之后的
            setEndDateRange((Date)newValue);
        }

        if (HRStringUtils.equals(name, KEY_ENDDATE)) {
            // 开始日期只能选结束日期之前的
            setStartDateRange((Date)newValue);
        }
    }

    /**
     * 结束日期只能选开始日期之后的
     * 
     * @param startDate 开始日期
     */
    private void setEndDateRange(Date startDate) {
        DateEdit endDateEdit = this.getView().getControl(KEY_ENDDATE);
        // With no start date the minimum falls back to the shared default rather than staying on a
        // stale earlier start date.
        if (HRObjectUtils.isEmpty(startDate)) {
            endDateEdit.setMinDate(DateUtils.getDateEditMinDate());
        }
        if (!HRObjectUtils.isEmpty(startDate)) {
            endDateEdit.setMinDate(startDate);
        }
    }

    /**
     * 开始日期只能选结束日期之前的
     * 
     * @param endDate 结束日期
     */
    private void setStartDateRange(Date endDate) {
        DateEdit startDateEdit = this.getView().getControl(KEY_STARTDATE);
        // With no end date the maximum falls back to the system maximum date, lifting the earlier
        // bound.
        if (HRObjectUtils.isEmpty(endDate)) {
            startDateEdit.setMaxDate(HRDateTimeUtils.getSysMaxDate());
        }
        if (!HRObjectUtils.isEmpty(endDate)) {
            startDateEdit.setMaxDate(endDate);
        }
    }

    /**
     * 判断起始日期不晚于结束日期
     * @param startDate FirstTime
     * @param endDate LastTime
     * @return 标识true/false
     */
    private boolean checkValidDate(Date startDate, Date endDate) {
        // A missing date on either side passes, because the check only compares two present dates.
        if (startDate != null && endDate != null) {
            // after() is strict, so equal dates pass. A start one day after the end returns false.
            if (startDate.after(endDate)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void afterCreateNewData(EventObject eventObject) {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        String status = formShowParameter.getStatus().name();
        // View mode hides save and locks the attachment panel, but values are still loaded below
        // for display.
        if (HRStringUtils.equals(status,"VIEW")) {
            getView().setVisible(Boolean.FALSE,new String[]{BTN_SAVE});
            getView().setEnable(Boolean.FALSE,new String[]{ATTACHMENTPANELAP});
        }

        Long candidateId = HRJSONUtils.getLongValOfCustomParam(formShowParameter.getCustomParam("candidateid"));
        // The candidate is written into the model so the save path can read it back into the
        // persisted row.
        getView().getModel().setValue("candidate",candidateId);
        Long preWorkId = formShowParameter.getCustomParam("id");
        // Only an existing row is loaded; a new row starts empty.
        if (!HRObjectUtils.isEmpty(preWorkId)) {
            Set<String> exFields = PersonInfoExService.getExFields(this.getView());
            if (!CollectionUtils.isEmpty(exFields)) {
                PREWORKEXP_PROPERTIES = PREWORKEXP_PROPERTIES + "," + String.join(",", exFields);
            }
            Map<String, String> entityFields = new HashMap<>(2);
            // 恢复候选人的前工作经历信息
            HRPluginProxy<IPreviousWorkExpService> hrPluginProxy = HRPlugInProxyFactory.create(null, IPreviousWorkExpService.class, "kd.sdk.hr.hom.business.personinfo.IPreviousWorkExpService", null);
            // Each string the extension returns overwrites the whole field list, so the last one
            // wins and the extension fields appended above are dropped.
            hrPluginProxy.callReplace(service -> service.getExtProperties()).forEach(fieldStr -> {
                PREWORKEXP_PROPERTIES = fieldStr;
            });
            entityFields.put("hcf_canprework", PREWORKEXP_PROPERTIES);
            // Fetches all of the candidate's previous-work rows, then scans them for the matching
            // id, because the call is keyed by candidate, not by row.
            Map<String, DynamicObjectCollection> map = IHomToHcfAppService.getInstance().getCandidate(candidateId, entityFields, 0L);
            DynamicObjectCollection workCollection = map.get("hcf_canprework");
            for (DynamicObject obj : workCollection) {
                // Compares a primitive long with a Long, so preWorkId is unboxed and the comparison
                // is by value.
                if (obj.getLong("id") == preWorkId) {
                    // Copies only the listed fields into the model, so fields absent from
                    // PREWORKEXP_PROPERTIES stay empty.
                    PutValueToModelUtils.putValueToModel(this.getView(), obj, PREWORKEXP_PROPERTIES.split(","));
                    break;
                }
            }

            // Attachments are looked up by the row id and the configured type, then shown in the
            // panel.
            List<DynamicObject> list = IHomToHcfAppService.getInstance().queryAttach(preWorkId, IUploadConfigDomainService.getInstance().getAttachmentType(ATTACH_TYPE));
            IAttachmentAppService.getInstance().bindAttachmentInfo(list, this.getView(), ATTACHMENTPANELAP);
        }

    }

    /**
     * 执行保存候选人信息数据
     */
    private void updateOrSavePreworkInfo() {
        DynamicObject preWorkDyo = null;
        Long id = HRJSONUtils.getLongValOfCustomParam(getView().getFormShowParameter().getCustomParam("id"));
        Long candidateId = HRJSONUtils.getLongValOfCustomParam(getView().getFormShowParameter().getCustomParam("candidateid"));
        // With an id, the current history row is fetched so its boid can be reused.
        if (!HRObjectUtils.isEmpty(id)) {
            DynamicObjectCollection coll = IHomToHcfAppService.getInstance().getHisMultiRowEntityById(id, candidateId, "hcf_canprework");
            if(!CollectionUtils.isEmpty(coll)) {
                preWorkDyo=coll.get(0);
            }
        } else {
            // preWorkDyo is still null on this branch, so a new row always gets a freshly
            // generated id.
            id = HRObjectUtils.isEmpty(preWorkDyo) ? ORM.create().genLongId("hcf_canprework") : 0L;
        }

        DynamicObject personBaseDy = new DynamicObject(MetadataServiceHelper.getDataEntityType("hcf_canprework"));
        if (preWorkDyo == null) {
            personBaseDy.set("boid",null);
        } else {
            // Existing rows keep their boid and get id 0 below, so the save is tied to the same
            // business object.
            personBaseDy.set("boid",preWorkDyo.getLong("boid"));
        }
        // A new row uses the generated id; an existing one uses 0, with identity carried by boid.
        personBaseDy.set("id", HRObjectUtils.isEmpty(preWorkDyo) ? id : 0L);
        personBaseDy.set("candidate", getView().getModel().getValue("candidate"));
        personBaseDy.set(KEY_UNITNAME, getView().getModel().getValue(KEY_UNITNAME));
        personBaseDy.set(KEY_POSITION, getView().getModel().getValue(KEY_POSITION));
        personBaseDy.set(KEY_STARTDATE, getView().getModel().getValue(KEY_STARTDATE));
        personBaseDy.set(KEY_ENDDATE, getView().getModel().getValue(KEY_ENDDATE));
        personBaseDy.set(KEY_QUITREASON, getView().getModel().getValue(KEY_QUITREASON));
        // Extension field values are copied onto the row before the extension proxy may rewrite
        // it.
        PersonInfoExService.setExFieldValue(this.getView(),personBaseDy);


        HRPluginProxy<IPreviousWorkExpService> hrPluginProxy = HRPlugInProxyFactory.create(null, IPreviousWorkExpService.class, "kd.sdk.hr.hom.business.personinfo.IPreviousWorkExpService", null);
        hrPluginProxy.callReplace(service -> {
            // The extension receives both the row to save and the form model and may adjust the
            // row in place.
            service.setDataModel(personBaseDy, getView().getModel());
            return null;
        });

        // 封装前工作经历
        DynamicObjectCollection collection = new DynamicObjectCollection();
        collection.add(personBaseDy);

        Map<String, DynamicObjectCollection> map = new HashMap<>(2);
        map.put("hcf_canprework", collection);
        List<Map<String, DynamicObjectCollection>> candidateList = new ArrayList<>(1);
        candidateList.add(map);
        // The row is wrapped as a one-candidate, one-entity map because the save service takes
        // batches of candidates.
        IHomToHcfAppService.getInstance().saveOrUpdateCandidates(candidateList);

        AttachmentPanel attachmentpanelap = this.getView().getControl(ATTACHMENTPANELAP);
        List<Map<String, Object>> attachmentData = attachmentpanelap.getAttachmentData();
        // Attachments are saved against the custom-param id or the newly generated id, not against
        // the row's saved id, which is 0 for existing rows.
        IAttachmentAppService.getInstance().saveAttachmentToHcf(attachmentData,id,ATTACH_TYPE);
    }

    /**
     * Shows the message and cancels the pending operation; callers may invoke it more than once.
     */
    private void cancelDoOperation(String errMsg, BeforeDoOperationEventArgs args) {
        this.getView().showErrorNotification(errMsg);
        args.setCancel(true);
    }

    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        // OCR文本识别开关
        if(!IHomToCvpAppService.getInstance().isEnableOcr()){
            getView().setVisible(false,"ocrtip");
        }
    }

    @Override
    public void afterUpload(UploadEvent evt) {
        if(!IHomToCvpAppService.getInstance().isEnableOcr()){
            return;
        }
        // The loading mask is shown once before the loop and hidden inside it after each
        // recognition result.
        getView().showLoading(ResManager.getLocaleString("OCR文本识别中，请稍候。","InfoGroupDynViewMobilePlugin_10","hr-hom-formplugin"));
        Object[] urls = evt.getUrls();
        for (Object uploadUrl : urls) {
            if (uploadUrl instanceof Map) {
                Map<String, Object> url = (Map<String, Object>)uploadUrl;
                // 图片地址
                String imageFullUrl = (String) url.get("url");
                // Each map entry's "url" is sent for recognition against the
                // resignation-certificate template for this entity.
                AlgoResultData algoResultData = IHomToCvpAppService.getInstance().distinguishOcrImage(
                        "hcf_canprework", "OPM-CertificateOfResignation", imageFullUrl);
                LOGGER.info("===resData.errorCode:{}===",algoResultData.getErrorCode());
                LOGGER.info("===resData.description:{}==",algoResultData.getDescription());

                Object data = algoResultData.getData();
                getView().hideLoading();
                // A non-zero error code shows the service description, or a generic retry message
                // when there is none.
                if (algoResultData.getErrorCode() != 0) {
                    if(HRStringUtils.isEmpty(algoResultData.getDescription())) {
                        getView().showTipNotification(ResManager.loadKDString("未识别到文本信息，请重新上传或手动输入。",
                                "Ocrcomn_4","hr-hom-formplugin",new Object[0]));
                    } else {
                        getView().showTipNotification(algoResultData.getDescription());
                    }
                } else {
                    if (data == null) {
                        getView().showTipNotification(ResManager.loadKDString("未识别到文本信息，请重新上传或手动输入。",
                                "Ocrcomn_4","hr-hom-formplugin",new Object[0]));
                    } else {
                        // On success the raw data is parsed from JSON into the work-experience
                        // result and its fields are written to the form.
                        OcrWorkExpResult ocrWorkExpResult = JSONObject.parseObject(data.toString(), OcrWorkExpResult.class);
                        getView().showSuccessNotification(ResManager.loadResFormat("离职证明内容识别成功。",
                                "PreWorkExpEdit_6", "hr-hom-formplugin"));
                        this.setValueWithOcr(ocrWorkExpResult);
                    }

                }

            }
        }
    }

    /**
     * 设置值
     * @param ocrWorkExpResult
     */
    private void setValueWithOcr(OcrWorkExpResult ocrWorkExpResult) {
        // The recognised exit date fills the end date. Setting the date fields this way may also
        // trigger propertyChanged, updating the picker bounds.
        setFieldValueWithOcr(KEY_UNITNAME,ocrWorkExpResult.getCompany());
        setFieldValueWithOcr(KEY_POSITION,ocrWorkExpResult.getPosition());
        setFieldValueWithOcr(KEY_STARTDATE,ocrWorkExpResult.getStartDate());
        setFieldValueWithOcr(KEY_ENDDATE,ocrWorkExpResult.getExitDate());
        setFieldValueWithOcr(KEY_QUITREASON,ocrWorkExpResult.getLeaveReason());
    }
}
