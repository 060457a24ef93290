/*
 * Builds a dynamic collection form from the InfoGroupConfigEntity in the "config" parameter, with
 * one tab per info group. loadCustomControlMetas sends the loadMetas layout to the client, and
 * beforeBindData and afterCreateNewData rebuild the same layout on the server. getEntityType
 * registers matching properties on a cloned entity type, and onGetControl creates controls for the
 * generated keys. beforeBindData also caches the config and loads the candidate's stored records
 * through syncCandidateInfo. afterBindData fills five key lists by a rule chosen from the parent
 * page and applies them together; closedCallBack saves a record returned from the add dialog, and
 * afterDoOperation toggles approval flags here and on opened sub-pages.
 */
package kd.hr.hom.formplugin.web.collectconfig;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.TypeUtils;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.datamodel.events.GetEntityTypeEventArgs;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.container.TabPage;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.DecimalEdit;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.EntryEntity;
import kd.bos.metadata.entity.commonfield.ComboField;
import kd.bos.metadata.entity.commonfield.ComboItem;
import kd.bos.metadata.entity.commonfield.DateRangeField;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.container.TabAp;
import kd.bos.metadata.form.container.TabPageAp;
import kd.bos.metadata.form.control.ButtonAp;
import kd.bos.metadata.form.control.EntryAp;
import kd.bos.metadata.form.control.EntryFieldAp;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.orm.util.StringUtils;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.common.control.HRFlexPanelAp;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.application.hcf.IHomToHcfAppService;
import kd.hr.hom.business.domain.repository.common.HomCommonRepository;
import kd.hr.hom.business.domain.service.ServiceFactory;
import kd.hr.hom.business.domain.service.collect.DynamicFiledViewServiceFactory;
import kd.hr.hom.business.domain.service.collect.ICollectGroupStatusService;
import kd.hr.hom.business.domain.service.collect.ICollectService;
import kd.hr.hom.business.domain.service.collect.ISyncCollectToHcf;
import kd.hr.hom.business.domain.service.common.IHomConfigService;
import kd.hr.hom.business.domain.service.common.IPreOpenFormCheckService;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdBillDomainService;
import kd.hr.hom.common.constant.InfoGroupFieldConstants;
import kd.hr.hom.common.entity.DynViewParamEntity;
import kd.hr.hom.common.entity.ImageCacheEntity;
import kd.hr.hom.common.entity.InfoGroupAttachEntity;
import kd.hr.hom.common.entity.InfoGroupCertEntity;
import kd.hr.hom.common.entity.InfoGroupConfigEntity;
import kd.hr.hom.common.enums.CollectDynFormTypeEnum;
import kd.hr.hom.common.enums.InfoGroupCertTypeEnum;
import kd.hr.hom.common.enums.InfoGroupEnum;
import kd.hr.hom.common.enums.InfoGroupFieldTypeEnum;
import kd.hr.hom.common.util.FlexBuildUtils;
import kd.hr.hom.formplugin.common.CustomStyleUtils;
import kd.hr.hom.formplugin.web.activity.AbstractCollectDynViewPlugin;
import kd.sdk.hr.hom.common.InfoGroupEntity;

/**
 * Relies on inherited helpers such as getInfoGroupConfigData, getCurrentInfoGroup, isApprove,
 * buildTabPage, buildButton, setBaseControl, cacheAttach and clickCancel. getDynView returns this
 * plugin's own view, so the inherited logic works on this form.
 */
public class InfoGroupDynViewPlugin extends AbstractCollectDynViewPlugin {

    /**
     * Used for two messages: the warning when an address row lacks a configured field, and the
     * trace of returned attachment JSON in closedCallBack.
     */
    private static final Log logger = LogFactory.getLog(InfoGroupDynViewPlugin.class);

    /**
     * Keys are entity ids of the parent view, and each value fills the key lists for that page.
     * pageFieldShow may first remap a submitted or rejected page to its finished or passed
     * counterpart, and any id missing here falls back to defaultShowView. The map is an instance
     * field built from method references, so its rules write into this instance's lists.
     */
    private final Map<String, Consumer<InfoGroupConfigEntity>> PAGE_MAP = ImmutableMap.<String, Consumer<InfoGroupConfigEntity>>builder()
        .put("hom_collectapprovefail", this::collectApproveFailView)
        .put("hom_collectmanagesub", this::collectManageSubView)
        .put("hom_collectmanagefin", this::collectManageFinView)
        .put("hom_collectapproveing", this::collectApprovingView)
        .put("hom_collectapprovepass", this::collectApprovePassView)
        .put("hom_collectapprovereject", this::collectApproveRejectView)
        .put("hom_collectapproveremit", this::collectApproveRemitView)
        .build();

    /**
     * Holds "fieldboard"+fieldId keys of single-row group fields that do not need approval.
     * afterDoOperation fills it before showing or hiding those keys, and beginInitFieldShow
     * empties it at every bind.
     */
    private final List<String> nonApproveFieldList = new ArrayList<>();

    /**
     * Keys to hide. pageFieldShow and the view rules fill this list, and endInitFieldShow applies
     * it first, so a key that is also in showFieldList ends up visible.
     */
    private final List<String> hideFieldList = new ArrayList<>();

    /**
     * Keys to show, applied after the hide list. pageFieldShow adds the save and cancel buttons of
     * the groups listed in the "cacheSingleButton" page entry here.
     */
    private final List<String> showFieldList = new ArrayList<>();

    /**
     * Keys to disable, applied before enableFieldList. A key in both lists therefore ends up
     * enabled.
     */
    private final List<String> disableFieldList = new ArrayList<>();

