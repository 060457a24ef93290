/*
 * Shows one education-experience card of a candidate as read-only labels, and lets the user open
 * an editor for it or delete it. When data is created, the labels are filled from custom
 * parameters passed by the opening page. Tag labels are added for true flags and for the graduate
 * school's characteristics. Either the edit/delete panel or the view panel is hidden, depending on
 * whether the onboarding bill is enrolled. The edit and view buttons open a modal editor after
 * checking that the record still exists, and edit first tries to take a modify lock. Delete takes
 * a delete lock, asks for confirmation and keeps the card id in the page cache; the confirm
 * callback then removes the record, its education certificates and their attachments, refreshes
 * the parent and releases the lock.
 */
package kd.hr.hom.formplugin.web.personmange.personinfo;

import java.util.Collections;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.control.Label;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.application.hcf.IHomToHcfAppService;
import kd.hr.hom.business.application.impl.page.EduPageServiceImpl;
import kd.hr.hom.business.application.impl.page.LabelApAdatper;
import kd.hr.hom.business.application.onbrd.IOnbrdCommonAppService;
import kd.hr.hom.business.application.page.IEduPageService;
import kd.hr.hom.business.application.page.StyleAdapter;
import kd.hr.hom.business.domain.repository.HcfRepository;
import kd.hr.hom.business.domain.service.base.IUploadConfigDomainService;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdBillDomainService;
import kd.hr.hom.common.constant.BaseDataIdConstants;
import kd.hr.hom.formplugin.common.ApBuildUtils;
import kd.hr.hom.formplugin.web.base.HcfDataBaseEdit;

/**
 * 这是一个用来查看教育经历页面插件
 */
