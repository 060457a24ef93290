/*
 * Finds onboarding bills for the workbench and builds the dynamic collection form from information
 * group definitions. Form building has three cooperating steps: buildInfoGroupEntity lays out
 * panels and controls keyed field<fieldId>, buildField creates the matching field metadata from
 * the source page's property type, and registerDynamicProps adds runtime properties under the same
 * naming. Attachment fields get a panel but no field or property. The class also copies the major
 * certificate onto the onboarding bill and recomputes the percentage of completed groups.
 */
package kd.hr.hom.business.domain.service.impl.collect;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateProp;
import kd.bos.form.IFormView;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.metadata.entity.commonfield.BasedataField;
import kd.bos.metadata.entity.commonfield.CheckBoxField;
import kd.bos.metadata.entity.commonfield.ComboField;
import kd.bos.metadata.entity.commonfield.ComboItem;
import kd.bos.metadata.entity.commonfield.DateField;
import kd.bos.metadata.entity.commonfield.DateRangeField;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.entity.commonfield.TextField;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.AttachmentPanelAp;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.metadata.form.control.VectorAp;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hom.business.application.hcf.IHomToHcfAppService;
import kd.hr.hom.business.domain.repository.OnbrdBillRepository;
import kd.hr.hom.business.domain.repository.common.HomCommonRepository;
import kd.hr.hom.business.domain.service.collect.DynamicFiledViewServiceFactory;
import kd.hr.hom.business.domain.service.collect.ICollectService;
import kd.hr.hom.common.constant.InfoGroupFieldConstants;
import kd.hr.hom.common.entity.DynViewParamEntity;
import kd.hr.hom.common.entity.InfoGroupConfigEntity;
import kd.hr.hom.common.enums.InfoGroupFieldTypeEnum;
import kd.hr.hom.common.util.FlexBuildUtils;
import kd.sdk.hr.hom.common.InfoGroupEntity;

public class CollectServiceImpl implements ICollectService {

    private static final HRBaseServiceHelper COLLECT_HELPER = new HRBaseServiceHelper("hom_collect");

    /** 信息组完成状态：已完成 */
    private static final String GROUP_STATUS_COMPLETE = "1";

    /**
     * Two-step lookup: first the bills in the given onboarding status within the admin orgs and HR
     * business units, then their collect records in the given collect status. distinct keeps each
     * bill once when several collect records point to it.
     */
    @Override
    public List<Long> workTableCollectOnbIds(String onbrdStatus, String collectStatus, List<Long> adminOrgIds,
            List<Long> hrbuIds) {
        List<Long> onbrdIds = OnbrdBillRepository.findOnbrdBillIdsOfOrgs(onbrdStatus, adminOrgIds, hrbuIds);
        QFilter filter = new QFilter("onboard", "in", onbrdIds).and("collectstatus", "=", collectStatus);
        return Arrays.stream(COLLECT_HELPER.query("onboard", filter.toArray()))
                .map(collect -> collect.getLong("onboard")).distinct().collect(Collectors.toList());
    }

    /**
     * ctlKey has to name an attachment panel on the view, since the control is used as an
     * AttachmentPanel.
     */
    @Override
    public void dynEntityBindAttach(List<Map<String, Object>> attachments, String ctlKey, IFormView view) {
        AttachmentPanel attachmentPanel = view.getControl(ctlKey);
        attachmentPanel.bindData(attachments);
    }

    @Override
    public void registerDynamicProps(String prefix, DynamicObjectType type, InfoGroupEntity.InfoGroupField field,
            DynamicObject sample, String suffix) {
        // Attachment fields stop here; buildInfoGroupEntity shows them as attachment panels
        // instead of data properties.
        if (isAttach(field)) {
            return;
        }
        // The source property is looked up on the sample's own type by field key. Its simple class
        // name, such as BasedataProp, picks the registering service, and an empty name is used
        // when the sample has no such property. Example: prefix entryfield, field id 12 and suffix
        // 3 give the property name entryfield123.
        IDataEntityProperty source = sample.getDataEntityType().getProperties().get(field.getFieldKey());
        String propType = source == null ? "" : source.getClass().getSimpleName();
        DynamicFiledViewServiceFactory.getDynamicFiledViewService(propType)
                .registerDynamicProps(type, prefix + field.getFieldId() + suffix, source, field.getFieldKey(), field);
    }

