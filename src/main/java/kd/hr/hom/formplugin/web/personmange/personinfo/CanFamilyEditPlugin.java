/*
 * Edit form for a single family member of a candidate. It loads the member's stored row when an id
 * is passed, and it checks each operation before the platform runs it. After a successful save it
 * writes the member back through IHomToHcfAppService, refreshes the calling view and closes. The
 * instance field CANFAMILY_PROPERTIES is shared between loading and filling the model. The
 * page-cache flag "isalreadyclose" links updateCanFamilyView to beforeClosed. beforeClosed also
 * releases the modify lock that CanFamilyShowPlugin takes before opening this form in EDIT status.
 */
package kd.hr.hom.formplugin.web.personmange.personinfo;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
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
import kd.hr.hom.business.application.extension.ICanFamilyService;
import kd.hr.hom.business.application.hcf.IHomToHcfAppService;
import kd.hr.hom.business.application.impl.extension.PersonInfoExService;
import kd.hr.hom.business.application.onbrd.IOnbrdCommonAppService;
import kd.hr.hom.common.util.PutValueToModelUtils;
import kd.hr.hom.formplugin.web.base.HomDataBaseEdit;

public class CanFamilyEditPlugin extends HomDataBaseEdit {
    private static final Log logger = LogFactory.getLog(CanFamilyEditPlugin.class);
    /**
     * Comma-separated field list used both to query the stored rows and to copy values into the
     * model; it is per instance, so each form starts from this default before afterCreateNewData
     * extends or replaces it.
     */
    private String CANFAMILY_PROPERTIES = "name,familymembship,mobilephone,contactaddr,country,workunit";
    private static final String BTN_SAVE = "btnsave";
    private static final String KEY_NAME = "name";
    private static final String KEY_FAMILYMEMBSHIP = "familymembship";
    private static final String KEY_MOBILEPHONE = "mobilephone";
    private static final String KEY_CONTACTADDR = "contactaddr";
    private static final String KEY_COUNTRY = "country";
    private static final String KEY_WORKUNIT = "workunit";

