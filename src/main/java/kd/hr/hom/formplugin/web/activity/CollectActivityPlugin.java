/*
 * Loads the stored collect activity for the bill and, by the form id's prefix, fills embedded
 * child forms. Acceptance pages get one detail form per picture or attachment field. Collect and
 * approve pages get either an info-group form or a template-matching form, and approve pages also
 * get a log form. The template's entries are turned into an info-group config that both paths use,
 * and every child form is opened in a container through the same helper.
 */
package kd.hr.hom.formplugin.web.activity;

import java.util.EventObject;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.hr.hbp.common.control.HRFlexPanelAp;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.hr.hom.business.application.hcf.IHomToHcfAppService;
import kd.hr.hom.business.domain.repository.common.HomCommonRepository;
import kd.hr.hom.common.entity.AcceptManageEntity;
import kd.hr.hom.common.entity.InfoGroupConfigEntity;
import kd.hr.hom.common.enums.CollectDynFormTypeEnum;
import kd.hr.hom.common.enums.InfoGroupFieldTypeEnum;
import kd.sdk.hr.hom.common.InfoGroupEntity;

/**
 * 信息采集、信息审核及资料验收页面：按采集活动的信息采集模板（collecttemplate）在 infogrouppanel 中显示信息组页面，
 * 未匹配到模板时显示重新匹配页面；审核页面在 collectapprovelog 中显示审核日志；
 * 验收页面为模板的每个图片、附件字段显示一个验收项（acceptflex<序号>）
 */
public class CollectActivityPlugin extends HRCoreBaseBillEdit {

    private static final String INFO_GROUP_PANEL = "infogrouppanel";

    private static final String APPROVE_LOG_PANEL = "collectapprovelog";

