/*
 * Backs the edit form for a candidate's emergency contact. Before any operation it cancels when
 * the onboarding bill is enrolled and rejects a contact that matches another of the candidate's
 * records on name, relation and phone. After a successful save it builds a new hcf_cancontact
 * object from the form model, reusing the existing record's boid when editing. It lets extension
 * fields and an SDK extension fill that object, saves it, refreshes the parent or grandparent view
 * and closes. On closing it asks about unsaved changes unless the save path already closed, and
 * otherwise releases the modify lock outside view status.
 */
package kd.hr.hom.formplugin.web.personmange.personinfo;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.application.hcf.IHomToHcfAppService;
import kd.hr.hom.business.application.impl.extension.PersonInfoExService;
import kd.hr.hom.business.application.onbrd.IOnbrdCommonAppService;
import kd.hr.hom.common.util.PutValueToModelUtils;
import kd.hr.hom.formplugin.web.base.HomDataBaseEdit;
import kd.sdk.hr.hom.business.personinfo.ICancontactService;

/**
 * @Description: 紧急联系人编辑插件
 * @className: CancontactEditPlugin
 */
public class CancontactEditPlugin extends HomDataBaseEdit {
    /**
     * Comma-separated property list used both to query the stored contact and to copy its values
     * into the model; afterCreateNewData can extend or replace it on this instance.
     */
    private String CANCONTACT_PROPERTIES = "emrgname,emrgrelation,emrgphone,country";
    private static final String BTN_SAVE = "btnsave";
    private static final String KEY_EMRGNAME = "emrgname";
    private static final String KEY_EMRGRELATION = "emrgrelation";
    private static final String KEY_EMRGPHONE = "emrgphone";
    private static final String KEY_COUNTRY = "country";
    private static final Log logger = LogFactory.getLog(CancontactEditPlugin.class);

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        // Registers the save button for click events.
        this.addClickListeners(new String[]{BTN_SAVE});
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // Validation runs for every operation key, not only save, so an enrolled bill blocks all
        // of them.
        checkDataValidate(args);
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        // updateContactView sets "isalreadyclose" just before closing after a save. With the flag
        // set, the close goes ahead even though the model still reports changes.
        String isAlreadyClose = getPageCache().get("isalreadyclose");
        if (this.getModel().getDataChanged() && HRStringUtils.isEmpty(isAlreadyClose)) {
            // Cancels this close and hands over to the base class's cancel-changes handling with
            // the "cancel" key.
            e.setCancel(true);
            clickCancelChanged("cancel");
        } else {
            OperationStatus status = this.getView().getFormShowParameter().getStatus();
            // View status takes no lock, so there is nothing to release.
            if (HRStringUtils.equalsIgnoreCase(status.name(), "VIEW")) {
                return;
            }
            Long id = HRJSONUtils.getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("id"));
            // Releases the modify lock held on this contact id for hcf_cancontact.
            IOnbrdCommonAppService.getInstance().releaseLockByHCF(id, "hcf_cancontact", "modify");
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        boolean success = afterDoOperationEventArgs.getOperationResult().isSuccess();
        if (success) {
            // Persists first, then refreshes the parent, so the refreshed view reads the row that
            // was just saved.
            if ("save".equals(afterDoOperationEventArgs.getOperateKey())) {
                updateOrSaveCanContactInfo();
                updateContactView();
            }
        }
    }

    public void checkDataValidate(BeforeDoOperationEventArgs args) {
        // 已入职时取消操作
        Long onbrdId = HRJSONUtils.getLongValOfCustomParam(this.getView().getFormShowParameter()
                .getCustomParam("onbrdid"));
        // The helper itself shows a tip when the bill is enrolled; this code only cancels the
        // operation.
        if (IOnbrdCommonAppService.getInstance().isEnrolledWithTip(this.getView(), onbrdId)) {
            args.setCancel(true);
            return;
        }
        DynamicObject dyo = this.getModel().getDataEntity();
        String emrgname = dyo.getString(KEY_EMRGNAME);
        DynamicObject relation = dyo.getDynamicObject(KEY_EMRGRELATION);
        String emrgphone = dyo.getString(KEY_EMRGPHONE);
        String errMsg = "";
        // A match on another record cancels the operation and shows an error notification;
        // otherwise the operation continues.
        if (validateSameContact(emrgname, relation, emrgphone)) {
            errMsg = ResManager.loadKDString("该紧急联系人数据已存在，请勿重复添加。", "CanContactEdit_3",
                    "hr-hom-formplugin", new Object[0]);
            this.getView().showErrorNotification(errMsg);
            args.setCancel(true);
        }
    }

    private boolean validateSameContact(String emrgname, DynamicObject relation, String emrgphone) {
        Long candidateId = HRJSONUtils.getLongValOfCustomParam(this.getView().getFormShowParameter()
                .getCustomParam("candidateid"));
        // Duplicate means the same name, relation and phone on another record of this candidate.
        // The record being edited is excluded by id. An empty relation matches records without
        // one.
        QFilter filter = new QFilter(KEY_EMRGNAME, "=", emrgname).
                and(KEY_EMRGRELATION, "=", relation == null ? null : relation.get("id")).
                and(KEY_EMRGPHONE, "=", emrgphone).
                and("id", "!=", this.getView().getFormShowParameter().getCustomParams().get("id"));
        // The filter is applied within the candidate's own history rows, so identical contacts of
        // other candidates do not count.
        DynamicObjectCollection entity = IHomToHcfAppService.getInstance().getHisMultiRowEntity(candidateId,
                "hcf_cancontact", new QFilter[]{filter});
        return !CollectionUtils.isEmpty(entity);
    }

    private void updateContactView() {
        // Set before closing so that beforeClosed takes the lock-release branch instead of
        // prompting about unsaved changes.
        this.getPageCache().put("isalreadyclose", "1");
        // When the "hom_emergencycontact_show" parameter holds that same literal, the editor was
        // opened from the show card, so the grandparent view is refreshed and receives the form
        // actions. Otherwise the direct parent does.
        if (HRStringUtils.equals("hom_emergencycontact_show",
                this.getView().getFormShowParameter().getCustomParam("hom_emergencycontact_show"))) {
            this.getView().getParentView().getParentView().updateView();
            this.getView().sendFormAction(this.getView().getParentView().getParentView());
            this.getView().close();
        } else {
            this.getView().getParentView().updateView();
            this.getView().sendFormAction(this.getView().getParentView());
            this.getView().close();
        }
    }

    private void updateOrSaveCanContactInfo() {
        DynamicObject contactDyo = null;
        Long id = HRJSONUtils.getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("id"));
        Long candidateId = HRJSONUtils.getLongValOfCustomParam(this.getView().getFormShowParameter()
                .getCustomParam("candidateid"));
        // An empty id means a new contact; contactDyo then stays null.
        if (!HRObjectUtils.isEmpty(id)) {
            DynamicObjectCollection coll = IHomToHcfAppService.getInstance().getHisMultiRowEntityById(id,
                    candidateId, "hcf_cancontact");
            if (!CollectionUtils.isEmpty(coll)) {
                contactDyo = coll.get(0);
            }
        }
        // 准备候选人联系方式数据集合

        DynamicObject personBaseDy = new DynamicObject
                (MetadataServiceHelper.getDataEntityType("hcf_cancontact"));

        // A null boid makes the save create a new business object. A found record passes its boid,
        // so the save updates that contact instead.
        if (contactDyo == null) {
            personBaseDy.set("boid", null);
        } else {
            personBaseDy.set("boid", contactDyo.getLong("boid"));
        }
        // Values come from the form model rather than the stored record, so unsaved edits on the
        // form are what gets written.
        personBaseDy.set("candidate", this.getView().getModel().getValue("candidate"));
        personBaseDy.set(KEY_EMRGNAME, this.getView().getModel().getValue(KEY_EMRGNAME));
        personBaseDy.set(KEY_EMRGRELATION, this.getView().getModel().getValue(KEY_EMRGRELATION));
        personBaseDy.set(KEY_EMRGPHONE, this.getView().getModel().getValue(KEY_EMRGPHONE));
        personBaseDy.set(KEY_COUNTRY, this.getView().getModel().getValue(KEY_COUNTRY));

        // 设置扩展字段的值
        /* 回填扩展字段 */
        PersonInfoExService.setExFieldValue(this.getView(), personBaseDy);

        //紧急联系人扩展SDK接口
        HRPluginProxy<ICancontactService> hrPluginProxy = HRPlugInProxyFactory.create(null, ICancontactService.class, "kd.sdk.hr.hom.business.personinfo.ICancontactService", null);
        hrPluginProxy.callReplace(service -> {
            service.setDataModel(personBaseDy, this.getView().getModel());
            return null;
        });

        // The save service takes a list of maps from entity name to rows; here that is one entity
        // holding one row.
        DynamicObjectCollection collection = new DynamicObjectCollection();
        collection.add(personBaseDy);
        Map<String, DynamicObjectCollection> map = new HashMap<>(2);
        map.put("hcf_cancontact", collection);
        List<Map<String, DynamicObjectCollection>> list = new ArrayList<>(1);
        list.add(map);

        IHomToHcfAppService.getInstance().saveOrUpdateCandidates(list);

    }

    @Override
    public void afterCreateNewData(EventObject eventObject) {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        String status = formShowParameter.getStatus().name();
        // Hides save in view status, though the fields are still loaded below.
        if (HRStringUtils.equals(status, "VIEW")) {
            this.getView().setVisible(Boolean.FALSE, new String[]{BTN_SAVE});
        }
        Long candidateId = HRJSONUtils.getLongValOfCustomParam(formShowParameter.getCustomParam("candidateid"));
        // The candidate is set even for new contacts, because the save copies it from the model.
        this.getView().getModel().setValue("candidate",candidateId);
        // 联络数据查看设置值
        Long contactId = formShowParameter.getCustomParam("id");
        // No id means a new contact, so there is nothing to load.
        if (HRObjectUtils.isEmpty(contactId)) {
            return;
        }
        // 扩展字段
        Set<String> exFields = PersonInfoExService.getExFields(this.getView());
        if (!CollectionUtils.isEmpty(exFields)) {
            // Appends extension field names to the list; for example, one extension field named x
            // gives "emrgname,emrgrelation,emrgphone,country,x".
            this.CANCONTACT_PROPERTIES += "," + String.join(",", exFields);
        }
        Map<String, String> entityFields = new HashMap<>(2);
        //紧急联系人扩展
        HRPluginProxy<ICancontactService> hrPluginProxy = HRPlugInProxyFactory.create(null, ICancontactService.class,
                "kd.sdk.hr.hom.business.personinfo.ICancontactService", null);
        // Each string returned by the SDK extension replaces the whole property list, so the last
        // one wins and the names appended above are kept only if it repeats them.
        hrPluginProxy.callReplace(service -> service.getExtProperties())
                .forEach(fieldStr -> CANCONTACT_PROPERTIES = fieldStr);

        entityFields.put("hcf_cancontact", CANCONTACT_PROPERTIES);
        Map<String, DynamicObjectCollection> map = IHomToHcfAppService.getInstance()
                .getCandidate(candidateId, entityFields, 0L);
        DynamicObjectCollection canContactColl = map.get("hcf_cancontact");
        // Finds the row whose id equals the requested contact and copies the listed properties
        // into the model. If none matches, the model keeps only the candidate.
        for (DynamicObject obj : canContactColl) {
            if (obj.getLong("id") == contactId.longValue()) {
                PutValueToModelUtils.putValueToModel(this.getView(), obj, CANCONTACT_PROPERTIES.split(","));
                return;
            }
        }

    }
}