public class EducationExpShowPlugin extends HcfDataBaseEdit {
    private static final Log logger = LogFactory.getLog(EducationExpShowPlugin.class);
    private static final String COLLEGECHARACT = "collegecharact";
    /**
     * Operation keys matched in afterDoOperation. BTN_DEL is also the callback id of the delete
     * confirm box, and confirmCallBack checks for it.
     */
    private static final String BTN_EDIT = "btn_edit";
    private static final String BTN_DEL = "btn_del";
    private static final String BTN_VIEW = "btn_view";
    //教育证明附件类型
    private static final long ATTACH_GRA_TYPE  = 1041840383514029056L;
    /**
     * Helper over the hbss_college entity, used in setValueWithMap to read the graduate school's
     * collegecharact entries.
     */
    private static final HRBaseServiceHelper HBSS_COLLEGE_HELPER = new HRBaseServiceHelper("hbss_college");
    /**
     * 在数据加载完成后被调用，用于执行一些额外的数据加载后的操作。
     *
     * @param eventObject 事件参数对象
     */
    @Override
    public void afterCreateNewData(EventObject eventObject) {
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        // The card's record id; the labels are filled from the custom parameters only when this is
        // present.
        Long pkId = HRJSONUtils.getLongValOfCustomParam(formShowParameter.getCustomParam("id"));

        Map<String, Object> customParams = formShowParameter.getCustomParams();
        // 最后一段教育经历不显示底部横线
        if (String.valueOf(customParams.get("index")).contains("last")) {
            getView().setVisible(Boolean.FALSE, "flexpanelap9");
        }
        if (!HRObjectUtils.isEmpty(pkId)) {
            setValueWithMap(customParams);
        }

        Long onbrdId = HRJSONUtils.getLongValOfCustomParam(formShowParameter.getCustomParam("onbrdid"));
        // Exactly one of the two button panels is hidden: an enrolled bill keeps only the view
        // panel, and any other bill keeps only edit and delete.
        boolean isEnrolled = IOnbrdBillDomainService.getInstance().isEnrolled(onbrdId);
        if (isEnrolled) {
            getView().setVisible(Boolean.FALSE, "editanddeleteap");
        } else {
            getView().setVisible(Boolean.FALSE, "viewap");
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // The button actions run only when an operation result exists and reports success.
        if (HRObjectUtils.isEmpty(args.getOperationResult()) || !args.getOperationResult().isSuccess()) {
            return;
        }

        FormOperate operate = (FormOperate) args.getSource();
        if (BTN_EDIT.equals(operate.getOperateKey())) {
            String appId = getView().getFormShowParameter().getAppId();
            // The editor opens in VIEW status only when the user lacks this permission item on
            // both the show and the view form; having it on either one asks for EDIT. editEduPage
            // can still fall back to VIEW if the lock is not obtained.
            if (!IOnbrdCommonAppService.getInstance().checkPermission("hom_educationexp_show",
                    "4715a0df000000ac", appId) &&
                    !IOnbrdCommonAppService.getInstance().checkPermission("hom_educationexp_view",
                            "4715a0df000000ac", appId)) {
                editEduPage(OperationStatus.VIEW);
            } else {
                editEduPage(OperationStatus.EDIT);
            }
        }

        if (BTN_DEL.equals(operate.getOperateKey())) {
            // toString on the id parameter means a card opened without an id throws a
            // NullPointerException here.
            String id =  getView().getFormShowParameter().getCustomParam("id").toString();
            delEduCard(id);
        }

        if (BTN_VIEW.equals(operate.getOperateKey())) {
            editEduPage(OperationStatus.VIEW);
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        //获取确认操作标识
        String actionId = messageBoxClosedEvent.getCallBackId();
        //获取用户操作
        MessageBoxResult resultValue = messageBoxClosedEvent.getResult();
        // Only the delete confirm box is handled; other callback ids fall through to the parent
        // class only.
        if (HRStringUtils.equals(actionId, BTN_DEL)){
            if (MessageBoxResult.Yes == resultValue) {
                IPageCache pageCache = getView().getService(IPageCache.class);
                // Card id that delEduCard put in the cache just before the confirm box was
                // answered.
                String eduCardId = pageCache.get("eduCardId");
                try {
                    // Deletion runs in order: the candidate's education record, then the
                    // certificates whose edu field points at it, then the attachments of those
                    // certificates.
                    IHomToHcfAppService.getInstance().deleteById(Long.valueOf(eduCardId), "hcf_caneduexp");
                    //通过教育经历id查询教育证明
                    QFilter filter = new QFilter("edu", "=", Long.valueOf(eduCardId));
                    DynamicObject[] dyos = HcfRepository.queryHcfAttachedData("hcf_educertificate", "id", new QFilter[]{filter});
                    if (!Objects.isNull(dyos)) {
                        // The same certificate ids are collected twice: as Longs for deleting the
                        // certificate rows and as Strings for looking up their attachments.
                        Set<Long> ids = new HashSet<>(dyos.length);
                        Set<String> targetIds = new HashSet<>(dyos.length);
                        for(DynamicObject dyo : dyos) {
                            ids.add(dyo.getLong("id"));
                            targetIds.add(String.valueOf(dyo.getLong("id")));
                        }
                        //通过教育经历id删除教育证明
                        HcfRepository.deleteByIds(ids, "hcf_educertificate");
                        if (!CollectionUtils.isEmpty(targetIds)) {
                            // Attachments are found by certificate id, for the attachment type
                            // resolved from ATTACH_GRA_TYPE, on the attachmentpanelap panel.
                            List<DynamicObject> edulist = IHomToHcfAppService.getInstance().queryAttach(targetIds,
                                    IUploadConfigDomainService.getInstance().getAttachmentType(ATTACH_GRA_TYPE),"attachmentpanelap");
                            if (!CollectionUtils.isEmpty(edulist)) {
                                delAllAttachment(edulist);
                            }
                        }
                    }
                    // The success message and the parent refresh are reached only if no step above
                    // threw; the finally block releases the delete lock in both cases.
                    getView().showSuccessNotification(ResManager.loadKDString("删除成功！", "LanguageSkillViewPlugin_1", "hr-hom-formplugin", new Object[0]));
                    //刷新主页面
                    getView().getParentView().updateView();
                    // The parent view is passed to sendFormAction so that the refresh queued on it
                    // reaches the client.
                    getView().sendFormAction(getView().getParentView());
                } finally {
                    IOnbrdCommonAppService.getInstance().releaseLockByHCF(Long.valueOf(eduCardId), "hcf_caneduexp","delete");
                }
            } else {
                // Any answer other than Yes deletes nothing and only releases the delete lock
                // taken in delEduCard.
                IPageCache pageCache = getView().getService(IPageCache.class);
                IOnbrdCommonAppService.getInstance().releaseLockByHCF(Long.valueOf(pageCache.get("eduCardId")), "hcf_caneduexp","delete");
            }
        }
    }

    /**
     * 删除附件分录
     *
     * @param list 附件分录
     */
    private void delAllAttachment(List<DynamicObject> list) {
        // Each attachment row is removed by its fbilltype, FInterID and fnumber values.
        for (DynamicObject dyo : list) {
            AttachmentServiceHelper.remove(dyo.getString("fbilltype"), dyo.get("FInterID"), dyo.get("fnumber"));
        }
    }

    /**
     * 打开教育经历编辑页面
     */
    private void editEduPage(OperationStatus operationStatus) {
        // 用于设置查看弹框的参数，打开页面，回传id进行查看
        FormShowParameter formShowParameter = new FormShowParameter();
        // 设置页面状态
        formShowParameter.setStatus(operationStatus);

        // 获取回传值
        Long candidateId = HRJSONUtils.getLongValOfCustomParam(getView().getFormShowParameter().getCustomParam("candidateid"));
        // Together with the candidate id, this identifies the record that checkDataIsExistById
        // looks up.
        Long id = HRJSONUtils.getLongValOfCustomParam(getView().getFormShowParameter().getCustomParam("id"));
        // If the record is gone, a tip is shown and no editor opens.
        if(!checkDataIsExistById(id, candidateId)){
            String errMsg = ResManager.loadKDString("该条教育经历不存在或已被删除，请刷新页面。", "EduEdit_6", "hr-hom-formplugin", new Object[0]);
            getView().showTipNotification(errMsg);
            return;
        }
        // Only EDIT requests the modify lock. If the lock is not obtained, the status drops to
        // VIEW, so the editor still opens, but read-only.
        if (HRStringUtils.equals(OperationStatus.EDIT.name(), operationStatus.name())) {
            if (!getRequireLock(id, "modify")) {
                formShowParameter.setStatus(OperationStatus.VIEW);
            }
        }
        Long onbrdBillId = HRJSONUtils.getLongValOfCustomParam(getView().getFormShowParameter().getCustomParam("onbrdid"));
        // The onboarding bill id is passed on to the editor unchanged.
        formShowParameter.setCustomParam("onbrdid", onbrdBillId);
        // 页面显示类型为弹框
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        // 设置页面标识
        formShowParameter.setFormId("hom_educationexp_edit");
        // 设置传递到子页面的参数
        formShowParameter.setCustomParam("candidateid", candidateId);

        // The raw id parameter is forwarded as received, not the parsed Long from above.
        formShowParameter.setCustomParam("id", getView().getFormShowParameter().getCustomParam("id"));
        //这个参数传到编辑页，表示从查看页打开的编辑页
        formShowParameter.setCustomParam("hom_educationexp_show", "hom_educationexp_show");
        // 编辑页标题
        formShowParameter.setCaption(ResManager.loadKDString("教育经历", "EduEdit_0", "hr-hom-formplugin", new Object[0]));

        getView().showForm(formShowParameter);
    }

    /**
     * Tries to lock the hcf_caneduexp record for the given operation key, returning false when the
     * lock is not obtained. editEduPage uses "modify" and delEduCard uses "delete".
     */
    private boolean getRequireLock(Long id, String opKey) {
        return IOnbrdCommonAppService.getInstance().tryRequireLockByHCF(getView(), id, "hcf_caneduexp", opKey);
    }

    /**
     * Reads the record's history rows for this id and candidate. An empty result means it no
     * longer exists, and callers then show the refresh tip.
     */
    private boolean checkDataIsExistById(Long id, Long candidateId) {
        DynamicObjectCollection coll = IHomToHcfAppService.getInstance().getHisMultiRowEntityById(id, candidateId, "hcf_caneduexp");
        if (CollectionUtils.isEmpty(coll)) {
            return false;
        }
        return true;
    }
    /**
     * 删除教育经历卡片
     *
     */
    private void delEduCard(String id) {
        Long candidateId = HRJSONUtils.getLongValOfCustomParam(getView().getFormShowParameter().getCustomParam("candidateid"));
        // Long.valueOf throws a NumberFormatException if the id parameter is not numeric.
        if(!checkDataIsExistById(Long.valueOf(id), candidateId)){
            String errMsg = ResManager.loadKDString("该条教育经历不存在或已被删除，请刷新页面。", "EduEdit_6", "hr-hom-formplugin", new Object[0]);
            getView().showTipNotification(errMsg);
            return;
        }
        // When the delete lock is not obtained, no confirm box is shown and nothing is cached.
        if (!getRequireLock(Long.valueOf(id), "delete")) {
            return;
        }
        // The confirm box does not block, and the answer comes back later in confirmCallBack under
        // the BTN_DEL callback id. The card id is put in the page cache here so that the callback
        // can read it. The delete lock taken above is released in that callback: in its finally
        // block after a Yes answer, at once after any other answer.
        getView().showConfirm(ResManager.loadKDString("确认删除当前记录？", "CanContactEdit_1", "hr-hom-formplugin", new Object[0]), MessageBoxOptions.OKCancel, new ConfirmCallBackListener(BTN_DEL, this));
        IPageCache pageCache = getView().getService(IPageCache.class);
        pageCache.put("eduCardId", id);
    }

    /**
     * 给控件赋值
     * @param customParams customParams
     */
    private void setValueWithMap(Map<String, Object> customParams) {
        // Each of these eleven keys is both a custom-parameter key and a label control key, so
        // every value goes to the label of the same name.
        String[] arr = "admissiondate,gradutiondate,graduateschool,collegecountry,educationid,degreeid,faculty,major,isfulltime,ishighestdegree,isoverseasexp".split(",");
        for (String str : arr) {
            setLabelData(this.getView(),str,customParams.get(str));
        }

        //毕业院校为其他院校时，显示手填的学校名称
        Object schoolIdObj=customParams.get("graduateschoolid");
        Long schoolId = HRJSONUtils.getLongValOfCustomParam(schoolIdObj);
        // The schoolIdObj null check keeps an absent school id from matching the other-school id. For
        // that id the typed schoolrecord replaces the school label, or an empty string is used
        // when it is absent.
        if (schoolIdObj != null && BaseDataIdConstants.HBSS_COLLEGE_OTHER_SCHOOL.equals(schoolId)) {
            Object paramsObj = customParams.get("schoolrecord");
            String otherSchool = paramsObj == null ? "" : String.valueOf(paramsObj);
            ApBuildUtils.setLabelData(this.getView(),"graduateschool",otherSchool);
            // Only for the other-school entry: when the education number is a high-school level,
            // the degree, faculty and major labels and their titles are hidden.
            Object eduObj = customParams.get("educationid.number");
            IEduPageService service = new EduPageServiceImpl();
            if (eduObj != null && service.checkEduIsHighSchool(eduObj.toString())) {
                getView().setVisible(Boolean.FALSE, new String[] {"degreeidtitle"});
                getView().setVisible(Boolean.FALSE, new String[] {"degreeid"});
                getView().setVisible(Boolean.FALSE, new String[] {"facultytitle"});
                getView().setVisible(Boolean.FALSE, new String[] {"faculty"});
                getView().setVisible(Boolean.FALSE, new String[] {"majortitle"});
                getView().setVisible(Boolean.FALSE, new String[] {"major"});
            }
        }

        // Each flag whose value is true adds one tag label, with keys such as isfullname0 and
        // ishighestdegree0.
        if (isHighFullTimeOverseas(customParams.get("isfulltime"))) {
            setLabelStyle(ResManager.loadKDString("全日制", "EduEdit_7", "hr-hom-formplugin", new Object[0]), "isfullname", 0) ;
        }
        if (isHighFullTimeOverseas(customParams.get("ishighestdegree"))) {
            setLabelStyle(ResManager.loadKDString("最高学历", "EduEdit_8", "hr-hom-formplugin", new Object[0]), "ishighestdegree", 0) ;
        }
        if (isHighFullTimeOverseas(customParams.get("isoverseasexp"))) {
            setLabelStyle(ResManager.loadKDString("海外经历", "EduEdit_9", "hr-hom-formplugin", new Object[0]), "isoverseasexp", 0) ;
        }
        // Looks up the graduate school by id. When no college matches, no characteristic tags are
        // added.
        QFilter filter = new QFilter("id", "=", customParams.get("graduateschoolid"));
        DynamicObject college = HBSS_COLLEGE_HELPER.queryOne("collegecharact", filter);
        if (!HRObjectUtils.isEmpty(college)) {
            DynamicObjectCollection characts = (DynamicObjectCollection) college.get(COLLEGECHARACT);
            for (int i = 0; i < characts.size(); i++) {
                // The loop index makes each tag key unique, for example collegecharact0 and
                // collegecharact1 for a school with two characteristics.
                setLabelStyle(characts.get(i).getDynamicObject("fbasedataid").getString("name"),COLLEGECHARACT,  i);
            }
        }
    }

    /**
     * Builds a new label control keyed key+i with text name, sets a 1px top margin and 8px left
     * and right margins, and appends it to flexpanelap4.
     */
    private void setLabelStyle(String name,String key, int i) {
        Container flexPanel = this.getView().getControl("flexpanelap4");
        StyleAdapter adapt = new LabelApAdatper(key+i, name) {
            public void setStyle() {
                margin.setTop("1px");
                margin.setLeft("8px");
                margin.setRight("8px");
            }
        };
        flexPanel.addControls(Collections.singletonList(adapt.getLabelAp().createControl()));
    }

    /**
     * The value's string form is compared with "true", so Boolean.TRUE and the string "true" both
     * count as set, and null counts as unset.
     */
    private boolean isHighFullTimeOverseas(Object obj) {
        if (obj == null) {
            return false;
        }
        String str = String.valueOf(obj);
        if (HRStringUtils.equals("true", str)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 设置标签数据
     * @param formView 标签所属界面
     * @param labelKey label的key值
     * @param data 标签数据
     */
    private void setLabelData(IFormView formView, String labelKey, Object data) {
        Label label = formView.getControl(labelKey);
        // An empty label key or empty data clears the label text. A key with no matching control
        // is skipped without error.
        if (!HRStringUtils.isNotEmpty(labelKey) || HRObjectUtils.isEmpty(data)) {
            if (label != null) {
                label.setText("");
            }
        } else {
            if (label != null) {
                label.setText(data.toString());
            }
        }
    }



}