    private static final String ACCEPT_PANEL = "acceptflex";

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // 重新匹配模板后页面再次显示，所以按存储的采集活动显示
        DynamicObject collect = HomCommonRepository.queryDynamicObjectByPk("hom_collect", "", this.getModel().getDataEntity().getPkValue());
        // No child forms are opened when no stored activity matches the bill's primary key.
        if (collect == null) {
            return;
        }
        String formId = this.getView().getFormShowParameter().getFormId();
        DynamicObject template = collect.getDynamicObject("collecttemplate");
        // Acceptance pages are handled first and return early, so they never show the log or
        // info-group forms.
        if (formId.startsWith("hom_acceptmanage")) {
            // Without a template an empty config is passed, so the accept panel is rebuilt with no
            // items.
            this.showAcceptItems(collect, template == null ? new InfoGroupConfigEntity() : this.getConfig(template));
            return;
        }
        boolean approve = formId.startsWith("hom_collectapprove");
        // The approval log goes into its own container in addition to, not instead of, the
        // info-group form below.
        if (approve) {
            FormShowParameter logParameter = this.inContainer("hom_collectlogview", APPROVE_LOG_PANEL);
            logParameter.setCustomParam("activityId", collect.getLong("id"));
            this.getView().showForm(logParameter);
        }
        FormShowParameter parameter;
        // 模板匹配失败（templateresult 为 0）或尚未匹配时重新匹配
        if (template == null || "0".equals(collect.getString("templateresult"))) {
            parameter = this.inContainer("hom_collecttemplatematch", INFO_GROUP_PANEL);
            parameter.setCustomParam("onboardId", collect.getLong("onboard.id"));
            parameter.setCustomParam("id", collect.getLong("id"));
        } else {
            parameter = this.inContainer("hom_infogroupdyn", INFO_GROUP_PANEL);
            parameter.setCustomParam("config", this.getConfig(template));
            parameter.setCustomParam("formtype", CollectDynFormTypeEnum.MANAGE.getFormType());
            // The status passed is the approve status on the approval page and the collect status
            // otherwise; the approve flag is the string 1 only there and null elsewhere.
            parameter.setCustomParam("status", collect.getString(approve ? "approvestatus" : "collectstatus"));
            parameter.setCustomParam("onboardid", collect.getLong("onboard.candidate.id"));
            parameter.setCustomParam("approve", approve ? "1" : null);
        }
        // Both branches target infogrouppanel, so one of the two forms is shown there.
        this.getView().showForm(parameter);
    }

    /**
     * 模板的信息组（分录 entryentity 的 infogroup）及各信息组的字段（子分录 subentryentity）
     */
    private InfoGroupConfigEntity getConfig(DynamicObject template) {
        // Copies the template into a plain config object in entry and sub-entry order, so each
        // group lists its fields as they appear in the template.
        InfoGroupConfigEntity config = new InfoGroupConfigEntity();
        config.setConfigName(template.getString("name"));
        for (DynamicObject row : template.getDynamicObjectCollection("entryentity")) {
            InfoGroupEntity group = new InfoGroupEntity();
            group.setInfoGroupId(row.getLong("infogroup.id"));
            group.setInfoGroupNumber(row.getString("infogroup.number"));
            group.setInfoGroupName(row.getString("infogroup.name"));
            group.setMultipleEntity(row.getBoolean("infogroup.multipleentity"));
            for (DynamicObject fieldRow : row.getDynamicObjectCollection("subentryentity")) {
                InfoGroupEntity.InfoGroupField field = new InfoGroupEntity.InfoGroupField();
                field.setFieldId(fieldRow.getLong("fieldid"));
                field.setFieldName(fieldRow.getString("fieldname"));
                field.setPageKey(fieldRow.getString("pagekey"));
                field.setFieldKey(fieldRow.getString("fieldkey"));
                field.setFieldType(fieldRow.getInt("fieldtype"));
                field.setFieldApprove(fieldRow.getBoolean("fieldapprove"));
                group.getInfoGroupFieldList().add(field);
            }
            config.getInfoGroupEntityList().add(group);
        }
        return config;
    }

    /**
     * 每个图片、附件字段一个验收项，字段所在的记录为候选人档案的记录或入职单
     */
    private void showAcceptItems(DynamicObject collect, InfoGroupConfigEntity config) {
        // Fields of all groups are flattened in template order and only picture and attachment
        // types are kept. A field's index in this list becomes its container suffix; for example,
        // the third kept field goes to acceptflex2.
        List<InfoGroupEntity.InfoGroupField> fields = config.getInfoGroupEntityList().stream()
                .flatMap(group -> group.getInfoGroupFieldList().stream())
                .filter(field -> this.isType(field, InfoGroupFieldTypeEnum.PICTURE) || this.isType(field, InfoGroupFieldTypeEnum.ATTACH))
                .collect(Collectors.toList());
        // The accept panel's metadata is rebuilt as a column of flex containers, one per kept
        // field, so each target container exists when its detail form is shown below.
        FlexPanelAp acceptPanel = new HRFlexPanelAp.Builder(ACCEPT_PANEL).setDirection("column").build();
        for (int index = 0; index < fields.size(); index++) {
            acceptPanel.getItems().add(new HRFlexPanelAp.Builder(ACCEPT_PANEL + index).build());
        }
        this.getView().updateControlMetadata(ACCEPT_PANEL, acceptPanel.createControl());
        for (int index = 0; index < fields.size(); index++) {
            InfoGroupEntity.InfoGroupField field = fields.get(index);
            AcceptManageEntity item = new AcceptManageEntity();
            item.setFieldName(field.getFieldName());
            // The item's field key carries the field id as a string, while its entity key carries
            // the template's field key.
            item.setFieldKey(String.valueOf(field.getFieldId()));
            item.setPageKey(field.getPageKey());
            item.setEntityKey(field.getFieldKey());
            // Item type is 1 for pictures and 2 for attachments; the filter above leaves no other
            // type.
            item.setFieldType(this.isType(field, InfoGroupFieldTypeEnum.PICTURE) ? 1 : 2);
            // Fields whose page key contains hcf_ are read from the candidate's single-row record
            // for that page; any other field belongs to the onboarding bill itself.
            DynamicObject record = field.getPageKey().contains("hcf_")
                    ? IHomToHcfAppService.getInstance().getSingleRowEntity(collect.getLong("onboard.candidate.id"), field.getPageKey())
                    : collect.getDynamicObject("onboard");
            // A missing record gives id 0.
            item.setEduId(record == null ? 0L : record.getLong("id"));
            FormShowParameter parameter = this.inContainer("hom_acceptmanagedetail", ACCEPT_PANEL + index);
            parameter.setCustomParam("index", index);
            parameter.setCustomParam("acceptentity", item);
            parameter.setCustomParam("onboardid", collect.getLong("onboard.id"));
            parameter.setCustomParam("collectconfighisid", collect.getLong("id"));
            parameter.setCustomParam("acceptstatus", collect.getString("acceptstatus"));
            this.getView().showForm(parameter);
        }
    }

    private boolean isType(InfoGroupEntity.InfoGroupField field, InfoGroupFieldTypeEnum type) {
        // The enum holds the type as a string, so it is parsed on each call; a non-numeric value
        // would throw NumberFormatException.
        return field.getFieldType() == Integer.parseInt(type.getFieldType());
    }

    /**
     * Builds a show parameter that embeds the form in the container with the given key instead of
     * opening a separate window.
     */
    private FormShowParameter inContainer(String formId, String containerKey) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.getOpenStyle().setShowType(ShowType.InContainer);
        parameter.getOpenStyle().setTargetKey(containerKey);
        return parameter;
    }
}