    @Override
    public Field<?> buildField(InfoGroupEntity.InfoGroupField field, String suffix) {
        // The same key serves as field id and key and matches the FieldAp that hosts it; the
        // source property comes from the metadata of the field's own page, not from a sample
        // object.
        String key = "field" + field.getFieldId() + suffix;
        IDataEntityProperty source = MetadataServiceHelper.getDataEntityType(field.getPageKey()).getProperties()
                .get(field.getFieldKey());
        Field<?> result;
        // The patent validity field is tested first, so it becomes a date range whatever its
        // source type. Other fields follow the source property's class, and anything else,
        // including a field absent from the page, falls back to a TextField.
        if (InfoGroupFieldConstants.RSM_PTDATA.equals(field.getFieldId())) {
            // 专利有效期：起止日期分别存于 <标识>_ptstartdate、<标识>_ptendingdate
            DateRangeField dateRangeField = new DateRangeField();
            dateRangeField.setStartDateFieldKey(key + "_ptstartdate");
            dateRangeField.setStartDateFieldName(key + "_ptstartdate");
            dateRangeField.setEndDateFieldKey(key + "_ptendingdate");
            dateRangeField.setEndDateFieldName(key + "_ptendingdate");
            result = dateRangeField;
        } else if (source instanceof BasedataProp) {
            BasedataField basedataField = new BasedataField();
            // Points at the same base entity as the source, so the new field looks up the same
            // records.
            basedataField.setBaseEntityId(((BasedataProp) source).getBaseEntityId());
            result = basedataField;
        } else if (source instanceof ComboProp) {
            ComboField comboField = new ComboField();
            // Each combo item is copied with its value and name as value and caption, in the
            // source order.
            comboField.setItems(((ComboProp) source).getComboItems().stream().map(valueMapItem -> {
                ComboItem item = new ComboItem();
                item.setValue(valueMapItem.getValue());
                item.setCaption(valueMapItem.getName());
                return item;
            }).collect(Collectors.toList()));
            result = comboField;
        } else if (source instanceof DateProp) {
            result = new DateField();
        } else if (source instanceof BooleanProp) {
            result = new CheckBoxField();
        } else {
            result = new TextField();
        }
        result.setId(key);
        result.setKey(key);
        result.setName(new LocaleString(field.getFieldName()));
        return result;
    }