    /**
     * Keys to enable. Because this list is applied last, its entries override disables from any
     * view rule. One example is the certificate group panel opened by defaultShowView.
     */
    private final List<String> enableFieldList = new ArrayList<>();

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        // The shared pre-open check gets the event args themselves, so its result applies to this
        // opening before any layout is built.
        IPreOpenFormCheckService.getInstance().isHandlerCheck(e);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // Without a "config" parameter there are no info groups to build, so no control is added
        // and no data is synced.
        if (HRObjectUtils.isEmpty(this.getView().getFormShowParameter().getCustomParam("config"))) {
            return;
        }
        DynamicObject dataEntity = this.getModel().getDataEntity();
        // Goes through the current entity's basedata properties. Any property still empty is set
        // from its "<name>_id" companion through setValue, so a reference held only as an id is
        // resolved before binding.
        dataEntity.getDataEntityType().getProperties().forEach(property -> {
            if (!(property instanceof BasedataProp)) return;
            if (HRObjectUtils.isEmpty(property.getValue(dataEntity))) {
                this.getModel().setValue(property.getName(), dataEntity.getDataEntityType().getProperties().get(property.getName() + "_id").getValue(dataEntity));
            }
        });
        this.cacheCertConfig();
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        JSONObject config = formShowParameter.getCustomParam("config");
        boolean isDataView = CollectDynFormTypeEnum.MANAGE.getFormType().equals(formShowParameter.getCustomParam("formtype"));
        // The parameter arrives here as a JSON object and is converted with fastjson's TypeUtils.
        // loadCustomControlMetas reads the same parameter as the entity directly.
        InfoGroupConfigEntity infoGroupConfigEntity = TypeUtils.castToJavaBean(config, InfoGroupConfigEntity.class);
        DynViewParamEntity dynViewParamEntity =
            new DynViewParamEntity.Builder()
                .setDataView(isDataView)
                .setApprove(this.isApprove())
                .setStatus(formShowParameter.getCustomParam("status")).build();
        // Rebuilds the panel metadata that loadCustomControlMetas sent to the client. Its runtime
        // children are moved into the existing "infogroupflex" container and indexed, so the
        // server-side view can resolve the generated keys through getControl and onGetControl.
        FlexPanelAp flexPanelAp = this.loadMetas(null, infoGroupConfigEntity, dynViewParamEntity);
        Container fldPanel = this.getView().getControl("infogroupflex");
        fldPanel.getItems().addAll(((Container)flexPanelAp.buildRuntimeControl()).getItems());
        this.getView().createControlIndex(fldPanel.getItems());
        Label labelap = this.getControl("labelap");
        labelap.setText(infoGroupConfigEntity.getConfigName());
        List<InfoGroupEntity> infoGroupEntityList = infoGroupConfigEntity.getInfoGroupEntityList();
        IPageCache pageCache = this.getPageCache();
        // onGetControl parses this JSON to recognise generated control keys and returns early
        // while the entry is missing. The entry must therefore be written before any generated
        // control is used.
        pageCache.put("infoGroupConfig", JSONObject.toJSONString(infoGroupConfigEntity));
        // Sets the form-level certificate-type combo, registered in getEntityType, to the id-card
        // type. Rows added from the dialog later copy this field into "entryfieldcert".
        this.getModel().setValue("fieldcerttype", InfoGroupCertTypeEnum.IDCARD.getId());
        this.syncCandidateInfo(formShowParameter, infoGroupEntityList);
        // The setValue calls above and in syncCandidateInfo only load stored data. Clearing the
        // flag stops that loading from counting as a user change.
        this.getModel().setDataChanged(false);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        // The key list is built from the cached config on every operation. Multi-row groups are
        // skipped because their sub-pages receive the same operation further down and apply it
        // themselves.
        InfoGroupConfigEntity infoGroupConfigData = this.getInfoGroupConfigData();
        infoGroupConfigData.getInfoGroupEntityList().forEach(infoGroupEntity -> {
            if (infoGroupEntity.isMultipleEntity()) { // 多信息项
                return;
            }
            List<InfoGroupEntity.InfoGroupField> infoGroupFieldList = infoGroupEntity.getInfoGroupFieldList();
            infoGroupFieldList.forEach(infoGroupField -> {
                if (!infoGroupField.isFieldApprove()) {
                    nonApproveFieldList.add("fieldboard" + infoGroupField.getFieldId());
                }
            });
        });
        // "multiPageIdList" is written by showInfoGroupFormShowParameter and holds the sub-page of
        // each multi-row group opened so far. An empty or missing value leaves the array empty, so
        // no sub-page is touched.
        String multiPageIdList = this.getPageCache().get("multiPageIdList");
        String[] multiPageIdArr = new String[0];
        if (HRStringUtils.isNotEmpty(multiPageIdList)) {
            multiPageIdArr = HRStringUtils.split(multiPageIdList, ",");
        }
        // Only showapprove and hiddenapprove change visibility. submitcollect and any other
        // operation key stop after the list above is built.
        if (!"submitcollect".equalsIgnoreCase(afterDoOperationEventArgs.getOperateKey())) {
            if ("showapprove".equalsIgnoreCase(afterDoOperationEventArgs.getOperateKey())) {
                this.getView().setVisible(Boolean.TRUE, nonApproveFieldList.toArray(new String[0]));
                if (!HRArrayUtils.isEmpty(multiPageIdArr)) {
                    for (String multiPageId : multiPageIdArr) {
                        // Each sub-page id cached in "multiPageIdList" gets a new data model and
                        // runs the same operation itself. sendFormAction then pushes that
                        // sub-page's changes to the client together with this page's.
                        IFormView view = this.getView().getView(multiPageId);
                        view.getModel().createNewData();
                        view.invokeOperation("showapprove");
                        this.getView().sendFormAction(view);
                    }
                }
                // After all fields are shown again, the groups that hiddenApprove swapped to the
                // placeholder panel get their data panel back.
                this.hiddenEmptyPage(infoGroupConfigData);
            } else if ("hiddenapprove".equalsIgnoreCase(afterDoOperationEventArgs.getOperateKey())) {
                this.getView().setVisible(Boolean.FALSE, nonApproveFieldList.toArray(new String[0]));
                if (!HRArrayUtils.isEmpty(multiPageIdArr)) {
                    for (String multiPageId : multiPageIdArr) {
                        IFormView view = this.getView().getView(multiPageId);
                        view.getModel().createNewData();
                        view.invokeOperation("hiddenapprove");
                        this.getView().sendFormAction(view);
                    }
                }
                // 判断是否所有的页面字段都是不需要审批的，若是，显示暂无审批内容
                this.showEmptyPage(infoGroupConfigData);
            }
        }
    }

    /**
     * For every group without a field marked for approval, hides the "infogroupdataflex" data
     * panel and shows the "infogroupdataflex1" panel that loadMetas builds beside it. It then
     * opens hom_approveemptypage inside that panel. A group with an empty field list qualifies
     * too, because anyMatch over an empty stream is false.
     */
    private void showEmptyPage(InfoGroupConfigEntity infoGroupConfigData) {
        infoGroupConfigData.getInfoGroupEntityList().forEach(infoGroupEntity -> {
            boolean hasApproveField = infoGroupEntity.getInfoGroupFieldList().stream().anyMatch(InfoGroupEntity.InfoGroupField::isFieldApprove);
            if (!hasApproveField) {
                this.getView().setVisible(Boolean.TRUE,
                        new String[] {"infogroupdataflex1" + infoGroupEntity.getInfoGroupNumber().toLowerCase()});
                this.getView().setVisible(Boolean.FALSE,
                        new String[] {"infogroupdataflex" + infoGroupEntity.getInfoGroupNumber().toLowerCase()});
                FormShowParameter formShowParameter = new FormShowParameter();
                formShowParameter.getOpenStyle()
                                 .setTargetKey("infogroupdataflex1" + infoGroupEntity.getInfoGroupNumber()
                                                                                     .toLowerCase());
                formShowParameter.setFormId("hom_approveemptypage");
                formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
                this.getView().showForm(formShowParameter);
            }
        });
    }

    /**
     * Reverses showEmptyPage for the same groups by making the data panel visible and hiding the
     * placeholder panel. The placeholder form opened earlier stays in its container, only hidden.
     */
    private void hiddenEmptyPage(InfoGroupConfigEntity infoGroupConfigData) {
        infoGroupConfigData.getInfoGroupEntityList().forEach(infoGroupEntity -> {
            boolean hasApproveField = infoGroupEntity.getInfoGroupFieldList().stream().anyMatch(InfoGroupEntity.InfoGroupField::isFieldApprove);
            if (!hasApproveField) {
                this.getView().setVisible(Boolean.TRUE,
                        new String[] {"infogroupdataflex" + infoGroupEntity.getInfoGroupNumber().toLowerCase()});
                this.getView().setVisible(Boolean.FALSE,
                        new String[] {"infogroupdataflex1" + infoGroupEntity.getInfoGroupNumber().toLowerCase()});
            }
        });
    }

    /**
     * 同步候选人信息
     *
     * @param formShowParameter 表单参数
     * @param infoGroupEntityList 关联信息项列表
     */
    private void syncCandidateInfo(FormShowParameter formShowParameter, List<InfoGroupEntity> infoGroupEntityList) {
        // Runs only when an "onboardid" parameter is present and "textfield" is still empty. The
        // "syncCandidate" page-cache flag, set before any loading starts, then keeps it from
        // running more than once per page.
        if (!HRObjectUtils.isEmpty(formShowParameter.getCustomParam("onboardid")) && HRObjectUtils.isEmpty(this.getModel().getValue("textfield"))) {
            if ("1".equals(this.getPageCache().get("syncCandidate"))) {
                return;
            }
            // onboardId comes from the parent bill and keys the HOM record and attachment reads.
            // candidateId, parsed from the "onboardid" parameter, keys the HCF reads.
            long onboardId = this.getView().getParentView().getModel().getDataEntity().getLong("onboard.id");
            this.getPageCache().put("syncCandidate", "1");
            // Fields are grouped by page key. HCF pages of single-row groups go to hcfSingleMap,
            // and non-HCF pages of every group go to homEntityMap. Each multi-row group collects
            // its HCF pages in its own hcfMultiMap.
            Map<String, List<InfoGroupEntity.InfoGroupField>> hcfSingleMap = Maps.newHashMapWithExpectedSize(3);
            Map<String, List<InfoGroupEntity.InfoGroupField>> homEntityMap = Maps.newHashMapWithExpectedSize(3);
            Long candidateId = Long.parseLong(formShowParameter.getCustomParam("onboardid").toString());
            List<InfoGroupAttachEntity> attachEntityList = new ArrayList<>();
            // Links each single-row page key to its group, so the id of the record loaded for that
            // page can be stored on the group's "field"+groupId property. If two groups share a
            // page key, the group handled later wins.
            Map<String, InfoGroupEntity> map = new HashMap<>();
            infoGroupEntityList.forEach(infoGroupEntity -> {
                // 多信息项
                if (infoGroupEntity.isMultipleEntity()) {
                    // For one multi-row group, records each source record id with the entry row
                    // index created for it. syncCandidateEduCertificate uses this to place
                    // certificates on the row of their education record.
                    Map<Long, Integer> keyIndexMap = Maps.newHashMapWithExpectedSize(3);
                    Map<String, List<InfoGroupEntity.InfoGroupField>> hcfMultiMap = Maps.newHashMapWithExpectedSize(3);
                    infoGroupEntity.getInfoGroupFieldList().forEach(field -> {
                        String fieldPageKey = field.getPageKey();
                        // 人事档案实体
                        if (fieldPageKey.contains("hcf_")) {
                            ServiceFactory.getService(ISyncCollectToHcf.class).fillEntityMap(hcfMultiMap, field, fieldPageKey);
                        } else {
                            // 非人事档案实体
                            ServiceFactory.getService(ISyncCollectToHcf.class).fillEntityMap(homEntityMap, field, fieldPageKey);
                        }
                    });
                    // 多条数据，需要创建多行实体
                    for (Map.Entry<String, List<InfoGroupEntity.InfoGroupField>> hcfMultiEntry : hcfMultiMap.entrySet()) {
                        String multiPageKey = hcfMultiEntry.getKey();
                        DynamicObjectCollection multiRowEntity = IHomToHcfAppService.getInstance().getHisMultiRowEntity(candidateId, multiPageKey);
                        if (CollectionUtils.isEmpty(multiRowEntity)) {
                            continue;
                        }
                        // Certificate rows are attached to education rows, so they are skipped
                        // here. They are filled in afterwards by syncCandidateEduCertificate, once
                        // every education entry row and its index exist.
                        if ("hcf_educertificate".equals(multiPageKey)) {
                            continue;
                        } else if ("hcf_caneduexp".equals(multiPageKey)) {
                            // Rows with a graduation date move to the end, latest first; the
                            // admission pass then re-sorts those moved rows, or all rows if none
                            // had one, by admission date. Example: A (earlier graduation), B
                            // (none), C (later graduation) become B, C, A. If C and A both have
                            // admission dates, they move to the end again, ordered by admission
                            // date.
                            List<DynamicObject> collect = multiRowEntity.stream().filter(dy -> !HRObjectUtils.isEmpty(dy.getDate("gradutiondate"))).sorted(Comparator.comparing(dy -> dy.getDate("gradutiondate"), Comparator.reverseOrder())).collect(Collectors.toList());
                            multiRowEntity.removeAll(collect);
                            multiRowEntity.addAll(collect);
                            collect = ((collect.isEmpty() ? multiRowEntity : collect)).stream().filter(dy -> !HRObjectUtils.isEmpty(dy.getDate("admissiondate"))).sorted(Comparator.comparing(dy -> dy.getDate("admissiondate"), Comparator.reverseOrder())).collect(Collectors.toList());
                            multiRowEntity.removeAll(collect);
                            multiRowEntity.addAll(collect);
                        }
                        // Entry rows are created in the order multiRowEntity has now, so the sort
                        // above decides the order in which education rows appear.
                        syncMutilInfoGroupData(multiRowEntity, infoGroupEntity, hcfMultiEntry.getValue(), keyIndexMap, attachEntityList);
                    }
                    // 同步教育经历证书信息
                    if (hcfMultiMap.containsKey("hcf_educertificate")) {
                        // Runs after all pages of the group are loaded, so keyIndexMap already
                        // holds every education row index. The certificate fields it needs are the
                        // ones gathered in hcfMultiMap under the page skipped above.
                        syncCandidateEduCertificate(candidateId, attachEntityList, infoGroupEntity, keyIndexMap, hcfMultiMap);
                    }
                } else {
                    infoGroupEntity.getInfoGroupFieldList().forEach(field -> {
                        String fieldPageKey = field.getPageKey();
                        // Records the group for this page key before the fields are split, so the
                        // record id of an HCF or HOM page can be attached to its group later.
                        map.put(field.getPageKey(), infoGroupEntity);
                        if (fieldPageKey.contains("hcf_")) {
                            ServiceFactory.getService(ISyncCollectToHcf.class).fillEntityMap(hcfSingleMap, field, fieldPageKey);
                        } else {
                            // 非人事档案实体
                            ServiceFactory.getService(ISyncCollectToHcf.class).fillEntityMap(homEntityMap, field, fieldPageKey);
                        }
                    });
                }
            });
            for (Map.Entry<String, List<InfoGroupEntity.InfoGroupField>> stringListEntry : hcfSingleMap.entrySet()) {
                String pageKey = stringListEntry.getKey();
                // Address rows are matched by their address type id against ADDRESS_ID_MAP keys of
                // the form "<typeId>_<fieldKey>", and each match writes that row field to the
                // mapped form field. Example: a row of type 5 with a key "5_city" mapped to id 77
                // writes the row's "city" value to "field77".
                if ("hcf_canaddress".equals(pageKey)) {
                    DynamicObjectCollection canAddressDynamicObject = IHomToHcfAppService.getInstance().getHisMultiRowEntity(candidateId, pageKey);
                    canAddressDynamicObject.forEach(addressRow -> {
                        String addressType = addressRow.getString("addresstype.id");
                        // The ADDRESS_ID_MAP configuration value is read again for every address
                        // row and merged into InfoGroupFieldConstants.ADDRESS_ID_MAP. Configured
                        // keys are therefore added to, or replace, the built-in entries, and they
                        // stay there for later reads.
                        String confVal = ServiceFactory.getService(IHomConfigService.class).getConfVal("ADDRESS_ID_MAP", "");
                        if (HRStringUtils.isNotEmpty(confVal)) {
                            Map tempMap = JSONObject.parseObject(confVal, Map.class);
                            InfoGroupFieldConstants.ADDRESS_ID_MAP.putAll(tempMap);
                        }
                        for (Map.Entry<String, Long> addressIdEntry : InfoGroupFieldConstants.ADDRESS_ID_MAP.entrySet()) {
                            String key = addressIdEntry.getKey();
                            if (!key.startsWith(addressType + "_")) {
                                continue;
                            }
                            String fieldKey = key.substring((addressType + "_").length());
                            Long fieldId = addressIdEntry.getValue();
                            Object obj;
                            // A row whose type has no property with the configured key throws on
                            // get. That mapping is logged and skipped, so the remaining mappings
                            // and rows are still synced.
                            try {
                                obj = addressRow.get(fieldKey);
                            } catch (Exception e) {
                                logger.warn("###canAddressDynamicObject exception:", e);
                                continue;
                            }
                            this.setValue(fieldId, obj);
                        }
                    });
                } else {
                    // Other HCF pages give a single record per candidate. When none exists, the
                    // group's fields for that page stay empty and no record id is stored.
                    DynamicObject singleRowEntity = IHomToHcfAppService.getInstance().getSingleRowEntity(candidateId, pageKey);
                    if (singleRowEntity == null) {
                        continue;
                    }
                    List<InfoGroupEntity.InfoGroupField> value = stringListEntry.getValue();
                    for (InfoGroupEntity.InfoGroupField infoGroupField : value) {
                        this.getModel().setValue("field" + infoGroupField.getFieldId(), singleRowEntity.get(infoGroupField.getFieldKey()));
                        IDataEntityProperty iDataEntityProperty = singleRowEntity.getDataEntityType().getProperties().get(infoGroupField.getFieldKey());
                        // 基础资料类型
                        if (iDataEntityProperty instanceof BasedataProp) {
                            DynamicObject dynamicObject = singleRowEntity.getDynamicObject(infoGroupField.getFieldKey());
                            if (HRObjectUtils.isEmpty(dynamicObject)) {
                                continue;
                            }
                            this.getModel()
                                    .getDataEntity()
                                    .set("field" + infoGroupField.getFieldId() + "_id", dynamicObject.getLong("id"));
                        }
                    }
                    // Stores the loaded record's id in the Long "field"+groupId property that
                    // getEntityType registers for single-row groups, so the form keeps which
                    // record its values came from.
                    this.getModel().getDataEntity().set("field" + map.get(pageKey).getInfoGroupId(), singleRowEntity.getLong("id"));
                }
            }
            for (Map.Entry<String, List<InfoGroupEntity.InfoGroupField>> stringListEntry : homEntityMap.entrySet()) {
                String pageKey = stringListEntry.getKey();
                if ("hom_standardfield".equalsIgnoreCase(pageKey)) {
                    // 标准字段组信息项不处理
                    continue;
                }
                // HOM pages are loaded by a primary key equal to the onboard id, so each page
                // holds at most one record for this onboard bill.
                DynamicObject singleRowEntity = HomCommonRepository.queryDynamicObjectByPk(pageKey, "", onboardId);
                if (singleRowEntity == null) {
                    continue;
                }
                List<InfoGroupEntity.InfoGroupField> value = stringListEntry.getValue();
                for (InfoGroupEntity.InfoGroupField infoGroupField : value) {
                    // Attachment fields are filled on the client panel rather than in the model.
                    // The attachment list is pushed as the panel's "v" property and cached under
                    // the panel key. The collect service then binds it to the dynamic entity.
                    if (infoGroupField.getFieldType() == Integer.parseInt(InfoGroupFieldTypeEnum.ATTACH.getFieldType())) {
                        AttachmentPanel attachmentEdit = this.getView().getControl("field" + infoGroupField.getFieldId());
                        List<Map<String, Object>> attachments = AttachmentServiceHelper.getAttachments(infoGroupField.getPageKey(), onboardId,
                                infoGroupField.getFieldKey());
                        IClientViewProxy proxy = attachmentEdit.getView().getService(IClientViewProxy.class);
                        proxy.setFieldProperty(attachmentEdit.getKey(), "v", attachments);
                        this.getView().getPageCache().put(attachmentEdit.getKey(), SerializationUtils.toJsonString(attachments));
                        ServiceFactory.getService(ICollectService.class).dynEntityBindAttach(attachments, attachmentEdit.getKey(), this.getView());
                    } else {
                        IDataEntityProperty iDataEntityProperty = singleRowEntity.getDataEntityType().getProperties().get(infoGroupField.getFieldKey());
                        this.getModel().setValue("field" + infoGroupField.getFieldId(), singleRowEntity.get(infoGroupField.getFieldKey()));
                        // 基础资料类型
                        if (iDataEntityProperty instanceof BasedataProp) {
                            DynamicObject dynamicObject = singleRowEntity.getDynamicObject(infoGroupField.getFieldKey());
                            if (HRObjectUtils.isEmpty(dynamicObject)) {
                                continue;
                            }
                            this.getModel()
                                    .getDataEntity()
                                    .set("field" + infoGroupField.getFieldId() + "_id", dynamicObject.getLong("id"));
                        }
                    }
                }
                // Sets the "_id" companion of the page's first field once more, this time reading
                // the id through the "<key>.id" path of the record.
                if (singleRowEntity.getDataEntityType().getProperties().get(value.get(0).getFieldKey()) instanceof BasedataProp) {
                    this.getModel()
                            .getDataEntity()
                            .set("field" + value.get(0).getFieldId() + "_id",
                                    singleRowEntity.getLong(value.get(0).getFieldKey() + ".id"));
                }
            }
            // 需要将上传的附件文件缓存到页面
            this.getPageCache().put("cacheAttach", JSON.toJSONString(attachEntityList));
        }
    }

    /**
     * Fills certificate values onto the education entry rows. Certificate records are grouped by
     * their education id, and the certificate fields by the certificate type EDU_CERTIFICATE_MAP
     * gives each field id. For every education record that has a row, each certificate's matching
     * fields are copied to that row. Attachments go to attachEntityList under
     * "field<fieldId>_<eduId>".
     */
    private void syncCandidateEduCertificate(Long candidateId, List<InfoGroupAttachEntity> attachEntityList, InfoGroupEntity infoGroupEntity,
                                            Map<Long, Integer> keyIndexMap, Map<String, List<InfoGroupEntity.InfoGroupField>> hcfMultiMap) {
        String pageKey = "hcf_educertificate";
        DynamicObjectCollection multiRowEntity = IHomToHcfAppService.getInstance().getHisMultiRowEntity(candidateId, pageKey);
        if (CollectionUtils.isEmpty(multiRowEntity)) {
            return;
        }
        // Certificates without an education link are dropped, and the rest are keyed by the
        // education record id that keyIndexMap also uses.
        Map<Long, List<DynamicObject>> originDataMap = multiRowEntity.stream()
                                                                     .filter(dynamicObject -> !HRObjectUtils.isEmpty(dynamicObject.get("edu")))
                                                                     .collect(Collectors.groupingBy(dynamicObject -> dynamicObject.getLong("edu" + ".id")));
        Map<String, List<InfoGroupEntity.InfoGroupField>> fieldGroupMap = hcfMultiMap.get(pageKey)
                                                                                     .stream()
                                                                                     .collect(Collectors.groupingBy(field -> InfoGroupFieldConstants.EDU_CERTIFICATE_MAP.get(field.getFieldId())));
        // 按教育经历回填证书数据
        for (Map.Entry<Long, List<DynamicObject>> longListEntry : originDataMap.entrySet()) {
            long eduId = longListEntry.getKey();
            // An education record that got no entry row has no index here, so its certificates are
            // left out.
            Integer index = keyIndexMap.get(eduId);
            if (HRObjectUtils.isEmpty(index)) {
                continue;
            }
            List<DynamicObject> value = longListEntry.getValue();
            value.forEach(dynamicObject -> {
                String certtype = dynamicObject.getString("certtype.id");
                List<InfoGroupEntity.InfoGroupField> fieldList = fieldGroupMap.get(certtype);
                // A certificate whose type no configured field maps to contributes nothing.
                if (CollectionUtils.isEmpty(fieldList)) {
                    return;
                }
                for (InfoGroupEntity.InfoGroupField infoGroupField : fieldList) {
                    if (Integer.parseInt(InfoGroupFieldTypeEnum.ATTACH.getFieldType()) == infoGroupField.getFieldType()) {
                        List<Map<String, Object>> attachments = AttachmentServiceHelper.getAttachments(infoGroupField.getPageKey(),
                                dynamicObject.getLong("id"), infoGroupField.getFieldKey());
                        attachEntityList.add(new InfoGroupAttachEntity("field" + infoGroupField.getFieldId() + "_" + eduId, attachments));
                    } else {
                        // Certificates of the same type under one education write the same row
                        // cell, so a later one overwrites an earlier one.
                        this.getModel().setValue("entryfield" + infoGroupField.getFieldId(), dynamicObject.get(infoGroupField.getFieldKey()),
                                index);
                        // 基础资料类型
                        if (dynamicObject.getDataEntityType().getProperties().get(infoGroupField.getFieldKey()) instanceof BasedataProp) {
                            this.getModel()
                                    .getDataEntity(true)
                                    .getDynamicObjectCollection("entryap" + infoGroupEntity.getInfoGroupNumber().toLowerCase())
                                    .get(index)
                                    .set("entryfield" + infoGroupField.getFieldId() + "_id",
                                            dynamicObject.get(infoGroupField.getFieldKey() + ".id"));
                        }
                    }
                }
            });
        }
    }

    /**
     * Copies every source record of one HCF page into a new row of the group's "entryap" entry,
     * field by field. Source ids are recorded against row indexes in keyIndexMap, and attachments
     * are gathered in attachEntityList instead of being written into the row.
     */
    private void syncMutilInfoGroupData(DynamicObjectCollection multiRowEntity, InfoGroupEntity infoGroupEntity,
        List<InfoGroupEntity.InfoGroupField> value, Map<Long, Integer> keyIndexMap, List<InfoGroupAttachEntity> attachEntityList) {
        // One entry row is created per source row in a single batch. rowIndexes[i] is the model row
        // index for multiRowEntity.get(i).
        int[] rowIndexes = this.getModel().batchCreateNewEntryRow("entryap" + infoGroupEntity.getInfoGroupNumber().toLowerCase(), multiRowEntity.size());
        IntStream.range(0, multiRowEntity.size()).forEach(index -> {
            keyIndexMap.put(multiRowEntity.get(index).getLong("id"), rowIndexes[index]);
            for (InfoGroupEntity.InfoGroupField infoGroupField : value) {
                // 附件类型
                if (Integer.parseInt(InfoGroupFieldTypeEnum.ATTACH.getFieldType()) == infoGroupField.getFieldType()) {
                    List<Map<String, Object>> attachments = AttachmentServiceHelper.getAttachments(infoGroupField.getPageKey(),
                        multiRowEntity.get(index).getLong("id"), infoGroupField.getFieldKey());
                    attachEntityList.add(new InfoGroupAttachEntity("field" + infoGroupField.getFieldId() + "_" + multiRowEntity.get(index).getLong("id"), attachments));
                } else {
                    // 证件类型特殊处理
                    if (InfoGroupEnum.CERTIFICATE_INFO.getNumber().equals(infoGroupEntity.getInfoGroupNumber()) && infoGroupField.getFieldId()
                        .equals(InfoGroupFieldConstants.CERT_TYPE)) {
                        this.getModel().getDataEntity(true)
                            .getDynamicObjectCollection("entryap" + infoGroupEntity.getInfoGroupNumber().toLowerCase())
                            .get(rowIndexes[index])
                            .set("entryfieldcert", multiRowEntity.get(index).getString(infoGroupField.getFieldKey() + ".id"));
                    }
                    // For this field only the "_ptstartdate" and "_ptendingdate" companions are
                    // set, from the record's "ptstartdate" and "ptendingdate". The field value
                    // itself is written only by the first-field write after the loop, and only if
                    // it is the first field.
                    if (infoGroupField.getFieldId().equals(InfoGroupFieldConstants.RSM_PTDATA)) {
                        this.getModel().getDataEntity(true)
                            .getDynamicObjectCollection("entryap" + infoGroupEntity.getInfoGroupNumber().toLowerCase())
                            .get(rowIndexes[index])
                            .set("entryfield" + infoGroupField.getFieldId() + "_ptstartdate",
                                multiRowEntity.get(index).get("ptstartdate"));
                        this.getModel().getDataEntity(true)
                            .getDynamicObjectCollection("entryap" + infoGroupEntity.getInfoGroupNumber().toLowerCase())
                            .get(rowIndexes[index])
                            .set("entryfield" + infoGroupField.getFieldId() + "_ptendingdate",
                                multiRowEntity.get(index).get("ptendingdate"));
                    } else if (multiRowEntity.get(index).getDataEntityType().getProperties().get(infoGroupField.getFieldKey())
                        instanceof MulBasedataProp) {
                        MulBasedataDynamicObjectCollection mulBasedataDynamicObjectCollection = (MulBasedataDynamicObjectCollection)multiRowEntity.get(index)
                            .get(infoGroupField.getFieldKey());
                        MulBasedataDynamicObjectCollection newMul = new MulBasedataDynamicObjectCollection();
                        MulBasedataProp mulBasedataProp =
                            (MulBasedataProp)multiRowEntity.get(index).getDataEntityType().getProperties().get(infoGroupField.getFieldKey());
                        mulBasedataDynamicObjectCollection.forEach(dynamicObject -> {
                            long id = dynamicObject.getLong("fbasedataid_id");
                            newMul.add(
                                BusinessDataServiceHelper.loadSingleFromCache(id, mulBasedataProp.getBaseEntityId()));
                        });
                        if (!CollectionUtils.isEmpty(newMul)) {
                            this.getModel().setValue("entryfield" + infoGroupField.getFieldId(), newMul, rowIndexes[index]);
                        }
                    } else {
                        this.getModel()
                            .setValue("entryfield" + infoGroupField.getFieldId(), multiRowEntity.get(index).get(infoGroupField.getFieldKey()),
                                rowIndexes[index]);
                    }
                    // A single basedata field also gets its "_id" column, read through the
                    // "<key>.id" path of the record.
                    if (multiRowEntity.get(index).getDataEntityType().getProperties().get(infoGroupField.getFieldKey())
                        instanceof BasedataProp) {
                        this.getModel().getDataEntity(true)
                            .getDynamicObjectCollection("entryap" + infoGroupEntity.getInfoGroupNumber().toLowerCase())
                            .get(rowIndexes[index])
                            .set("entryfield" + infoGroupField.getFieldId() + "_id",
                                multiRowEntity.get(index).get(infoGroupField.getFieldKey() + ".id"));
                    }
                    // The row's entryid comes from "boid" when the record type has that property,
                    // and otherwise from "id".
                    if (!HRObjectUtils.isEmpty(multiRowEntity.get(index).getDynamicObjectType().getProperties().get("boid"))) {
                        this.getModel().getDataEntity(true)
                            .getDynamicObjectCollection("entryap" + infoGroupEntity.getInfoGroupNumber().toLowerCase())
                            .get(rowIndexes[index])
                            .set("entryid", multiRowEntity.get(index).get("boid"));
                    } else if (!HRObjectUtils.isEmpty(multiRowEntity.get(index).getDynamicObjectType().getProperties().get("id"))) {
                        this.getModel().getDataEntity(true)
                            .getDynamicObjectCollection("entryap" + infoGroupEntity.getInfoGroupNumber().toLowerCase())
                            .get(rowIndexes[index])
                            .set("entryid", multiRowEntity.get(index).get("id"));
                    }
                }
            }
            // After the loop, the group's first field is written once more, together with its
            // "_id" column when it is basedata.
            this.getModel()
                .setValue("entryfield" + value.get(0).getFieldId(), multiRowEntity.get(index).get(value.get(0).getFieldKey()), rowIndexes[index]);
            // 基础资料类型
            if (multiRowEntity.get(index).getDataEntityType().getProperties().get(value.get(0).getFieldKey()) instanceof BasedataProp) {
                this.getModel().getDataEntity(true)
                    .getDynamicObjectCollection("entryap" + infoGroupEntity.getInfoGroupNumber().toLowerCase())
                    .get(rowIndexes[index])
                    .set("entryfield" + value.get(0).getFieldId() + "_id",
                        multiRowEntity.get(index).get(value.get(0).getFieldKey() + ".id"));
            }
        });
    }

    /**
     * Writes one address value into "field"+fieldId. It returns without change when the form has
     * no such property, or when the value is null, prints as an empty string or is empty by
     * HRObjectUtils. For a basedata property the value is cast to DynamicObject and its "id" is
     * written to "_id" first.
     */
    private void setValue(Long fieldId, Object object) {
        IDataEntityProperty iDataEntityProperty =
            this.getModel().getDataEntityType().getProperties().get("field" + fieldId);
        if (HRObjectUtils.isEmpty(iDataEntityProperty) || object == null || HRStringUtils.isEmpty(object.toString()) || HRObjectUtils.isEmpty(object)) {
            return;
        }
        if (iDataEntityProperty instanceof BasedataProp) {
            this.getModel().getDataEntity().set("field" + fieldId + "_id", ((DynamicObject)object).get("id"));
        }
        this.getModel().setValue("field" + fieldId, object);
    }

    /**
     * Gives the form a runtime entity type: a clone of the original with a property for each
     * configured field. It also adds an "entryap" collection per multi-row group in the manage
     * view, otherwise a Long "field"+groupId, plus a form-level "fieldcerttype" combo. Because the
     * clone is changed, the original type is left untouched.
     */
    public void getEntityType(GetEntityTypeEventArgs e) {
        MainEntityType oldMainType = e.getOriginalEntityType();
        MainEntityType newMainType = null;
        try {
            newMainType = (MainEntityType)oldMainType.clone();
        } catch (CloneNotSupportedException exp) {
            // A clone failure is wrapped in KDException, so the form does not go on with an
            // incomplete type.
            throw new KDException(exp, new ErrorCode("AbstractCollTemplateViewPlugin", exp.getMessage()));
        }
        InfoGroupConfigEntity infoGroupConfigData = this.getInfoGroupConfigData();
        // 是否是管理页面
        boolean isDataView = CollectDynFormTypeEnum.MANAGE.getFormType().equals(this.getView().getFormShowParameter().getCustomParam("formtype"));
        List<InfoGroupEntity> infoGroupEntityList = infoGroupConfigData.getInfoGroupEntityList();
        MainEntityType finalNewMainType = newMainType;
        infoGroupEntityList.forEach(infoGroupEntity -> {
            List<InfoGroupEntity.InfoGroupField> infoGroupFieldList = infoGroupEntity.getInfoGroupFieldList();
            infoGroupFieldList.forEach( infoGroupField -> {
                // The source entity type of each field is found from its page key and handed to
                // registerDynamicProps with the "field" prefix.
                DynamicObject dynamicObject = new DynamicObject(MetadataServiceHelper.getDataEntityType(infoGroupField.getPageKey()));
                ServiceFactory.getService(ICollectService.class).registerDynamicProps("field",finalNewMainType,infoGroupField,dynamicObject,"");
            });
            // Multi-row groups get an entry only in the manage view. Everywhere else, and for
            // single-row groups, the group gets a Long "field"+groupId property, which
            // syncCandidateInfo fills with the loaded record id.
            if (isDataView && infoGroupEntity.isMultipleEntity()) {
                DynamicObjectType newtype = new DynamicObjectType("entryap" + infoGroupEntity.getInfoGroupNumber().toLowerCase());
                EntryProp entryProp = new EntryProp("entryap" + infoGroupEntity.getInfoGroupNumber().toLowerCase(),newtype);
                entryProp.setName("entryap" + infoGroupEntity.getInfoGroupNumber().toLowerCase());
                entryProp.setDisplayName(ResManager.getLocaleString("名称", "InfoGroupDynViewPlugin_0", "hr-hom-formplugin"));
                entryProp.setDbIgnore(false);
                // The entry starts with zero rows, so rows exist only through
                // batchCreateNewEntryRow in the sync and closedCallBack.
                entryProp.setDefaultRows(0);
                // Besides the per-field columns, every row carries "entryfieldtext", "entryid",
                // "boid" and "seq". entryid holds the source record id set by
                // syncMutilInfoGroupData and closedCallBack.
                DynamicSimpleProperty entryfield = new DynamicSimpleProperty("entryfieldtext", Long.class,null);
                DynamicSimpleProperty idPro = new DynamicSimpleProperty("entryid", Long.class,null);
                DynamicSimpleProperty boIdPro = new DynamicSimpleProperty("boid", Long.class,null);
                DynamicSimpleProperty seqPro = new DynamicSimpleProperty("seq", Integer.class,null);
                newtype.registerSimpleProperty(entryfield);
                newtype.registerSimpleProperty(idPro);
                newtype.registerSimpleProperty(boIdPro);
                newtype.registerSimpleProperty(seqPro);
                infoGroupFieldList.forEach( infoGroupField -> {
                    DynamicObject dynamicObject = new DynamicObject(MetadataServiceHelper.getDataEntityType(infoGroupField.getPageKey()));
                    ServiceFactory.getService(ICollectService.class).registerDynamicProps("entryfield",newtype,infoGroupField,dynamicObject,"");
                });
                // "entryfieldcert" offers every InfoGroupCertTypeEnum id and is not stored in the
                // database. The property exists on every multi-row entry, while
                // createDynamicEntryAp adds a column for it only in the certificate group.
                ComboProp fieldProp = new ComboProp();
                fieldProp.setName("entryfieldcert");
                fieldProp.setDisplayName(ResManager.getLocaleString("证件类型", "CollectActivityAddPlugin_0", "hr-hom-formplugin"));

                fieldProp.setDbIgnore(true);
                fieldProp.setDefValue("");
                Arrays.stream(InfoGroupCertTypeEnum.values()).forEach(infoGroupCertTypeEnum -> {
                    ValueMapItem valueMapItem = new ValueMapItem();
                    valueMapItem.setValue(infoGroupCertTypeEnum.getId().toString());
                    valueMapItem.setName(new LocaleString(infoGroupCertTypeEnum.getName()));
                    fieldProp.getComboItems().add(valueMapItem);
                });
                newtype.registerSimpleProperty(fieldProp);
                finalNewMainType.registerCollectionProperty(entryProp);
            } else {
                DynamicFiledViewServiceFactory.getDynamicFiledViewService("LongProp").registerDynamicProps(finalNewMainType,"field" + infoGroupEntity.getInfoGroupId(),null,"id",new InfoGroupEntity.InfoGroupField());
            }
        });
        // A form-level combo with the same values as "entryfieldcert". beforeBindData sets it to
        // the id-card type, and closedCallBack copies it into new certificate rows.
        ComboProp comboProp = new ComboProp();
        comboProp.setName("fieldcerttype");
        comboProp.setDisplayName(ResManager.getLocaleString("证件类型", "CollectActivityAddPlugin_0", "hr-hom-formplugin"));
        comboProp.setDbIgnore(true);
        Arrays.stream(InfoGroupCertTypeEnum.values()).forEach(infoGroupCertTypeEnum -> {
            ValueMapItem valueMapItem = new ValueMapItem();
            valueMapItem.setValue(infoGroupCertTypeEnum.getId().toString());
            valueMapItem.setName(new LocaleString(infoGroupCertTypeEnum.getName()));
            comboProp.getComboItems().add(valueMapItem);
        });
        finalNewMainType.registerSimpleProperty(comboProp);
        e.setNewEntityType(finalNewMainType);
    }

    private void transferEntityToFlex() {
        // Multi-row groups are shown as sub-pages only in the manage view, so other views return
        // without opening anything.
        boolean isDataView = CollectDynFormTypeEnum.MANAGE.getFormType().equals(this.getView().getFormShowParameter().getCustomParam("formtype"));
        if (!isDataView) {
            return;
        }
        this.showInfoGroupFormShowParameter();
    }

    @Override
    public void tabSelected(TabSelectEvent tabSelectEvent) {
        super.tabSelected(tabSelectEvent);
        // Opens the sub-page of the newly selected group. showInfoGroupFormShowParameter returns
        // at once for single-row groups.
        this.showInfoGroupFormShowParameter();
    }

    @Override
    protected IFormView getDynView() {
        return getView();
    }

    /**
     * Opens the current group's multi-row sub-page inside "entryDataflex"+number. An entry with no
     * rows gets hom_emptypage. Otherwise it opens hom_multipleinfogroup, or
     * hom_multipleinfogroupapp when an "approve" parameter exists, in view status, passing the
     * group, config, rows, cached images and status.
     */
    private void showInfoGroupFormShowParameter() {
        InfoGroupConfigEntity infoGroupConfigData = this.getInfoGroupConfigData();
        InfoGroupEntity infoGroupEntity = this.getCurrentInfoGroup();
        if (!infoGroupEntity.isMultipleEntity()) {
            return;
        }
        String entityKey = "entryap" + infoGroupEntity.getInfoGroupNumber().toLowerCase();
        DynamicObjectCollection dynamicObjectCollection = this.getModel().getDataEntity(true).getDynamicObjectCollection(entityKey);
        if (CollectionUtils.isEmpty(dynamicObjectCollection)) {
            FormShowParameter formShowParameter = new FormShowParameter();
            formShowParameter.getOpenStyle().setTargetKey("entryDataflex" + infoGroupEntity.getInfoGroupNumber().toLowerCase());
            formShowParameter.setFormId("hom_emptypage");
            formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
            this.getView().showForm(formShowParameter);
        } else {
            FormShowParameter formShowParameter = new FormShowParameter();
            formShowParameter.getOpenStyle().setTargetKey("entryDataflex" + infoGroupEntity.getInfoGroupNumber().toLowerCase());
            formShowParameter.setCustomParam("param", infoGroupEntity);
            formShowParameter.setCustomParam("config", infoGroupConfigData);
            dynamicObjectCollection.forEach(this::dealBaseData);
            formShowParameter.setCustomParam("data", dynamicObjectCollection);
            formShowParameter.setCustomParam("image", this.getApImageMap());
            formShowParameter.setCustomParam("status", this.getView().getFormShowParameter().getCustomParam("status"));
            Object approve = this.getView().getFormShowParameter().getCustomParam("approve");
            if (!HRObjectUtils.isEmpty(approve)) {
                formShowParameter.setCustomParam("approve", approve);
                formShowParameter.setFormId("hom_multipleinfogroupapp");
            } else {
                formShowParameter.setFormId("hom_multipleinfogroup");
            }
            formShowParameter.setStatus(OperationStatus.VIEW);
            formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
            this.getView().showForm(formShowParameter);
            // The id of the sub-page just opened is remembered with those of the other groups, so
            // the approve operations reach every sub-page in afterDoOperation. The group's earlier
            // sub-page, replaced in the same container, leaves the list.
            String groupPageKey = "multiPageId" + infoGroupEntity.getInfoGroupNumber().toLowerCase();
            List<String> multiPageIds = new ArrayList<>(Arrays.asList(HRStringUtils.split(this.getPageCache().get("multiPageIdList"), ",")));
            multiPageIds.remove(this.getPageCache().get(groupPageKey));
            multiPageIds.add(formShowParameter.getPageId());
            this.getPageCache().put(groupPageKey, formShowParameter.getPageId());
            this.getPageCache().put("multiPageIdList", String.join(",", multiPageIds));
        }

    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        // Action ids of the form "addentity<number>" come back from a multi-row group's add
        // dialog. substring(9) drops the nine-letter prefix, so "addentityEDU" gives the group
        // number "edu".
        if (actionId.startsWith("addentity")) {
            InfoGroupConfigEntity infoGroupConfigData = this.getInfoGroupConfigData();
            // Collects every configured field id as a string across all groups. Dialog properties
            // whose id is not in this list are not copied into the row.
            List<String> fieldIdList = new ArrayList<>();
            infoGroupConfigData.getInfoGroupEntityList().forEach(infoGroup -> {
                fieldIdList.addAll(infoGroup.getInfoGroupFieldList().stream().map(field -> String.valueOf(field.getFieldId())).collect(
                    Collectors.toList()));
            });
            Object returnData = closedCallBackEvent.getReturnData();
            // A dialog closed without return data leaves the entry unchanged and saves nothing.
            if (Objects.isNull(returnData)) {
                return;
            }
            Map<String, Object> data = (Map<String, Object>)returnData;
            DynamicObject dynamicObject = (DynamicObject)data.get("dyn");
            String infoGroupNumber = actionId.substring(9).toLowerCase();
            //若教育经历多条记录中，仅可有一条设置"是否最高学历"
            if (infoGroupNumber.equalsIgnoreCase(InfoGroupEnum.EDUCATIONAL_EXPERIENCE.getNumber()) && dynamicObject.getDataEntityType()
                .getProperties()
                .containsKey("field" + InfoGroupFieldConstants.EDU_IS_HIGHEST_DEGREE)
                && dynamicObject.getBoolean("field" + InfoGroupFieldConstants.EDU_IS_HIGHEST_DEGREE)) {
                // When the new education record is marked as highest degree, the flag is cleared
                // on every existing row first. Once the new row is added, only that row carries
                // the flag.
                DynamicObjectCollection dynamicObjectCollection = this.getView()
                                                                     .getModel()
                                                                     .getDataEntity(true)
                                                                     .getDynamicObjectCollection("entryap" + infoGroupNumber);
                dynamicObjectCollection.forEach(dy -> dy.set("entryfield" + InfoGroupFieldConstants.EDU_IS_HIGHEST_DEGREE, Boolean.FALSE));
            }
            if (infoGroupNumber.equalsIgnoreCase(InfoGroupEnum.CERTIFICATE_INFO.getNumber()) && dynamicObject.getDataEntityType()
                .getProperties()
                .containsKey("field" + InfoGroupFieldConstants.ISMAJOR_CERT)
                && dynamicObject.getBoolean("field" + InfoGroupFieldConstants.ISMAJOR_CERT)) {
                // The same rule applies to the major-certificate flag: existing rows are cleared
                // before the new certificate row is added.
                DynamicObjectCollection dynamicObjectCollection = this.getView()
                    .getModel()
                    .getDataEntity(true)
                    .getDynamicObjectCollection("entryap" + infoGroupNumber);
                dynamicObjectCollection.forEach(dy -> dy.set("entryfield" + InfoGroupFieldConstants.ISMAJOR_CERT, Boolean.FALSE));
            }
            Map<String, List<Map<String, Object>>> attachMap = (Map<String, List<Map<String, Object>>>)data.get("attach");
            logger.info("InfoGroupDynViewPlugin attach json : {}", SerializationUtils.toJsonString(data.get("attach")));
            // Exactly one row is created for the returned record. rowIndexes[0] is its index.
            int[] rowIndexes = this.getModel().batchCreateNewEntryRow("entryap" + infoGroupNumber, 1);
            DataEntityPropertyCollection properties = dynamicObject.getDataEntityType().getProperties();
            properties.forEach(property -> {
                // The dialog's "fieldcerttype" goes to both the "entryfieldcert" combo and the
                // certificate-type field's "_id" column of the new row.
                if ("fieldcerttype".equals(property.getName())) {
                    this.getModel().getDataEntity(true).getDynamicObjectCollection("entryap" + infoGroupNumber).get(rowIndexes[0]).set(
                        "entryfieldcert", dynamicObject.get(property.getName()));
                    this.getModel()
                        .getDataEntity(true)
                        .getDynamicObjectCollection("entryap" + infoGroupNumber)
                        .get(rowIndexes[0])
                        .set("entryfield" + InfoGroupFieldConstants.CERT_TYPE + "_id", dynamicObject.get(property.getName()));
                    return;
                }
                // Property names shorter than 24 characters are ignored. For the rest, characters
                // 5 to 23 after the "field" prefix give a 19-character field id. Example: "field"
                // + "1234567890123456789" + "_id" gives idStr "1234567890123456789".
                if (property.getName().length() < 24) {
                    return;
                }
                String idStr = property.getName().substring(5, 24);
                // The certificate type was already copied from "fieldcerttype" above, so its own
                // property is skipped.
                if (idStr.equals(InfoGroupFieldConstants.CERT_TYPE.toString())) {
                    return;
                }

                if (property instanceof BasedataProp) {
                    if (!fieldIdList.contains(idStr)) {
                        return;
                    }
                    // A basedata property with neither an object nor an "_id" clears the row cell
                    // and sets its "_id" to 0. Otherwise both the cell and its "_id" get the
                    // dialog's "_id" value.
                    if (Objects.isNull(dynamicObject.get(property.getName())) && Objects.isNull(dynamicObject.get(property.getName() + "_id"))) {
                        this.getModel().getDataEntity(true).getDynamicObjectCollection("entryap" + infoGroupNumber).get(rowIndexes[0]).set(
                            "entryfield" + idStr, null);
                        this.getModel()
                            .getDataEntity(true)
                            .getDynamicObjectCollection("entryap" + infoGroupNumber)
                            .get(rowIndexes[0])
                            .set("entryfield" + idStr + "_id", 0L);
                        return;
                    }
                    this.getModel().getDataEntity(true).getDynamicObjectCollection("entryap" + infoGroupNumber).get(rowIndexes[0]).set(
                        "entryfield" + idStr, dynamicObject.get(property.getName() + "_id"));
                    this.getModel().getDataEntity(true).getDynamicObjectCollection("entryap" + infoGroupNumber).get(rowIndexes[0]).set(
                        "entryfield" + idStr + "_id", dynamicObject.get(property.getName() + "_id"));
                } else {
                    // Other properties are copied under the same name prefixed with "entry", so
                    // "field<id>" becomes "entryfield<id>" and any suffix is kept. A null value
                    // clears the cell.
                    if (!fieldIdList.contains(idStr)) {
                        return;
                    }
                    if (Objects.isNull(dynamicObject.get(property.getName()))) {
                        this.getModel().getDataEntity(true)
                            .getDynamicObjectCollection("entryap" + infoGroupNumber)
                            .get(rowIndexes[0])
                            .set("entry" + property.getName(), null);
                        return;
                    }
                    this.getModel()
                        .getDataEntity(true)
                        .getDynamicObjectCollection("entryap" + infoGroupNumber)
                        .get(rowIndexes[0])
                        .set("entry" + property.getName(), dynamicObject.get(property.getName()));
                }
            });
            // The returned group number must match a group in the cached config. findFirst().get()
            // throws if it does not.
            InfoGroupEntity infoGroupEntity = infoGroupConfigData.getInfoGroupEntityList()
                .stream()
                .filter(infoGroup -> infoGroup.getInfoGroupNumber().equalsIgnoreCase(infoGroupNumber))
                .findFirst()
                .get();
            Long candidateId = this.getView().getParentView().getModel().getDataEntity().getLong("onboard.candidate.id");
            List<String> hiddenKeys = new ArrayList<>();
            // Each certificate row's type is looked up in the cached "certConfigMap", with key
            // "9999" used when the type has no list of its own. Every "entryfield" property whose
            // "field" form is missing from that list is collected as its name plus the row index.
            // Example: "entryfield7" on row 2 becomes "entryfield72". These keys go to
            // saveMultiEntityByInfoGroup.
            if (infoGroupNumber.equalsIgnoreCase(InfoGroupEnum.CERTIFICATE_INFO.getNumber())) {
                DynamicObjectCollection dynamicObjectCollection = this.getModel()
                    .getDataEntity(true)
                    .getDynamicObjectCollection("entryap" + infoGroupNumber);
                Map<String, List<String>> infoGroupConfigFieldCertMap =
                    (Map<String, List<String>>)JSON.parseObject(this.getPageCache().get("certConfigMap"), Map.class);
                IntStream.range(0, dynamicObjectCollection.size()).forEach(index -> {
                    DynamicObject dy = dynamicObjectCollection.get(index);
                    String certType = dy.getString("entryfield" + InfoGroupFieldConstants.CERT_TYPE + "_id");
                    if (CollectionUtils.isEmpty(infoGroupConfigFieldCertMap.getOrDefault(certType, infoGroupConfigFieldCertMap.get("9999")))) {
                        return;
                    }
                    List<String> certShowFieldList = infoGroupConfigFieldCertMap.getOrDefault(certType, infoGroupConfigFieldCertMap.get("9999"));
                    List<String> hiddenField = dy.getDynamicObjectType().getProperties().stream().filter(
                            property -> property.getName().startsWith("entryfield")).filter(property -> !certShowFieldList.contains(property.getName().replace("entry", "")))
                        .map(property -> property.getName() + index).collect(Collectors.toList());
                    if (CollectionUtils.isEmpty(hiddenField)) {
                        return;
                    }
                    hiddenKeys.addAll(hiddenField);
                });

            }
            // Attachments are cached under the placeholder id -1 before the save, because the real
            // entry id is known only once saveMultiEntityByInfoGroup returns it. They are then
            // cached again under that id, and the -1 copy is removed.
            cacheAttach(this.getView(), attachMap, -1L, infoGroupEntity);
            long entryid =
                ServiceFactory.getService(ISyncCollectToHcf.class).saveMultiEntityByInfoGroup(infoGroupEntity, getView(), candidateId, hiddenKeys);
            // The new row's entryid is set before the education reorder below, because
            // rowIndexes[0] no longer points to the new row once rows move.
            this.getView()
                .getModel()
                .getDataEntity(true)
                .getDynamicObjectCollection("entryap" + infoGroupNumber)
                .get(rowIndexes[0])
                .set("entryid", entryid);
            // Education rows with a start time move to the end, latest first. Rows with an end
            // time are then taken from those, or from all rows if none had a start time, and moved
            // to the end latest first. Each pass runs only when the form has that entry field.
            if (infoGroupNumber.equalsIgnoreCase(InfoGroupEnum.EDUCATIONAL_EXPERIENCE.getNumber())) {
                DynamicObjectCollection dynamicObjectCollection = this.getModel().getDataEntity(true).getDynamicObjectCollection("entryap" + infoGroupNumber);
                List<DynamicObject> collect = null;
                if (!HRObjectUtils.isEmpty(this.getModel().getProperty("entryfield" + InfoGroupFieldConstants.EDU_STARTTIME))) {
                    collect = dynamicObjectCollection.stream().filter(dy -> !HRObjectUtils.isEmpty(dy.getDate("entryfield" + InfoGroupFieldConstants.EDU_STARTTIME))).sorted(Comparator.comparing(dy -> dy.getDate("entryfield" + InfoGroupFieldConstants.EDU_STARTTIME), Comparator.reverseOrder())).collect(Collectors.toList());
                    dynamicObjectCollection.removeAll(collect);
                    dynamicObjectCollection.addAll(collect);
                }
                if (!HRObjectUtils.isEmpty(this.getModel().getProperty("entryfield" + InfoGroupFieldConstants.EDU_ENDTIME))) {
                    collect = (collect != null && !collect.isEmpty() ? collect : dynamicObjectCollection).stream().filter(dy -> !HRObjectUtils.isEmpty(dy.getDate("entryfield" + InfoGroupFieldConstants.EDU_ENDTIME))).sorted(Comparator.comparing(dy -> dy.getDate("entryfield" + InfoGroupFieldConstants.EDU_ENDTIME), Comparator.reverseOrder())).collect(Collectors.toList());
                    dynamicObjectCollection.removeAll(collect);
                    dynamicObjectCollection.addAll(collect);
                }
            }
            cacheAttach(this.getView(), attachMap, entryid, infoGroupEntity);
            removeCacheAttach(this.getView(), attachMap, -1L, infoGroupEntity);
            if (infoGroupNumber.equalsIgnoreCase(InfoGroupEnum.CERTIFICATE_INFO.getNumber()) && dynamicObject.getDataEntityType()
                .getProperties()
                .containsKey("field" + InfoGroupFieldConstants.ISMAJOR_CERT)
                && dynamicObject.getBoolean("field" + InfoGroupFieldConstants.ISMAJOR_CERT)) {
                // A new major certificate is also synced from the candidate to the onboard bill.
                Long onboardId = this.getView().getParentView().getModel().getDataEntity().getLong("onboard.id");
                //同步当前标识至意向录用单
                ServiceFactory.getService(ICollectService.class).syncMajorCertInfo(candidateId, onboardId);
            }
            // After every added record, the parent bill's submit progress is refreshed and this
            // group is marked complete for the parent bill id.
            ServiceFactory.getService(ICollectService.class).syncSubmitPro(this.getView().getParentView().getModel().getDataEntity().getLong("onboard.id"));
            ServiceFactory.getService(ICollectGroupStatusService.class)
                    .completeCollectGroup(Collections.singletonList(infoGroupEntity.getInfoGroupId()), this.getView().getParentView().getModel().getDataEntity().getLong("id"));
            // 重新加载多信息项面板
            this.transferEntityToFlex();
        }
    }

    /**
     * Reads the "apImage" page entry as a JSON map for the sub-page's "image" parameter. A missing
     * or empty entry gives an empty map.
     */
    private Map<String, List<ImageCacheEntity>> getApImageMap() {
        IPageCache pageCache = this.getPageCache();
        String apImageStr = pageCache.get("apImage");
        Map<String, List<ImageCacheEntity>> apImageMap = new HashMap<>();
        if (HRStringUtils.isNotEmpty(apImageStr)) {
            apImageMap = (Map<String, List<ImageCacheEntity>>)JSON.parse(apImageStr);
        }
        return apImageMap;
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // On new data, adds the same generated controls to "infogroupflex" as beforeBindData, then
        // refreshes the model cache.
        InfoGroupConfigEntity infoGroupConfigEntity = this.getInfoGroupConfigData();
        Object formType = this.getView().getFormShowParameter().getCustomParam("formtype");
        boolean isDataView = CollectDynFormTypeEnum.MANAGE.getFormType().equals(formType);
        DynViewParamEntity dynViewParamEntity =
            new DynViewParamEntity.Builder()
                .setDataView(isDataView)
                .setApprove(this.isApprove())
                .setStatus(this.getView().getFormShowParameter().getCustomParam("status")).build();
        FlexPanelAp flexPanelAp = this.loadMetas(null, infoGroupConfigEntity, dynViewParamEntity);
        Container flexPanel = this.getView().getControl("infogroupflex");
        flexPanel.getItems().addAll(((Container)flexPanelAp.buildRuntimeControl()).getItems());
        this.getView().createControlIndex(flexPanel.getItems());
        this.getModel().updateCache();
    }

    @Override
    public void afterBindData(EventObject e) {
        // Order matters. Fields are enabled and the current sub-page is opened first. The five key
        // lists are then cleared, filled by pageFieldShow and applied together, and the dirty flag
        // is cleared last.
        super.afterBindData(e);
        this.setEnableFiled();
        this.transferEntityToFlex();
        this.beginInitFieldShow();
        this.pageFieldShow();
        this.endInitFieldShow();
    }

    /**
     * 初始化前设置集合
     */
    private void beginInitFieldShow() {
        // The lists are instance fields reused on every bind, so they are emptied first. Otherwise
        // keys from an earlier bind would be hidden or disabled again.
        hideFieldList.clear();
        showFieldList.clear();
        nonApproveFieldList.clear();
        disableFieldList.clear();
        enableFieldList.clear();
    }

    /**
     * 完成初始化后将列表按前端标识进行详细控制
     */
    private void endInitFieldShow() {
        // Hides are applied before shows and disables before enables. A key in both lists of a
        // pair therefore ends up visible or enabled.
        this.getView().setVisible(Boolean.FALSE, hideFieldList.toArray(new String[0]));
        this.getView().setVisible(Boolean.TRUE, showFieldList.toArray(new String[0]));
        this.getView().setEnable(Boolean.FALSE, disableFieldList.toArray(new String[0]));
        this.getView().setEnable(Boolean.TRUE, enableFieldList.toArray(new String[0]));
        this.getModel().setDataChanged(false);
    }

    private void pageFieldShow() {
        InfoGroupConfigEntity infoGroupConfigData = this.getInfoGroupConfigData();
        // The parent view's entity id chooses the view rule. Outside the config page, when the
        // onboard bill allows operation or the parent is in view status, a submitted page is shown
        // as finished and a rejected approval as passed.
        String pageId = this.getView().getParentView().getEntityId();
        if (!"hom_infocollectconfig".equals(pageId)) {
            boolean canOperate = IOnbrdBillDomainService.getInstance().isCanOperate(this.getView().getParentView().getModel().getDataEntity().getLong("onboard.id"));
            if (canOperate || OperationStatus.VIEW.equals(this.getView().getParentView().getFormShowParameter().getStatus())) {
                // 按已完成页面显示
                if ("hom_collectmanagesub".equals(pageId)) {
                    pageId = "hom_collectmanagefin";
                }
                // 按审批通过页面显示
                else if ("hom_collectapprovereject".equals(pageId)) {
                    pageId = "hom_collectapprovepass";
                }
            }
        }
        PAGE_MAP.getOrDefault(pageId, this::defaultShowView).accept(infoGroupConfigData);
        // "cacheSingleButton" holds comma-separated single-row group numbers. Their save and
        // cancel buttons are shown and their field panel is enabled, which overrides the view
        // rules because shows and enables are applied last.
        String cacheSingleButton = this.getPageCache().get("cacheSingleButton");
        if (HRStringUtils.isEmpty(cacheSingleButton)) {
            return;
        }
        List<String> cacheSingleButtonList = Arrays.asList(cacheSingleButton.split(","));
        for (String singleButton : cacheSingleButtonList) {
            String saveButton = "savesingle" + singleButton;
            String cancelButton = "cancelsingle" + singleButton;
            showFieldList.add(saveButton);
            showFieldList.add(cancelButton);
            enableFieldList.add("infogroupfield" + singleButton);
        }
    }

    /**
     * Used for failed approvals. It hides the outer panel and the multi-row entries, and disables
     * every field. The "approveoff" flag is hidden for every field and "approveon" only for fields
     * not needing approval, so fields needing approval keep their marker. hiddenButton then hides
     * the group buttons.
     */
    private void collectApproveFailView(InfoGroupConfigEntity infoGroupConfigEntity) {
        hideFieldList.add("flexpanelap");
        infoGroupConfigEntity.getInfoGroupEntityList().forEach(infoGroup -> {
            String suffix = infoGroup.getInfoGroupNumber().toLowerCase();
            if (infoGroup.isMultipleEntity()) {
                // 隐藏多数据项
                hideFieldList.add("entryap" + suffix);
            }
            infoGroup.getInfoGroupFieldList().forEach(infoGroupField -> {
                // 禁用面板字段
                disableFieldList.add("field" + infoGroupField.getFieldId());
                // 隐藏面板审批标识
                hideFieldList.add("approveoff" + infoGroupField.getFieldId());
                // 默认需要审批
                if (infoGroupField.isFieldApprove()) {
                } else {
                    hideFieldList.add("approveon" + infoGroupField.getFieldId());
                }
            });
        });
        this.hiddenButton(infoGroupConfigEntity);
    }

    /**
     * Used for a submitted manage page. It hides the outer panel, the multi-row entries and both
     * approval flags, plus the save and cancel buttons of single-row groups. It also disables
     * their group panels; individual fields and the add and edit buttons are not touched here.
     */
    private void collectManageSubView(InfoGroupConfigEntity infoGroupConfigEntity) {
        hideFieldList.add("flexpanelap");
        infoGroupConfigEntity.getInfoGroupEntityList().forEach(infoGroup -> {
            String infoGroupNumber = infoGroup.getInfoGroupNumber().toLowerCase();
            if (infoGroup.isMultipleEntity()) {
                // 隐藏多数据项
                hideFieldList.add("entryap" + infoGroupNumber);
            } else {
                // 隐藏单数据项的按钮
                hideFieldList.add("cancelsingle" + infoGroupNumber);
                hideFieldList.add("savesingle" + infoGroupNumber);
                disableFieldList.add("infogroupfield" + infoGroup.getInfoGroupNumber().toLowerCase());
            }
            infoGroup.getInfoGroupFieldList().forEach(infoGroupField -> {
                // 隐藏面板审批标识
                hideFieldList.add("approveoff" + infoGroupField.getFieldId());
                hideFieldList.add("approveon" + infoGroupField.getFieldId());
            });
        });
    }

    /**
     * Used for a finished manage page. It works like collectApproveFailView, except that both
     * approval flags are hidden for every field.
     */
    private void collectManageFinView(InfoGroupConfigEntity infoGroupConfigEntity) {
        hideFieldList.add("flexpanelap");
        infoGroupConfigEntity.getInfoGroupEntityList().forEach(infoGroup -> {
            String suffix = infoGroup.getInfoGroupNumber().toLowerCase();
            if (infoGroup.isMultipleEntity()) {
                // 隐藏多数据项
                hideFieldList.add("entryap" + suffix);
            }
            infoGroup.getInfoGroupFieldList().forEach(infoGroupField -> {
                // 禁用面板字段
                disableFieldList.add("field" + infoGroupField.getFieldId());
                // 隐藏面板审批标识
                hideFieldList.add("approveoff" + infoGroupField.getFieldId());

                hideFieldList.add("approveon" + infoGroupField.getFieldId());
            });
        });
        this.hiddenButton(infoGroupConfigEntity);
    }

    /**
     * Used while approval is in progress, with the same rules as collectApproveFailView: every
     * field is disabled, and only fields needing approval keep the "approveon" marker.
     */
    private void collectApprovingView(InfoGroupConfigEntity infoGroupConfigEntity) {
        hideFieldList.add("flexpanelap");
        infoGroupConfigEntity.getInfoGroupEntityList().forEach(infoGroup -> {
            String suffix = infoGroup.getInfoGroupNumber().toLowerCase();
            if (infoGroup.isMultipleEntity()) {
                // 隐藏多数据项
                hideFieldList.add("entryap" + suffix);
            }
            infoGroup.getInfoGroupFieldList().forEach(infoGroupField -> {
                // 禁用面板字段
                disableFieldList.add("field" + infoGroupField.getFieldId());
                // 隐藏面板审批标识
                hideFieldList.add("approveoff" + infoGroupField.getFieldId());
                // 默认需要审批
                if (infoGroupField.isFieldApprove()) {
                } else {
                    hideFieldList.add("approveon" + infoGroupField.getFieldId());
                }
            });
        });
        this.hiddenButton(infoGroupConfigEntity);
    }

    /**
     * Used after approval passed, with the same rules as collectApproveFailView.
     */
    private void collectApprovePassView(InfoGroupConfigEntity infoGroupConfigEntity) {
        hideFieldList.add("flexpanelap");
        infoGroupConfigEntity.getInfoGroupEntityList().forEach(infoGroup -> {
            String suffix = infoGroup.getInfoGroupNumber().toLowerCase();
            if (infoGroup.isMultipleEntity()) {
                // 隐藏多数据项
                hideFieldList.add("entryap" + suffix);
            }
            infoGroup.getInfoGroupFieldList().forEach(infoGroupField -> {
                // 禁用面板字段
                disableFieldList.add("field" + infoGroupField.getFieldId());
                // 隐藏面板审批标识
                hideFieldList.add("approveoff" + infoGroupField.getFieldId());
                // 默认需要审批
                if (infoGroupField.isFieldApprove()) {
                } else {
                    hideFieldList.add("approveon" + infoGroupField.getFieldId());
                }
            });
        });
        this.hiddenButton(infoGroupConfigEntity);
    }

    /**
     * Used for a rejected approval, with the same rules as collectManageSubView. pageFieldShow
     * routes rejected pages here only when the bill cannot be operated and the parent is not in
     * view status.
     */
    private void collectApproveRejectView(InfoGroupConfigEntity infoGroupConfigEntity) {
        hideFieldList.add("flexpanelap");
        infoGroupConfigEntity.getInfoGroupEntityList().forEach(infoGroup -> {
            String infoGroupNumber = infoGroup.getInfoGroupNumber().toLowerCase();
            if (infoGroup.isMultipleEntity()) {
                // 隐藏多数据项
                hideFieldList.add("entryap" + infoGroupNumber);
            } else {
                // 隐藏单数据项的按钮
                hideFieldList.add("cancelsingle" + infoGroupNumber);
                hideFieldList.add("savesingle" + infoGroupNumber);
                disableFieldList.add("infogroupfield" + infoGroup.getInfoGroupNumber().toLowerCase());
            }
            infoGroup.getInfoGroupFieldList().forEach(infoGroupField -> {
                // 隐藏面板审批标识
                hideFieldList.add("approveoff" + infoGroupField.getFieldId());
                hideFieldList.add("approveon" + infoGroupField.getFieldId());
            });
        });
    }

    /**
     * Used for remitted approval, with the same rules as collectManageFinView: every field is
     * disabled and both flags are hidden.
     */
    private void collectApproveRemitView(InfoGroupConfigEntity infoGroupConfigEntity) {
        hideFieldList.add("flexpanelap");
        infoGroupConfigEntity.getInfoGroupEntityList().forEach(infoGroup -> {
            String suffix = infoGroup.getInfoGroupNumber().toLowerCase();
            if (infoGroup.isMultipleEntity()) {
                // 隐藏多数据项
                hideFieldList.add("entryap" + suffix);
            }
            infoGroup.getInfoGroupFieldList().forEach(infoGroupField -> {
                // 禁用面板字段
                disableFieldList.add("field" + infoGroupField.getFieldId());
                // 隐藏面板审批标识
                hideFieldList.add("approveoff" + infoGroupField.getFieldId());

                hideFieldList.add("approveon" + infoGroupField.getFieldId());
            });
        });
        this.hiddenButton(infoGroupConfigEntity);
    }

    /**
     * Used when the parent page has no rule of its own. Every group panel is disabled and both
     * approval flags are hidden. Multi-row entries and single-row save and cancel buttons are
     * hidden, and in approval mode the add and edit buttons are too. Certificate fields are
     * disabled individually, the outer panel is hidden in the manage view, and the certificate
     * panel is re-enabled when its tab exists.
     */
    private void defaultShowView(InfoGroupConfigEntity infoGroupConfigEntity) {
        boolean approve = this.isApprove();
        infoGroupConfigEntity.getInfoGroupEntityList().forEach(infoGroup -> {
            String suffix = infoGroup.getInfoGroupNumber().toLowerCase();
            if (infoGroup.isMultipleEntity()) {
                if (approve) {
                    // 隐藏多数据项按钮
                    hideFieldList.add("addentity" + suffix);
                }
                // 隐藏多数据项
                hideFieldList.add("entryap" + suffix);
            } else {
                // 隐藏单数据项的按钮
                hideFieldList.add("savesingle" + suffix);
                hideFieldList.add("cancelsingle" + suffix);
                if (approve) {
                    hideFieldList.add("editsingle" + suffix);
                }
            }
            // 隐藏面板审批标识
            infoGroup.getInfoGroupFieldList().forEach(infoGroupField -> {
                hideFieldList.add("approveoff" + infoGroupField.getFieldId());
                hideFieldList.add("approveon" + infoGroupField.getFieldId());
                // In the certificate group, every field is disabled individually in addition to
                // the group panel.
                if (InfoGroupEnum.CERTIFICATE_INFO.getNumber().equalsIgnoreCase(suffix)) {
                    disableFieldList.add("field" + infoGroupField.getFieldId());
                }
            });
            // 禁用信息项组面板
            disableFieldList.add("infogroupfield" + infoGroup.getInfoGroupNumber().toLowerCase());
        });
        Object formType = this.getView().getFormShowParameter().getCustomParam("formtype");
        if (!HRObjectUtils.isEmpty(formType) && CollectDynFormTypeEnum.MANAGE.getFormType().equals(formType.toString())) {
            // 隐藏集合面板总面板
            hideFieldList.add("flexpanelap");
        }
        // When the certificate tab exists, its panel key goes to enableFieldList, which
        // endInitFieldShow applies after the disable added above. The whole view is also switched
        // to edit status.
        Control certTypeControl = this.getControl("infogroup"
            + InfoGroupEnum.CERTIFICATE_INFO.getNumber().toLowerCase());
        if (!HRObjectUtils.isEmpty(certTypeControl)) {
            // 证件类型信息项打开底板
            enableFieldList.add("infogroupfield"
                + InfoGroupEnum.CERTIFICATE_INFO.getNumber().toLowerCase());
            this.getView().setStatus(OperationStatus.EDIT);
        }
    }

    @Override
    public void onGetControl(OnGetControlArgs e) {
        super.onGetControl(e);
        String key = e.getKey();
        if (HRObjectUtils.isEmpty(this.getPageCache())) {
            return;
        }
        String infoGroupConfig = this.getPageCache().get("infoGroupConfig");
        if (StringUtils.isEmpty(infoGroupConfig)) {
            return;
        }
        InfoGroupConfigEntity infoGroupConfigEntity = JSON.parseObject(infoGroupConfig, InfoGroupConfigEntity.class);
        List<InfoGroupEntity.InfoGroupField> fieldList = new ArrayList<>();
        infoGroupConfigEntity.getInfoGroupEntityList().forEach(infoGroupEntity -> {
            fieldList.addAll(infoGroupEntity.getInfoGroupFieldList());
            // Keys are compared case-insensitively, since some generated keys keep the group
            // number's case while others lower-case it.
            if (("infogroup" + infoGroupEntity.getInfoGroupNumber()).equalsIgnoreCase(key)) {
                TabPage tabPage = new TabPage();
                tabPage.setKey(key);
                tabPage.setView(this.getView());
                e.setControl(tabPage);
            } else if (("addentity" + infoGroupEntity.getInfoGroupNumber()).equalsIgnoreCase(key)
                || ("savesingle" + infoGroupEntity.getInfoGroupNumber()).equalsIgnoreCase(key)
                || ("editsingle" + infoGroupEntity.getInfoGroupNumber()).equalsIgnoreCase(key)
                || ("cancelsingle" + infoGroupEntity.getInfoGroupNumber()).equalsIgnoreCase(key)) {
                Button button = new Button();
                button.setKey(key);
                button.setView(this.getView());
                // The plugin listens to its own buttons, and setOperate binds each one to an
                // operation key, so clicks reach the operation handlers.
                button.addClickListener(this);
                this.setOperate(key, button);
                e.setControl(button);
            } else if (("entryap" + infoGroupEntity.getInfoGroupNumber()).equalsIgnoreCase(key)) {
                EntryGrid entryGrid = new EntryGrid();
                entryGrid.setKey(key);
                entryGrid.setEntryKey(key);
                entryGrid.setView(this.getView());
                e.setControl(entryGrid);
            }
        });
        //涉及到隐藏域处理,防止空指针
        if (key.endsWith("_id") && key.startsWith("entryfield")) {
            DecimalEdit decimalEdit = new DecimalEdit();
            decimalEdit.setKey(key);
            e.setControl(decimalEdit);
            return;
        }
        // Maps both "field"+id and "entryfield"+id keys to their field config. When a field id
        // appears in two groups, the first one is kept.
        Map<String, InfoGroupEntity.InfoGroupField> fieldMap = fieldList.stream()
            .collect(Collectors.toMap(field -> "field" + field.getFieldId(), obj -> obj, (first, second) -> first));
        Map<String, InfoGroupEntity.InfoGroupField> entryFieldMap = fieldList.stream()
            .collect(Collectors.toMap(field -> "entryfield" + field.getFieldId(), obj -> obj, (first, second) -> first));
        fieldMap.putAll(entryFieldMap);
        if (!fieldMap.containsKey(key)) {
            return;
        }
        InfoGroupEntity.InfoGroupField infoGroupField = fieldMap.get(key);
        this.setBaseControl(e, infoGroupField);
    }

    /**
     * Binds buttons by key prefix: add buttons to addcollectdata, save buttons to savesingle and
     * edit buttons to editsingle. Cancel buttons get no operation key here.
     */
    private void setOperate(String key, Button button) {
        if (key.startsWith("addentity")) {
            button.setOperationKey("addcollectdata");
        } else if (key.startsWith("savesingle")) {
            button.setOperationKey("savesingle");
        } else if (key.startsWith("editsingle")) {
            button.setOperationKey("editsingle");
        } else if (key.startsWith("cancelsingle")) {
        }
    }

    /**
     * 动态加载自定义控件
     */
    @Override
    public void loadCustomControlMetas(LoadCustomControlMetasArgs e) {
        super.loadCustomControlMetas(e);
        FormShowParameter formShowParameter = (FormShowParameter)e.getSource();
        if (HRObjectUtils.isEmpty(formShowParameter.getCustomParam("config"))) {
            return;
        }
        boolean isDataView = CollectDynFormTypeEnum.MANAGE.getFormType().equals(formShowParameter.getCustomParam("formtype"));
        InfoGroupConfigEntity infoGroupConfigEntity = formShowParameter.getCustomParam("config");
        DynViewParamEntity dynViewParamEntity =
            new DynViewParamEntity.Builder()
                .setDataView(isDataView)
                .setApprove(this.isApprove(formShowParameter))
                .setStatus(formShowParameter.getCustomParam("status")).build();
        FlexPanelAp infoGroupFlex = this.loadMetas(null, infoGroupConfigEntity, dynViewParamEntity);
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("id", "infogroupflex");
        paramsMap.put("items", infoGroupFlex.createControl().get("items"));
        e.getItems().add(paramsMap);
    }

    /**
     * 创建动态分录
     *
     * @param infoGroupEntity      信息项信息
     * @param infoGroupConfigEntity 实体信息
     * @return EntryAp 分录控件
     */
    private EntryAp createDynamicEntryAp(InfoGroupEntity infoGroupEntity, InfoGroupConfigEntity infoGroupConfigEntity) {
        EntryAp entryAp = new EntryAp();
        entryAp.setKey("entryap" + infoGroupEntity.getInfoGroupNumber());
        entryAp.setId("entryap" + infoGroupEntity.getInfoGroupNumber());
        List<InfoGroupEntity.InfoGroupField> infoGroupFieldList = infoGroupEntity.getInfoGroupFieldList();
        infoGroupFieldList.forEach(infoGroupField -> {
            EntryFieldAp entryFieldApItem = new EntryFieldAp();
            entryFieldApItem.setId("entryfield" + infoGroupField.getFieldId());
            entryFieldApItem.setKey("entryfield" + infoGroupField.getFieldId());
            entryFieldApItem.setName(new LocaleString(infoGroupField.getFieldName()));
            entryFieldApItem.setFireUpdEvt(true);
            if (infoGroupField.getFieldType() != Integer.parseInt(InfoGroupFieldTypeEnum.ATTACH.getFieldType())) {
                Field<?> field = ServiceFactory.getService(ICollectService.class).buildField(infoGroupField,"");
                field.setId("entryfield" + infoGroupField.getFieldId());
                field.setKey("entryfield" + infoGroupField.getFieldId());
                // Start and end keys of a date range are prefixed with "entry", like the field key
                // itself, so they name entry-level columns instead of form-level ones.
                if (field instanceof DateRangeField) {
                    ((DateRangeField)field).setStartDateFieldKey("entry" + ((DateRangeField)field).getStartDateFieldKey());
                    ((DateRangeField)field).setStartDateFieldName("entry" + ((DateRangeField)field).getStartDateFieldName());
                    ((DateRangeField)field).setEndDateFieldName("entry" + ((DateRangeField)field).getEndDateFieldName());
                    ((DateRangeField)field).setEndDateFieldKey("entry" + ((DateRangeField)field).getEndDateFieldKey());
                }
                entryFieldApItem.setField(field);
                entryFieldApItem.setOpenSelector(true);
                entryFieldApItem.setQuickAddNew(false);
                entryAp.getItems().add(entryFieldApItem);
            }
        });
        if (InfoGroupEnum.CERTIFICATE_INFO.getNumber().equalsIgnoreCase(infoGroupEntity.getInfoGroupNumber())) {
            EntryFieldAp entryFieldAp = new EntryFieldAp();
            entryFieldAp.setId("entryfieldcert");
            entryFieldAp.setKey("entryfieldcert");
            entryFieldAp.setName(ResManager.getLocaleString("证件类型", "CollectActivityAddPlugin_0", "hr-hom-formplugin"));
            entryFieldAp.setFireUpdEvt(true);
            ComboField comboField = new ComboField();
            List<InfoGroupCertEntity> infoGroupCertEntityList = infoGroupConfigEntity.getInfoGroupCertEntityList();
            List<ComboItem> items = Lists.newArrayListWithCapacity(infoGroupCertEntityList.size());
            for (InfoGroupCertEntity infoGroupCertEntity : infoGroupCertEntityList) {
                ComboItem item = new ComboItem();
                item.setCaption(new LocaleString(infoGroupCertEntity.getCertTypeName()));
                item.setValue(String.valueOf(infoGroupCertEntity.getCertTypeNumber()));
                items.add(item);
            }
            comboField.setItems(items);
            comboField.setId("entryfieldcert");
            comboField.setKey("entryfieldcert");
            entryFieldAp.setField(comboField);
            entryAp.getItems().add(entryFieldAp);
        }
        return entryAp;
    }

    /**
     * 加载信息项组
     *
     * @param infoGroupConfigEntity 信息项配置
     * @return 树形结构
     */
    @Override
    protected FlexPanelAp loadMetas(InfoGroupEntity infoGroupEntity, InfoGroupConfigEntity infoGroupConfigEntity,  DynViewParamEntity dynViewParamEntity) {
        FlexPanelAp infoGroupFlex =
                new HRFlexPanelAp.Builder("infogroupflex").setAlignItems("center").setWrap(true).build();
        TabAp tabAp = FlexBuildUtils.buildTabAp("infogroup");
        infoGroupFlex.getItems().add(tabAp);
        List<InfoGroupEntity> infoGroupEntityList = infoGroupConfigEntity.getInfoGroupEntityList();
        int index = 0;
        StringBuilder customerStyle = new StringBuilder();
        for (InfoGroupEntity infoGroup : infoGroupEntityList) {
            TabPageAp tabPageAp = new TabPageAp();
            tabPageAp.setIndex(index);
            this.buildTabPage(tabAp, infoGroup, tabPageAp);
            // Required groups get a red asterisk after their tab title through a CSS rule on the
            // nth tab, counted from 1. Example: the third group (index 2) gets nth-child(3).
            if (infoGroup.getMustInput()) {
                customerStyle.append("$ > div>div>div>div>div:nth-child(").append(index + 1)
                        .append(")>span:first-child:after { color:red;  content: '*'}\n");
            }
            FlexPanelAp fieldDataFlexAp = FlexBuildUtils.buildFlexPanelAp("infogroupdataflex" + infoGroup.getInfoGroupNumber());
            fieldDataFlexAp.setDirection("column");
            // A second panel sits beside the data panel and stays empty here. showEmptyPage opens
            // the placeholder page in it when a group has no approval field.
            FlexPanelAp emptyDataFlexAp = FlexBuildUtils.buildFlexPanelAp("infogroupdataflex1" + infoGroup.getInfoGroupNumber());
            tabPageAp.getItems().add(fieldDataFlexAp);
            tabPageAp.getItems().add(emptyDataFlexAp);
            emptyDataFlexAp.setShrink(0);
            emptyDataFlexAp.setWidth(new LocaleString("100%"));
            emptyDataFlexAp.setAlignItems("stretch");
            emptyDataFlexAp.setDirection("column");
            emptyDataFlexAp.setGrow(1);
            fieldDataFlexAp.setAlignItems("stretch");
            fieldDataFlexAp.setDirection("column");
            fieldDataFlexAp.setGrow(1);
            fieldDataFlexAp.setWrap(false);
            // Only the manage view gets an operation area above the fields, holding the group's
            // buttons.
            if (dynViewParamEntity.isDataView()) {
                FlexPanelAp opFlexAp = FlexBuildUtils.buildFlexPanelAp("infogroupop" + infoGroup.getInfoGroupNumber());
                opFlexAp.setDirection("column");
                opFlexAp.setAlignItems("stretch");
                opFlexAp.setWrap(false);
                opFlexAp.setGrow(0);
                fieldDataFlexAp.getItems().add(opFlexAp);
                FlexPanelAp fieldFlexAp = FlexBuildUtils.buildFlexPanelAp("addentityflex" + infoGroup.getInfoGroupNumber());
                opFlexAp.getItems().add(fieldFlexAp);
                fieldFlexAp.setDirection("row");
                fieldFlexAp.setAlignItems("flex-start");
                fieldFlexAp.getStyle().getPadding().setLeft("12px");
                // A multi-row group gets an add button, an entry grid that the view rules hide,
                // and an "entryDataflex" container where showInfoGroupFormShowParameter opens the
                // sub-page.
                if (infoGroup.isMultipleEntity()) {
                    String addText = ResManager.loadKDString("新增", "InfoGroupDynViewPlugin_1", "hr-hom-formplugin");
                    ButtonAp button = buildButton("addentity" + infoGroup.getInfoGroupNumber(), addText);
                    fieldFlexAp.getItems().add(button);
                    button.setOperationKey("addcollectdata");
                    button.setParentId("addentityflex" + infoGroup.getInfoGroupNumber());
                    EntryAp entryAp = this.createDynamicEntryAp(infoGroup, infoGroupConfigEntity);
                    EntryEntity entryEntity = new EntryEntity();
                    entryEntity.setId("entryap" + infoGroup.getInfoGroupNumber().toLowerCase());
                    entryEntity.setKey("entryap" + infoGroup.getInfoGroupNumber().toLowerCase());
                    entryEntity.setKeyEntry(false);
                    // Zero default rows, matching the entry property registered in getEntityType.
                    entryEntity.setDefaultRows(0);
                    entryEntity.setEntityMetadata(new EntityMetadata());
                    entryAp.setEntry(entryEntity);
                    fieldDataFlexAp.getItems().add(entryAp);

                    FlexPanelAp entryDataFlexAp = FlexBuildUtils.buildFlexPanelAp("entryDataflex" + infoGroup.getInfoGroupNumber().toLowerCase());
                    entryDataFlexAp.setWidth(new LocaleString("100%"));
                    fieldDataFlexAp.getItems().add(entryDataFlexAp);
                } else {
                    // A single-row group gets save, cancel and edit buttons, followed by its field
                    // panel built by the collect service.
                    String save = ResManager.loadKDString("保存", "InfoGroupDynViewPlugin_2", "hr-hom-formplugin");
                    ButtonAp saveButton = this.buildButton("savesingle" + infoGroup.getInfoGroupNumber(), save);
                    fieldFlexAp.getItems().add(saveButton);
                    saveButton.setParentId("addentityflex" + infoGroup.getInfoGroupNumber());
                    saveButton.setOperationKey("infogroupsave");
                    saveButton.setForeColor("#ffffff");
                    saveButton.setBackColor("themeColor");
                    saveButton.getStyle().getMargin().setBottom("16px");
                    saveButton.getStyle().getMargin().setRight("12px");
                    String cancel = ResManager.loadKDString("取消", "InfoGroupDynViewPlugin_3", "hr-hom-formplugin");
                    ButtonAp cancelButton =
                            this.buildButton("cancelsingle" + infoGroup.getInfoGroupNumber(), cancel);
                    fieldFlexAp.getItems().add(cancelButton);
                    cancelButton.setParentId("addentityflex" + infoGroup.getInfoGroupNumber());
                    cancelButton.getStyle().getMargin().setBottom("16px");
                    String edit = ResManager.loadKDString("修改", "InfoGroupDynViewPlugin_4", "hr-hom-formplugin");
                    ButtonAp editButton = this.buildButton("editsingle" + infoGroup.getInfoGroupNumber(), edit);
                    fieldFlexAp.getItems().add(editButton);
                    editButton.setParentId("addentityflex" + infoGroup.getInfoGroupNumber());
                    editButton.setOperationKey("infogroupedit");
                    editButton.getStyle().getMargin().setBottom("16px");
                    ServiceFactory.getService(ICollectService.class).buildInfoGroupEntity(infoGroupConfigEntity, infoGroup, fieldDataFlexAp, dynViewParamEntity);
                }
            } else {
                // Outside the manage view, a group gets only its field panel, with no buttons and
                // no entry.
                ServiceFactory.getService(ICollectService.class).buildInfoGroupEntity(infoGroupConfigEntity, infoGroup, fieldDataFlexAp, dynViewParamEntity);
            }
            index++;
        }
        // All required-group rules are combined into one encoded custom style on the tab control.
        tabAp.setCustomeStyles(CustomStyleUtils.getStyleToBase64(customerStyle.toString()));
        return infoGroupFlex;
    }

    /**
     * Hides the add button of multi-row groups and the edit, cancel and save buttons of single-row
     * groups.
     */
    private void hiddenButton(InfoGroupConfigEntity infoGroupConfigEntity) {
        infoGroupConfigEntity.getInfoGroupEntityList().forEach(infoGroupEntity -> {
            String infoGroupNumber = infoGroupEntity.getInfoGroupNumber().toLowerCase();
            if (infoGroupEntity.isMultipleEntity()) {
                // 隐藏多数据项按钮
                hideFieldList.add("addentity" + infoGroupNumber);
            } else {
                // 隐藏单数据项的按钮
                hideFieldList.add("editsingle" + infoGroupNumber);
                hideFieldList.add("cancelsingle" + infoGroupNumber);
                hideFieldList.add("savesingle" + infoGroupNumber);
            }
        });
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        // Only a "yes" answer to the "nothingchange" confirmation acts. clickCancel then receives
        // the custom value stored with the message box.
        if ("nothingchange".equals(messageBoxClosedEvent.getCallBackId())) {
            if ("yes".equalsIgnoreCase(messageBoxClosedEvent.getResultValue())) {
                clickCancel(messageBoxClosedEvent.getCustomVaule());
            }
        }
    }


}