    @Override
    public void afterCreateNewData(EventObject e) {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        // In VIEW status the save button is hidden, so the form can only be read.
        String status = formShowParameter.getStatus().name();
        if (HRStringUtils.equals(status, "VIEW")) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"btnsave"});
        }

        Long candidateId = HRJSONUtils.getLongValOfCustomParam(formShowParameter.getCustomParam("candidateid"));
        // The candidate id goes into the model for both new and existing members, because
        // updateOrSaveCanFamilyInfo later reads it back from the model rather than from the
        // parameters.
        this.getView().getModel().setValue("candidate", candidateId);
        Long familyId = formShowParameter.getCustomParam("id");
        // An empty id means a new member: nothing is loaded and the model holds only the
        // candidate.
        if (!HRObjectUtils.isEmpty(familyId)) {
            Set<String> exFields = PersonInfoExService.getExFields(this.getView());
            if (!CollectionUtils.isEmpty(exFields)) {
                // Extension fields are appended, e.g. exFields {a, b} gives
                // "name,familymembship,mobilephone,contactaddr,country,workunit,a,b".
                this.CANFAMILY_PROPERTIES = this.CANFAMILY_PROPERTIES + "," + String.join(",", exFields);
            }

            Map<String, String> entityFields = new HashMap(2);
            HRPluginProxy<ICanFamilyService> hrPluginProxy = HRPlugInProxyFactory.create(null, ICanFamilyService.class, "kd.hr.hom.business.application.extension.ICanFamilyService", null);
            hrPluginProxy.callReplace((canFamilyService) -> {
                return canFamilyService.getCanFamilyExtProperties();
            }).forEach((properties) -> {
                if (HRStringUtils.isNotEmpty(properties)) {
                    this.CANFAMILY_PROPERTIES = properties;
                }

            });
            HRPluginProxy<kd.sdk.hr.hom.business.personinfo.ICanFamilyService> hrPluginProxySdk = HRPlugInProxyFactory.create(null, kd.sdk.hr.hom.business.personinfo.ICanFamilyService.class, "kd.sdk.hr.hom.business.personinfo.ICanFamilyService", null);
            // The SDK service runs after the internal one, so a non-empty value here overrides
            // every earlier list.
            hrPluginProxySdk.callReplace((canFamilyService) -> {
                return canFamilyService.getCanFamilyExtProperties();
            }).forEach(properties -> {
                if (HRStringUtils.isNotEmpty(properties)) {
                    this.CANFAMILY_PROPERTIES = properties;
                }

            });
            entityFields.put("hcf_canfamily", this.CANFAMILY_PROPERTIES);
            // The key of entityFields and the key read from the result must both be
            // "hcf_canfamily"; only the listed fields are fetched.
            Map<String, DynamicObjectCollection> map = IHomToHcfAppService.getInstance().getCandidate(candidateId, entityFields, 0L);
            DynamicObjectCollection canFamilyCollection = map.get("hcf_canfamily");
            Iterator iterator = canFamilyCollection.iterator();

            // find the family member with the requested id and fill the model from it
            DynamicObject obj;
            do {
                if (!iterator.hasNext()) {
                    // If no row has the requested id, the method returns and the form shows only
                    // the candidate.
                    return;
                }

                obj = (DynamicObject)iterator.next();
            } while(obj.getLong("id") != familyId);

            // The same list is split so that exactly the queried fields are copied into the model.
            PutValueToModelUtils.putValueToModel(this.getView(), obj, this.CANFAMILY_PROPERTIES.split(","));
        }

    }

    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        String isAlreadyClose = this.getPageCache().get("isalreadyclose");
        // While changes are unsaved and the save path has not set the flag, the close is cancelled
        // and routed to the cancel-changes prompt; after a save, the flag lets close() go through.
        if (this.getModel().getDataChanged() && HRStringUtils.isEmpty(isAlreadyClose)) {
            e.setCancel(true);
            this.clickCancelChanged("cancel");
        } else {
            OperationStatus status = this.getView().getFormShowParameter().getStatus();
            // Outside VIEW status the form was opened holding the modify lock on this record, so
            // the lock is released on a real close.
            if (!HRStringUtils.equalsIgnoreCase(status.name(), "VIEW")) {
                Long id = HRJSONUtils.getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("id"));
                IOnbrdCommonAppService.getInstance().releaseLockByHCF(id, "hcf_canfamily", "modify");
            }
        }
    }

    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        this.addClickListeners(new String[]{"btnsave"});
    }

    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // Runs for every operation on this form, not only save.
        this.checkDataValidate(args);
    }

    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        boolean success = afterDoOperationEventArgs.getOperationResult().isSuccess();
        if (success && "save".equals(afterDoOperationEventArgs.getOperateKey())) {
            this.updateOrSaveCanFamilyInfo();
            this.updateCanFamilyView();
        }

    }

    public void checkDataValidate(BeforeDoOperationEventArgs args) {
        Long onbrdId = HRJSONUtils.getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("onbrdid"));
        // isEnrolledWithTip shows its own message when the onboarding bill is enrolled; the
        // operation is then cancelled without the duplicate check.
        if (IOnbrdCommonAppService.getInstance().isEnrolledWithTip(this.getView(), onbrdId)) {
            args.setCancel(true);
        } else {
            DynamicObject dyo = this.getModel().getDataEntity();
            String name = dyo.getString("name");
            DynamicObject relation = dyo.getDynamicObject("familymembship");
            String mobilephone = dyo.getString("mobilephone");
            String errMsg = "";
            if (this.validateSameFamily(name, relation, mobilephone)) {
                errMsg = ResManager.loadKDString("该家庭成员数据已存在，请勿重复添加。", "CanFamilyEdit_3", "hr-hom-formplugin", new Object[0]);
                this.getView().showErrorNotification(errMsg);
                args.setCancel(true);
            }

        }
    }

    /**
     * Returns true when another stored row of the same candidate has the same name, relation id
     * and mobile phone. The "id !=" term leaves out the row being edited, so saving an unchanged
     * member does not count as a duplicate.
     */
    private boolean validateSameFamily(String name, DynamicObject relation, String mobilephone) {
        Long candidateId = HRJSONUtils.getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("candidateid"));
        QFilter filter = (new QFilter("name", "=", name)).and("familymembship", "=", relation.get("id")).and("mobilephone", "=", mobilephone).and("id", "!=", this.getView().getFormShowParameter().getCustomParams().get("id"));
        DynamicObjectCollection entity = IHomToHcfAppService.getInstance().getHisMultiRowEntity(candidateId, "hcf_canfamily", new QFilter[]{filter});
        return !CollectionUtils.isEmpty(entity);
    }

    private void updateCanFamilyView() {
        // Set before close() so that beforeClosed does not treat the saved form as having unsaved
        // changes.
        this.getPageCache().put("isalreadyclose", "1");
        // When the form was opened from the show card, which passes this marker, the list to
        // refresh is the card's parent; otherwise it is the direct parent.
        if (HRStringUtils.equals("hom_canfamily_show", this.getView().getFormShowParameter().getCustomParam("hom_canfamily_show"))) {
            this.getView().getParentView().getParentView().updateView();
            this.getView().sendFormAction(this.getView().getParentView().getParentView());
            this.getView().close();
        } else {
            this.getView().getParentView().updateView();
            this.getView().sendFormAction(this.getView().getParentView());
            this.getView().close();
        }

    }

    /**
     * Builds a fresh hcf_canfamily object from the model rather than editing the loaded row; only
     * the boid of the stored row is carried over.
     */
    private void updateOrSaveCanFamilyInfo() {
        DynamicObject familyDyo = null;
        Long id = HRJSONUtils.getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("id"));
        Long candidateId = HRJSONUtils.getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("candidateid"));
        if (!HRObjectUtils.isEmpty(id)) {
            DynamicObjectCollection coll = IHomToHcfAppService.getInstance().getHisMultiRowEntityById(id, candidateId, "hcf_canfamily");
            if (!CollectionUtils.isEmpty(coll)) {
                // Only the first returned row is used; with no id or no match, familyDyo stays
                // null and boid is set to null.
                familyDyo = coll.get(0);
            }
        }

        DynamicObject personBaseDy = new DynamicObject(MetadataServiceHelper.getDataEntityType("hcf_canfamily"));
        if (familyDyo == null) {
            personBaseDy.set("boid", null);
        } else {
            personBaseDy.set("boid", familyDyo.getLong("boid"));
        }

        // Every value comes from the model, so fields the user did not change are written back as
        // displayed.
        personBaseDy.set("candidate", this.getView().getModel().getValue("candidate"));
        personBaseDy.set("name", this.getView().getModel().getValue("name"));
        personBaseDy.set("mobilephone", this.getView().getModel().getValue("mobilephone"));
        personBaseDy.set("contactaddr", this.getView().getModel().getValue("contactaddr"));
        personBaseDy.set("country", this.getView().getModel().getValue("country"));
        personBaseDy.set("familymembship", this.getView().getModel().getValue("familymembship"));
        personBaseDy.set("workunit", this.getView().getModel().getValue("workunit"));
        PersonInfoExService.setExFieldValue(this.getView(), personBaseDy);
        HRPluginProxy<kd.sdk.hr.hom.business.personinfo.ICanFamilyService> hrPluginProxySdk = HRPlugInProxyFactory.create(null, kd.sdk.hr.hom.business.personinfo.ICanFamilyService.class, "kd.sdk.hr.hom.business.personinfo.ICanFamilyService", null);
        // The SDK service may copy further model values into the object before saving; the lambda
        // returns null because callReplace expects a result.
        hrPluginProxySdk.callReplace((canFamilyService) -> {
            canFamilyService.setDataModel(personBaseDy, this.getView().getModel());
            return null;
        });
        DynamicObjectCollection collection = new DynamicObjectCollection();
        collection.add(personBaseDy);
        // The save service takes a list of maps from entity name to rows; here one map holds one
        // row.
        Map<String, DynamicObjectCollection> map = new HashMap(2);
        map.put("hcf_canfamily", collection);
        List<Map<String, DynamicObjectCollection>> list = new ArrayList(1);
        list.add(map);
        IHomToHcfAppService.getInstance().saveOrUpdateCandidates(list);
    }
}