    /**
     * Builds one wrapping row panel per group, keyed by the lower-cased group number, and adds it
     * to panel. Each field gets a board 50% wide, so two fields share a row. Example: group number
     * EDU with fields 7 and 8 yields infogroupfieldedu holding fieldboard7 and fieldboard8.
     */
    @Override
    public void buildInfoGroupEntity(InfoGroupConfigEntity config, InfoGroupEntity infoGroup, FlexPanelAp panel,
            DynViewParamEntity param) {
        FlexPanelAp groupPanel = FlexBuildUtils.buildFlexPanelAp("infogroupfield" + infoGroup.getInfoGroupNumber().toLowerCase());
        groupPanel.setDirection("row");
        groupPanel.setWrap(true);
        panel.getItems().add(groupPanel);
        for (InfoGroupEntity.InfoGroupField field : infoGroup.getInfoGroupFieldList()) {
            FlexPanelAp board = FlexBuildUtils.buildFlexPanelAp("fieldboard" + field.getFieldId());
            board.setAlignItems("center");
            board.setWidth(new LocaleString("50%"));
            groupPanel.getItems().add(board);
            // Attachment fields get an AttachmentPanelAp keyed field<fieldId> instead of a field
            // control, in line with registerDynamicProps skipping them.
            if (isAttach(field)) {
                AttachmentPanelAp attachmentPanelAp = new AttachmentPanelAp();
                attachmentPanelAp.setKey("field" + field.getFieldId());
                attachmentPanelAp.setName(new LocaleString(field.getFieldName()));
                board.getItems().add(attachmentPanelAp);
            } else {
                FieldAp fieldAp = new FieldAp();
                fieldAp.setKey("field" + field.getFieldId());
                fieldAp.setName(new LocaleString(field.getFieldName()));
                // Empty suffix, so the field key equals the control key field<fieldId>.
                fieldAp.setField(buildField(field, ""));
                board.getItems().add(fieldAp);
            }
            // Only approval views get markers; each board receives both, green approveon followed
            // by red approveoff.
            if (param.isApprove()) {
                // 审批标识：approveon 为审核无误，点击后标记为需驳回（approveoff）
                board.getItems().add(buildApproveVector("approveon" + field.getFieldId(), "#1BA854"));
                board.getItems().add(buildApproveVector("approveoff" + field.getFieldId(), "#FB2323"));
            }
        }
    }

    /**
     * Approval marker: a vector icon with the kdfont-shenpi font class in the given color.
     */
    private VectorAp buildApproveVector(String key, String color) {
        VectorAp vectorAp = new VectorAp();
        vectorAp.setKey(key);
        vectorAp.setFontClass("kdfont-shenpi");
        vectorAp.setForeColor(color);
        return vectorAp;
    }

    /**
     * Reads the candidate's hcf_cancre rows through IHomToHcfAppService and takes the first row
     * flagged ismajor. If there is none, or the bill is missing, the bill stays unchanged;
     * otherwise its certificate type and number are overwritten and saved.
     */
    @Override
    public void syncMajorCertInfo(Long candidateId, Long onboardId) {
        DynamicObjectCollection certificates = IHomToHcfAppService.getInstance().getHisMultiRowEntity(candidateId, "hcf_cancre");
        DynamicObject major = certificates.stream().filter(certificate -> certificate.getBoolean("ismajor")).findFirst().orElse(null);
        DynamicObject bill = HomCommonRepository.queryDynamicObjectByPk("hom_onbrdinfo", "", onboardId);
        if (major == null || bill == null) {
            return;
        }
        bill.set("certificatetype", major.get("credentialstype"));
        bill.set("certificatenumber", major.getString("number"));
        HomCommonRepository.updateDynamicObject("hom_onbrdinfo", bill);
    }

    /**
     * Loads the bill's collect record; without one nothing is written. Progress is the integer
     * percentage of groups with status "1", truncated: 3 of 4 gives 75, 2 of 3 gives 66, and no
     * groups gives 0 instead of dividing by zero.
     */
    @Override
    public void syncSubmitPro(long onboardId) {
        DynamicObject collect = COLLECT_HELPER.queryOne("", new QFilter("onboard", "=", onboardId));
        if (collect == null) {
            return;
        }
        DynamicObjectCollection groups = collect.getDynamicObjectCollection("infogroupentry");
        long complete = groups.stream().filter(group -> GROUP_STATUS_COMPLETE.equals(group.getString("groupstatus"))).count();
        collect.set("submitpro", groups.isEmpty() ? 0 : (int) (complete * 100 / groups.size()));
        COLLECT_HELPER.update(new DynamicObject[]{collect});
    }

    /**
     * Compares the numeric field type with the ATTACH enum's string type parsed as an int.
     */
    private boolean isAttach(InfoGroupEntity.InfoGroupField field) {
        return field.getFieldType() == Integer.parseInt(InfoGroupFieldTypeEnum.ATTACH.getFieldType());
    }
}
