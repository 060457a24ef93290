/*
 * Shows one item of a document acceptance check. The item is either an image field (type 1) or an
 * attachment field (type 2), described by an AcceptManageEntity passed in the custom parameters
 * together with an index, an onboarding id and a config id. afterCreateNewData fills the labels,
 * the pass choice and the image; afterBindData binds files to the read-only attachment panel;
 * propertyChanged records a new pass value. All three write the serialized entity into the parent
 * view's page cache under "acceptentity" plus the index, so each item keeps its own entry and
 * later writes replace earlier ones.
 */
package kd.hr.hom.formplugin.web.activity.acceptmanage;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.TypeUtils;

import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Label;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hom.business.domain.service.hcf.IHcfDataDomainService;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdBillDomainService;
import kd.hr.hom.common.entity.AcceptManageEntity;

/**
 * @desc 资料验收详情页
 */
public class AcceptManageDetailPlugin extends HRDataBaseEdit {
    /**
     * The IMG keys belong to the image layout and the ATTACH keys to the attachment layout.
     */
    private static final String IMGLABEL = "imglabel";
    private static final String IMAGEAP = "imageap";
    private static final String ATTACHLABEL = "attachlabel";
    private static final String IMGRECHECKSTAND = "imgrecheckstand";
    private static final String ATTACHRECHECKSTAND = "attachrecheckstand";
    private static final String FLEXPANELAP8 = "flexpanelap8";
    private static final String FLEXPANELAP81 = "flexpanelap81";
    private static final String IMGRADIOGROUP = "imgradiogroup";
    private static final String ATTACHRADIOGROUP = "attachradiogroup";

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        // The index is read before the change check, so the "index" custom parameter must be
        // present even when nothing changed.
        String index = formShowParameter.getCustomParam("index").toString();
        if (e.getChangeSet().length > 0) {
            JSONObject acceptEntity = formShowParameter.getCustomParam("acceptentity");
            Long onbrdId = formShowParameter.getCustomParam("onboardid");
            Long collectconfighisid = formShowParameter.getCustomParam("collectconfighisid");

            AcceptManageEntity entity = TypeUtils.castToJavaBean(acceptEntity, AcceptManageEntity.class);
            // The pass value comes from the first change only, as its string form. The entity is
            // rebuilt from the original parameter, so fields other than the four set here come
            // from what the parent passed in, not from earlier cache entries.
            entity.setIspass(e.getChangeSet()[0].getNewValue().toString());
            entity.setOnbrdId(onbrdId);
            entity.setCollectId(collectconfighisid);
            entity.setIndex(Integer.parseInt(index));
            //保存到缓存
            this.getView().getParentView().getPageCache().put("acceptentity"+index, JSONObject.toJSONString(entity));
        }
    }


    @Override
    public void afterCreateNewData(EventObject eventObject) {
        // Hides the status panels first when the accept status is 20 or 30.
        setViewVisible();
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        JSONObject acceptEntity = formShowParameter.getCustomParam("acceptentity");
        AcceptManageEntity entity = TypeUtils.castToJavaBean(acceptEntity, AcceptManageEntity.class);
        String fieldName = entity.getFieldName();
        String fieldKey = entity.getFieldKey();
        String pageKey = entity.getPageKey();
        int fieldType = entity.getFieldType();
        String entityKey = entity.getEntityKey();
        String recheckStand = entity.getFieldRecheckStand();
        String index = formShowParameter.getCustomParam("index").toString();
        String isPass = entity.getIspass();
        long eduId = entity.getEduId();
        // 判断是否是图片附件类型字段
        if (fieldType == 1) {
            // For image items: hide flexpanelap21, show the field name and the standard, preselect
            // the saved pass value, and load the image into a disabled image field.
            this.getView().setVisible(Boolean.FALSE, new String[]{"flexpanelap21"});
            setLabel(fieldName, IMGLABEL);
            setRecheckStand(recheckStand, IMGRECHECKSTAND, fieldType);
            setIsPass(IMGRADIOGROUP,isPass);
            this.getModel().setValue(IMAGEAP, queryImg(pageKey, fieldKey, eduId, entityKey));
            this.getView().setEnable(Boolean.FALSE, new String[]{"imageap"});
        } else if(fieldType == 2){
            // Attachment items only get their choice and standard here; their label and files are
            // set in afterBindData.
            setIsPass(ATTACHRADIOGROUP,isPass);
            setRecheckStand(recheckStand, ATTACHRECHECKSTAND, fieldType);
        }

        // Only the first item (index "0") keeps flexpanelap1 visible.
        if(!"0".equals(index)){
            this.getView().setVisible(Boolean.FALSE, new String[]{"flexpanelap1"});
        }
        // The index is parsed as an int here, so a non-numeric "index" parameter throws.
        entity.setIndex(Integer.parseInt(index));
        this.getView().getParentView().getPageCache().put("acceptentity"+index, JSONObject.toJSONString(entity));
    }

    /**
     * 查询照片类型
     */
    private String queryImg(String pageKey, String fieldKey, long id, String entityKey){
        // Two field keys read from fixed sources: one from the onboarding bill's picturefield, the
        // other from the cardface field of hcf_canbankcard. Every other key reads the entityKey
        // field of pageKey data. Each branch looks up the record by the entity's eduId value.
        if(fieldKey.equals("1333291938488558593")){
            DynamicObject onbrdInfo = IOnbrdBillDomainService.getInstance().findOnbrdBillById("picturefield", id);
            // Falls through to the empty-string return when the bill is missing or its picture is
            // empty.
            if (!Objects.isNull(onbrdInfo) && !HRStringUtils.isEmpty(onbrdInfo.getString("picturefield"))) {
                return onbrdInfo.getString("picturefield");
            }
        }else if(fieldKey.equals("1383497238491310080")){
            // 人员档案银行卡
            QFilter filter = new QFilter("id", "=", id);
            DynamicObject[] dyos = IHcfDataDomainService.getInstance().queryHcfAttachedData("hcf_canbankcard", "cardface", new QFilter[]{filter});
            if(dyos != null && dyos.length > 0){
                return dyos[0].getString("cardface");
            }
        }
        else {
            QFilter filter = new QFilter("id", "=", id);
            DynamicObject[] dyos = IHcfDataDomainService.getInstance().queryHcfAttachedData(pageKey, entityKey, new QFilter[]{filter});
            if(dyos != null && dyos.length > 0){
                // Any exception while reading entityKey is turned into an empty image value.
                try {
                    return dyos[0].getString(entityKey);
                } catch(Exception e) {
                    return "";
                }
            }
        }
        return "";
    }

    private void setIsPass(String key,String isPass){
        this.getView().getModel().setValue(key, isPass);
    }

    /**
     * 设置验收标准
     * @param recheckStand 验收标准
     * @param label 标识
     * @param fieldType 字段类型
     */
    private void setRecheckStand(String recheckStand, String label, int fieldType){
        String recheckStandName = "";
        // Only attachment items get the localized acceptance-standard prefix. For example, type 2
        // with standard "S" shows the prefix followed by "S", while type 1 shows "S" alone. An
        // empty standard is replaced by a prompt asking for one.
        if(fieldType == 2){
            recheckStandName = ResManager.loadKDString("验收标准：", "ACCEPTMOBILE_17", "hr-hom-formplugin");
        }
        if(HRStringUtils.isEmpty(recheckStand)){
            recheckStand = ResManager.loadKDString("请填写验收标准。", "ACCEPTMOBILE_18", "hr-hom-formplugin");
        }
        setLabel(recheckStandName + recheckStand, label);
    }

    @Override
    public void afterBindData(EventObject event) {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Long onbrdId = formShowParameter.getCustomParam("onboardid");
        JSONObject acceptEntity = formShowParameter.getCustomParam("acceptentity");

        AcceptManageEntity entity = TypeUtils.castToJavaBean(acceptEntity, AcceptManageEntity.class);
        String fieldName = entity.getFieldName();
        String fieldKey = entity.getFieldKey();
        String pageKey = entity.getPageKey();
        String entityKey = entity.getEntityKey();
        String index = formShowParameter.getCustomParam("index").toString();
        long eduId = entity.getEduId();
        int fieldType = entity.getFieldType();
        // Only attachment items are handled here; image items got their content in
        // afterCreateNewData.
        if(fieldType == 2){
            this.getView().setVisible(Boolean.FALSE, new String[]{"flexpanelap2"});
            setLabel(fieldName, ATTACHLABEL);
            AttachmentPanel attachAp = this.getControl("attachap");
            this.getView().setEnable(Boolean.FALSE, new String[]{"attachap"});
            // Five field keys map to certificate type numbers looked up through bindEduAttachment.
            // One key reads the checkinfopanelap attachments of the record with onbrdId. All other
            // keys read the entityKey attachments of the record with eduId.
            switch (fieldKey){
                case "1249297648691749896":
                    bindEduAttachment(pageKey, eduId, attachAp, "1010");
                    break;
                case "1249297648691749894":
                    bindEduAttachment(pageKey, eduId, attachAp, "1020");
                    break;
                case "1408187915879632899":
                    bindEduAttachment(pageKey, eduId, attachAp, "1050");
                    break;
                case "1408187915879632900":
                    bindEduAttachment(pageKey, eduId, attachAp, "1030");
                    break;
                case "1408187915879632901":
                    bindEduAttachment(pageKey, eduId, attachAp, "1040");
                    break;
                // 入职登记表
                case "1255756328329169921":
                    List<Map<String, Object>> checkinAttachs = AttachmentServiceHelper.getAttachments(pageKey, onbrdId, "checkinfopanelap");
                    attachAp.bindData(checkinAttachs);
                    break;
                default:
                    List<Map<String, Object>> otherAttachs = AttachmentServiceHelper.getAttachments(pageKey, eduId, entityKey);
                    attachAp.bindData(otherAttachs);
                    break;
            }

        }
        // Rewrites the same cache entry as afterCreateNewData, with the index set again.
        entity.setIndex(Integer.parseInt(index));
        this.getView().getParentView().getPageCache().put("acceptentity" + index, JSONObject.toJSONString(entity));
    }

    /**
     * @desc 查询教育经历的证书附件
     */
    private void bindEduAttachment(String pageKey,long eduId,AttachmentPanel  attachAp,String certtypeNum){
        IHcfDataDomainService hcfService = IHcfDataDomainService.getInstance();
        // Matches certificates by education record id and certificate type id; a blank type number
        // searches for type id 0.
        QFilter cerFilter = new QFilter("edu.id","=",eduId)
                .and("certtype.id","=",StringUtils.isBlank(certtypeNum) ? 0 : Long.parseLong(certtypeNum));
        DynamicObject[] dys = hcfService.queryHcfAttachedData("hcf_educertificate","id",new QFilter[]{cerFilter});
        // Only the first matching certificate's attachments are bound; with no match the panel is
        // left unbound.
        if(dys != null && dys.length > 0){
            long id = dys[0].getLong("id");
            List<Map<String, Object>> eduAttachs = AttachmentServiceHelper.getAttachments(pageKey, id, "attachmentpanelap");
            attachAp.bindData(eduAttachs);
        }
    }

    private void setLabel(String text, String labelKey) {
        // text is the text to show and labelKey is the label control's key.
        Label label = getView().getControl(labelKey);
        label.setText(text);
    }

    private void setViewVisible() {
        String acceptStatus = this.getView().getFormShowParameter().getCustomParam("acceptstatus");
        // Statuses "20" and "30" hide both flexpanelap8 panels; any other status leaves them
        // shown.
        if(acceptStatus.equals("20") || acceptStatus.equals("30")){
            this.getView().setVisible(Boolean.FALSE, new String[]{FLEXPANELAP8, FLEXPANELAP81});
        }
    }
}
