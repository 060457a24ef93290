/*
 * Drives the info-collection views built from an info group configuration. Subclasses build each
 * group's panel through loadMetas and supply the page holding the field values through getDynView,
 * while this class turns clicks and successful operations into page-cache updates and service
 * calls. Edit mode, attachments and reject marks live in the page cache as comma text or JSON and
 * are read and rewritten on every event. The add dialog runs this same base logic, recognised by
 * its adddialog parameter; its OK button returns the entered row and attachments to the opener,
 * whose close callback is named addentity plus the group number. Saving or submitting a group
 * first stores single-row data, then marks the group finished and recalculates collection
 * progress.
 */
package kd.hr.hom.formplugin.web.activity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.util.TypeUtils;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.property.BasedataProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Control;
import kd.bos.form.control.Vector;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.container.TabAp;
import kd.bos.metadata.form.container.TabPageAp;
import kd.bos.metadata.form.control.ButtonAp;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hom.business.application.hcf.IHomToHcfAppService;
import kd.hr.hom.business.domain.repository.common.HomCommonRepository;
import kd.hr.hom.business.domain.service.ServiceFactory;
import kd.hr.hom.business.domain.service.collect.ICollectGroupStatusService;
import kd.hr.hom.business.domain.service.collect.ICollectService;
import kd.hr.hom.business.domain.service.collect.ISyncCollectToHcf;
import kd.hr.hom.common.entity.DynViewParamEntity;
import kd.hr.hom.common.entity.ImageCacheEntity;
import kd.hr.hom.common.entity.InfoGroupAttachEntity;
import kd.hr.hom.common.entity.InfoGroupConfigEntity;
import kd.hr.hom.common.enums.InfoGroupEnum;
import kd.hr.hom.common.enums.InfoGroupFieldTypeEnum;
import kd.sdk.hr.hom.common.InfoGroupEntity;

/**
 * 信息采集动态页面的基类：页面按信息组配置（页面参数 config）构建实体类型与控件，每个信息组一个页签。
 * <p>
 * 基类处理资料的新增（多行信息组弹出新增页面，关闭回调 addentity<编码>）、单行信息组的修改、保存与取消、
 * 提交（信息组标记为已完成）及审批时字段的驳回标记。
 * <p>
 * 页面缓存：infoGroupConfig 配置；certConfigMap 各证件类型显示的字段；cacheAttach 附件；
 * cacheSingleButton 正在修改的单行信息组（小写编码，逗号分隔）；apImage 审批时标记为需驳回的字段（按信息组）。
 * 审批页面（父页面）的缓存 approveList 为全部标记为需驳回的字段。
 */
public abstract class AbstractCollectDynViewPlugin extends HRDynamicFormBasePlugin implements TabSelectListener {

    /** 信息组页签，页签页为 infogroup<编码> */
    private static final String TAB_KEY = "infogroup";

    /**
     * Cache key for the groups in edit mode, stored as lower-case group numbers joined by commas;
     * it is set to null when no group is being edited.
     */
    private static final String CACHE_SINGLE_BUTTON = "cacheSingleButton";

    /**
     * Cache key for reject marks, a JSON map from lower-case group number to that group's marked
     * fields; groups left without marks are dropped.
     */
    private static final String CACHE_AP_IMAGE = "apImage";

    /**
     * Cache key for a JSON array of InfoGroupAttachEntity entries, each keyed by field and row as
     * cacheAttach builds it.
     */
    private static final String CACHE_ATTACH = "cacheAttach";

    /** 多行信息组新增一行资料的页面，确认按钮 btnok */
    private static final String ADD_FORM_ID = "hom_infogroupadd";

    /**
     * Custom parameter that marks the page as the add dialog. Any non-empty value counts, and
     * showAddDialog sets it to "1".
     */
    private static final String PARAM_ADD_DIALOG = "adddialog";

    private static final String BTN_OK = "btnok";

    /**
     * Prefixes of the clickable approval markers; the rest of the key is the field id, so
     * approveon123 is the marker for field 123.
     */
    private static final String APPROVE_ON = "approveon";

    private static final String APPROVE_OFF = "approveoff";

    /**
     * 未单独配置显示字段的证件类型
     */
    private static final String CERT_TYPE_DEFAULT = "9999";

    /**
     * 构建页面的信息组面板
     */
    protected abstract FlexPanelAp loadMetas(InfoGroupEntity infoGroupEntity, InfoGroupConfigEntity infoGroupConfigEntity,
            DynViewParamEntity dynViewParamEntity);

    /**
     * 信息组字段所在的页面
     */
    protected abstract IFormView getDynView();

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        Tab tab = this.getControl(TAB_KEY);
        tab.addTabSelectListener(this);
        // Only the add dialog registers the OK button, so btnok clicks reach click only there.
        if (this.isAddDialog()) {
            this.addClickListeners(BTN_OK);
        }
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // 新增页面中信息组的字段都可编辑
        if (this.isAddDialog() && HRObjectUtils.isEmpty(this.getPageCache().get(CACHE_SINGLE_BUTTON))) {
            // Filled only while the cache is empty. Numbers are lower-cased to match how the edit
            // handlers add and remove them, so groups EDU01 and CERT01 become edu01,cert01.
            this.getPageCache().put(CACHE_SINGLE_BUTTON, this.getInfoGroupConfigData().getInfoGroupEntityList().stream()
                    .map(group -> group.getInfoGroupNumber().toLowerCase()).collect(Collectors.joining(",")));
        }
    }

    @Override
    public void tabSelected(TabSelectEvent tabSelectEvent) {
        // Only delegates; the current tab is read from the Tab control whenever it is needed.
        super.tabSelected(tabSelectEvent);
    }

    @Override
    public void onGetControl(OnGetControlArgs e) {
        super.onGetControl(e);
        String key = e.getKey();
        // 审批标识可点击：标记或取消标记需驳回
        if (key.startsWith(APPROVE_ON) || key.startsWith(APPROVE_OFF)) {
            // A Vector control is made on demand for each marker key so that its clicks reach
            // click below.
            Vector vector = new Vector();
            vector.setKey(key);
            vector.setView(this.getView());
            vector.addClickListener(this);
            e.setControl(vector);
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        String key = ((Control) evt.getSource()).getKey();
        // cancelsingle plus a group number cancels editing of that group. Unsaved changes are
        // confirmed first, with the lower-cased number passed as the confirm's custom value.
        if (key.startsWith("cancelsingle")) {
            String infoGroupNumber = key.substring("cancelsingle".length()).toLowerCase();
            if (this.getModel().getDataChanged()) {
                this.getView().showConfirm(ResManager.loadKDString("当前修改的内容未保存，确认取消？", "AbstractCollectDynViewPlugin_0",
                                "hr-hom-formplugin"), null, MessageBoxOptions.YesNo, ConfirmTypes.Default,
                        new ConfirmCallBackListener("nothingchange", this), null, infoGroupNumber);
            } else {
                this.clickCancel(infoGroupNumber);
            }
        } else if (key.startsWith(APPROVE_ON)) {
            // approveon marks the field for rejection and approveoff clears the mark. A
            // non-numeric suffix throws NumberFormatException.
            this.markApprove(Long.valueOf(key.substring(APPROVE_ON.length())), true);
        } else if (key.startsWith(APPROVE_OFF)) {
            this.markApprove(Long.valueOf(key.substring(APPROVE_OFF.length())), false);
        } else if (BTN_OK.equals(key)) {
            this.returnAddData();
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // Nothing happens unless the operation returned a result and succeeded, so a failed save
        // leaves the group in edit mode.
        if (HRObjectUtils.isEmpty(args.getOperationResult()) || !args.getOperationResult().isSuccess()) {
            return;
        }
        switch (args.getOperateKey()) {
            case "addcollectdata":
                this.showAddDialog();
                break;
            case "editsingle":
                // Adds the current group to the edit set and refreshes the view so the new edit
                // state takes effect.
                Set<String> editing = this.getEditingGroups();
                editing.add(this.getCurrentInfoGroup().getInfoGroupNumber().toLowerCase());
                this.putEditingGroups(editing);
                this.getView().updateView();
                break;
            case "savesingle":
                // The group is stored and completed before it leaves edit mode; clickCancel then
                // reloads its fields from the stored records and clears the changed flag.
                this.submitCurrentGroup();
                this.clickCancel(this.getCurrentInfoGroup().getInfoGroupNumber().toLowerCase());
                break;
            case "submitcollect":
                // Completes the current group but leaves the edit set as it is.
                this.submitCurrentGroup();
                break;
            default:
                break;
        }
    }

    /**
     * 页面是否为审批页面
     */
    protected boolean isApprove() {
        return this.isApprove(this.getView().getFormShowParameter());
    }

    protected boolean isApprove(FormShowParameter formShowParameter) {
        // Only the presence of a non-empty approve parameter matters; its value is never
        // inspected.
        return !HRObjectUtils.isEmpty(formShowParameter.getCustomParam("approve"));
    }

    /**
     * 信息组配置：页面已缓存时取缓存，否则取页面参数 config
     */
    protected InfoGroupConfigEntity getInfoGroupConfigData() {
        // The cached JSON takes precedence over the parameter. This method never writes the cache,
        // so whatever fills it decides which copy is used.
        String infoGroupConfig = this.getView().getPageCache().get("infoGroupConfig");
        if (HRStringUtils.isNotEmpty(infoGroupConfig)) {
            return JSON.parseObject(infoGroupConfig, InfoGroupConfigEntity.class);
        }
        Object config = this.getView().getFormShowParameter().getCustomParam("config");
        // The parameter may arrive as the entity itself or as another object, such as a JSON map,
        // which TypeUtils converts into the entity.
        return config instanceof InfoGroupConfigEntity ? (InfoGroupConfigEntity) config
                : TypeUtils.castToJavaBean(config, InfoGroupConfigEntity.class);
    }

    /**
     * 当前页签的信息组，未选过页签时为第一个信息组
     */
    protected InfoGroupEntity getCurrentInfoGroup() {
        List<InfoGroupEntity> infoGroups = this.getInfoGroupConfigData().getInfoGroupEntityList();
        Tab tab = this.getControl(TAB_KEY);
        String currentTab = tab.getCurrentTab();
        // Tab keys are compared case-insensitively with infogroup plus the group number, and the
        // first group is used when nothing matches. Because infoGroups.get(0) is evaluated even
        // when a match is found, an empty group list always throws.
        return infoGroups.stream().filter(group -> (TAB_KEY + group.getInfoGroupNumber()).equalsIgnoreCase(currentTab))
                .findFirst().orElse(infoGroups.get(0));
    }

    /**
     * 缓存各证件类型显示的字段（certConfigMap）：证件类型 id 到字段标识 field<字段id>；
     * 9999 为未单独配置的证件类型，显示证件信息组的全部字段
     */
    protected void cacheCertConfig() {
        InfoGroupConfigEntity config = this.getInfoGroupConfigData();
        Map<String, List<String>> certConfigMap = new HashMap<>();
        // Each configured certificate type maps its type number to its field keys; type 1010 with
        // fields 7 and 8 gives "1010" mapped to field7 and field8.
        config.getInfoGroupCertEntityList().forEach(cert -> certConfigMap.put(String.valueOf(cert.getCertTypeNumber()),
                cert.getFieldIdList().stream().map(fieldId -> "field" + fieldId).collect(Collectors.toList())));
        // The default entry is put last, so it replaces any configured type whose number is 9999.
        certConfigMap.put(CERT_TYPE_DEFAULT, config.getInfoGroupEntityList().stream()
                .filter(group -> InfoGroupEnum.CERTIFICATE_INFO.getNumber().equalsIgnoreCase(group.getInfoGroupNumber()))
                .flatMap(group -> group.getInfoGroupFieldList().stream()).map(field -> "field" + field.getFieldId())
                .collect(Collectors.toList()));
        this.getPageCache().put("certConfigMap", JSON.toJSONString(certConfigMap));
    }

    /**
     * 缓存信息组一行资料的附件（cacheAttach），键为 field<字段id>_<行id>；新增的行 id 为 -1
     */
    protected void cacheAttach(IFormView view, Map<String, List<Map<String, Object>>> attachMap, long entryId,
            InfoGroupEntity infoGroupEntity) {
        List<InfoGroupAttachEntity> attachEntities = this.getCachedAttach(view);
        // Only this group's attachment fields are kept. An existing entry with the same key is
        // replaced, so caching a row twice still leaves one entry per field.
        this.groupAttachments(attachMap, infoGroupEntity).forEach((ctlKey, attachments) -> {
            String key = ctlKey + "_" + entryId;
            attachEntities.removeIf(attach -> key.equals(attach.getKey()));
            attachEntities.add(new InfoGroupAttachEntity(key, attachments));
        });
        view.getPageCache().put(CACHE_ATTACH, JSON.toJSONString(attachEntities));
    }

    protected void removeCacheAttach(IFormView view, Map<String, List<Map<String, Object>>> attachMap, long entryId,
            InfoGroupEntity infoGroupEntity) {
        List<InfoGroupAttachEntity> attachEntities = this.getCachedAttach(view);
        // Only entries of fields that appear in attachMap are removed; this row's other cached
        // entries stay.
        this.groupAttachments(attachMap, infoGroupEntity).keySet()
                .forEach(ctlKey -> attachEntities.removeIf(attach -> (ctlKey + "_" + entryId).equals(attach.getKey())));
        view.getPageCache().put(CACHE_ATTACH, JSON.toJSONString(attachEntities));
    }

    private List<InfoGroupAttachEntity> getCachedAttach(IFormView view) {
        String cacheAttach = view.getPageCache().get(CACHE_ATTACH);
        // When nothing is cached, an empty list is returned so that callers can add to it.
        return HRStringUtils.isEmpty(cacheAttach) ? new ArrayList<>() : JSON.parseArray(cacheAttach, InfoGroupAttachEntity.class);
    }

    /**
     * 附件中属于信息组附件字段的部分
     */
    private Map<String, List<Map<String, Object>>> groupAttachments(Map<String, List<Map<String, Object>>> attachMap,
            InfoGroupEntity infoGroupEntity) {
        Map<String, List<Map<String, Object>>> groupAttachments = new HashMap<>();
        // A null map gives an empty result, so the cache methods change nothing but still rewrite
        // the cache.
        if (attachMap == null) {
            return groupAttachments;
        }
        infoGroupEntity.getInfoGroupFieldList().stream().map(field -> "field" + field.getFieldId())
                .filter(attachMap::containsKey).forEach(ctlKey -> groupAttachments.put(ctlKey, attachMap.get(ctlKey)));
        return groupAttachments;
    }

    /**
     * 分录行的基础资料字段只有 id（<字段>_id）时读取引用的资料，行交给子页面前调用
     */
    protected void dealBaseData(DynamicObject row) {
        for (IDataEntityProperty property : row.getDataEntityType().getProperties()) {
            // Only base data properties that hold a bare non-zero id are loaded. Properties
            // already holding the object, or with id 0, are left as they are.
            if (property instanceof BasedataProp && !(row.get(property.getName()) instanceof DynamicObject)
                    && row.getLong(property.getName() + "_id") != 0L) {
                // The id is read from the companion <name>_id property, and the object is loaded
                // from the platform cache for the referenced entity.
                row.set(property.getName(), BusinessDataServiceHelper.loadSingleFromCache(row.getLong(property.getName() + "_id"),
                        ((BasedataProp) property).getBaseEntityId()));
            }
        }
    }

    /**
     * 信息组的页签页 infogroup<编码>
     */
    protected void buildTabPage(TabAp tabAp, InfoGroupEntity infoGroupEntity, TabPageAp tabPageAp) {
        // The key keeps the group number's original case, which works because getCurrentInfoGroup
        // compares it ignoring case.
        tabPageAp.setKey(TAB_KEY + infoGroupEntity.getInfoGroupNumber());
        tabPageAp.setId(TAB_KEY + infoGroupEntity.getInfoGroupNumber());
        tabPageAp.setName(new LocaleString(infoGroupEntity.getInfoGroupName()));
        tabAp.getItems().add(tabPageAp);
    }

    protected ButtonAp buildButton(String key, String text) {
        ButtonAp buttonAp = new ButtonAp();
        buttonAp.setKey(key);
        buttonAp.setId(key);
        buttonAp.setName(new LocaleString(text));
        Style style = new Style();
        // Only an empty margin is attached, and the button's padding is left unset.
        style.setMargin(new Margin());
        buttonAp.setStyle(style);
        return buttonAp;
    }

    /**
     * 信息组字段的运行时控件：附件字段为附件面板，基础资料字段为基础资料编辑器
     */
    protected void setBaseControl(OnGetControlArgs e, InfoGroupEntity.InfoGroupField infoGroupField) {
        Control control;
        IDataEntityProperty property = this.getModel().getProperty(e.getKey());
        // The attachment type is checked first, so an attachment field gets a panel whatever its
        // property type.
        if (this.isAttach(infoGroupField)) {
            control = new AttachmentPanel();
        } else if (property instanceof BasedataProp) {
            BasedataEdit basedataEdit = new BasedataEdit();
            basedataEdit.setBaseEntityId(((BasedataProp) property).getBaseEntityId());
            control = basedataEdit;
        } else {
            control = new FieldEdit();
        }
        // Setting the key and view ties the new control to the same-named field of this page.
        control.setKey(e.getKey());
        control.setView(this.getView());
        e.setControl(control);
    }

    /**
     * 以查看方式打开的页面，信息组的字段不可编辑
     */
    protected void setEnableFiled() {
        // Depends only on the view's status; the edit set in cacheSingleButton does not change it.
        // The disabled keys are infogroupfield plus the lower-case number, such as
        // infogroupfieldedu01.
        if (OperationStatus.VIEW.equals(this.getView().getFormShowParameter().getStatus())) {
            this.getView().setEnable(Boolean.FALSE, this.getInfoGroupConfigData().getInfoGroupEntityList().stream()
                    .map(group -> "infogroupfield" + group.getInfoGroupNumber().toLowerCase()).toArray(String[]::new));
        }
    }

    /**
     * 取消修改单行信息组：字段恢复为档案中的值，信息组退出修改
     */
    protected void clickCancel(String infoGroupNumber) {
        // The number is matched ignoring case. An unknown number restores nothing but still leaves
        // edit mode.
        InfoGroupEntity infoGroup = this.getInfoGroupConfigData().getInfoGroupEntityList().stream()
                .filter(group -> group.getInfoGroupNumber().equalsIgnoreCase(infoGroupNumber)).findFirst().orElse(null);
        // In the add dialog the fields are not restored, and only the edit state is cleared.
        if (infoGroup != null && !this.isAddDialog()) {
            this.restoreSingleGroup(infoGroup);
        }
        Set<String> editing = this.getEditingGroups();
        editing.remove(infoGroupNumber.toLowerCase());
        this.putEditingGroups(editing);
        // Clearing the changed flag means a following cancel does not ask for confirmation again.
        this.getModel().setDataChanged(false);
        this.getView().updateView();
    }

    private void restoreSingleGroup(InfoGroupEntity infoGroup) {
        // The collect record is read from the model of the field page's parent, and it supplies
        // the candidate and onboarding ids.
        DynamicObject collect = this.getDynView().getParentView().getModel().getDataEntity();
        for (InfoGroupEntity.InfoGroupField field : infoGroup.getInfoGroupFieldList()) {
            // Attachment fields have no data value to restore.
            if (this.isAttach(field)) {
                continue;
            }
            // Page keys containing hcf_ read the candidate's single-row record through the HCF
            // service. Other keys load that page's record by the onboarding id.
            DynamicObject record = field.getPageKey().contains("hcf_")
                    ? IHomToHcfAppService.getInstance().getSingleRowEntity(collect.getLong("onboard.candidate.id"), field.getPageKey())
                    : HomCommonRepository.queryDynamicObjectByPk(field.getPageKey(), "", collect.getLong("onboard.id"));
            if (record != null) {
                // A missing record leaves the field holding its edited value.
                this.getModel().setValue("field" + field.getFieldId(), record.get(field.getFieldKey()));
            }
        }
    }

    private Set<String> getEditingGroups() {
        String cacheSingleButton = this.getPageCache().get(CACHE_SINGLE_BUTTON);
        // Insertion order is kept so the cached text stays stable, and duplicate numbers collapse
        // into one.
        return HRStringUtils.isEmpty(cacheSingleButton) ? new LinkedHashSet<>()
                : new LinkedHashSet<>(Arrays.asList(cacheSingleButton.split(",")));
    }

    private void putEditingGroups(Set<String> editing) {
        // An empty set is stored as null, not as an empty string.
        this.getPageCache().put(CACHE_SINGLE_BUTTON, editing.isEmpty() ? null : String.join(",", editing));
    }

    /**
     * 提交当前信息组：单行信息组的资料保存到档案，信息组标记为已完成，重新计算提交进度
     */
    private void submitCurrentGroup() {
        InfoGroupEntity infoGroup = this.getCurrentInfoGroup();
        DynamicObject collect = this.getDynView().getParentView().getModel().getDataEntity();
        long onboardId = collect.getLong("onboard.id");
        // Only single-row groups are pushed to the archive here; multi-row groups skip the save.
        if (!infoGroup.isMultipleEntity()) {
            ServiceFactory.getService(ISyncCollectToHcf.class)
                    .saveSingleEntityByInfoGroup(infoGroup, this.getDynView(), collect.getLong("onboard.candidate.id"), onboardId);
        }
        // The group is then marked finished for this collect record and progress is recalculated
        // for the onboarding. If a service call throws, the success notice is skipped and the
        // changed flag stays set.
        ServiceFactory.getService(ICollectGroupStatusService.class)
                .completeCollectGroup(Collections.singletonList(infoGroup.getInfoGroupId()), collect.getLong("id"));
        ServiceFactory.getService(ICollectService.class).syncSubmitPro(onboardId);
        this.getModel().setDataChanged(false);
        this.getView().showSuccessNotification(ResManager.loadKDString("提交成功。", "AbstractCollectDynViewPlugin_1", "hr-hom-formplugin"));
    }

    /**
     * 多行信息组新增一行资料：弹出只含该信息组（按单行字段显示）的新增页面
     */
    private void showAddDialog() {
        InfoGroupEntity infoGroup = this.getCurrentInfoGroup();
        // For single-row groups addcollectdata opens nothing.
        if (!infoGroup.isMultipleEntity()) {
            return;
        }
        // A JSON round trip gives a separate copy, so clearing its multiple flag leaves the
        // current configuration unchanged.
        InfoGroupEntity single = JSON.parseObject(JSON.toJSONString(infoGroup), InfoGroupEntity.class);
        single.setMultipleEntity(false);
        InfoGroupConfigEntity config = new InfoGroupConfigEntity();
        config.setConfigName(infoGroup.getInfoGroupName());
        config.setInfoGroupEntityList(Collections.singletonList(single));
        // The certificate settings are passed to the dialog unchanged.
        config.setInfoGroupCertEntityList(this.getInfoGroupConfigData().getInfoGroupCertEntityList());
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId(ADD_FORM_ID);
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setCustomParam("config", config);
        formShowParameter.setCustomParam(PARAM_ADD_DIALOG, "1");
        // The callback action keeps the group number's original case, such as addentityEDU01.
        formShowParameter.setCloseCallBack(new CloseCallBack(this, "addentity" + infoGroup.getInfoGroupNumber()));
        this.getView().showForm(formShowParameter);
    }

    /**
     * 新增页面确认：资料（dyn）及附件面板的附件（attach，按字段标识）返回给打开的页面
     */
    private void returnAddData() {
        Map<String, List<Map<String, Object>>> attach = new HashMap<>();
        // Collects each attachment field's panel data under field<field id>. The control must be
        // an AttachmentPanel, which is what setBaseControl creates for such fields.
        this.getInfoGroupConfigData().getInfoGroupEntityList().forEach(group -> group.getInfoGroupFieldList().stream()
                .filter(this::isAttach).map(field -> "field" + field.getFieldId())
                .forEach(ctlKey -> attach.put(ctlKey, ((AttachmentPanel) this.getControl(ctlKey)).getAttachmentData())));
        Map<String, Object> data = new HashMap<>(2);
        data.put("dyn", this.getModel().getDataEntity());
        data.put("attach", attach);
        // The dialog's whole data entity is returned under dyn and the attachments under attach,
        // and then the dialog closes.
        this.getView().returnDataToParent(data);
        this.getView().close();
    }

    /**
     * 审批时标记或取消标记字段需驳回：切换字段的审批标识，记入 apImage 及审批页面的 approveList
     */
    private void markApprove(Long fieldId, boolean reject) {
        // Rejecting hides approveon and shows approveoff, and clearing does the reverse, so
        // exactly one marker is visible for the field.
        this.getView().setVisible(!reject, APPROVE_ON + fieldId);
        this.getView().setVisible(reject, APPROVE_OFF + fieldId);
        String apImage = this.getPageCache().get(CACHE_AP_IMAGE);
        Map<String, List<ImageCacheEntity>> apImageMap = HRStringUtils.isEmpty(apImage) ? new HashMap<>()
                : JSON.parseObject(apImage, new TypeReference<Map<String, List<ImageCacheEntity>>>() {});
        for (InfoGroupEntity group : this.getInfoGroupConfigData().getInfoGroupEntityList()) {
            String infoGroupNumber = group.getInfoGroupNumber().toLowerCase();
            // Every group holding the field is updated. The old mark is removed first, so marking
            // a field twice leaves one entry.
            group.getInfoGroupFieldList().stream().filter(field -> field.getFieldId().equals(fieldId)).findFirst().ifPresent(field -> {
                List<ImageCacheEntity> marks = apImageMap.computeIfAbsent(infoGroupNumber, number -> new ArrayList<>());
                marks.removeIf(mark -> fieldId.equals(mark.getFieldId()));
                if (reject) {
                    ImageCacheEntity mark = new ImageCacheEntity();
                    mark.setInfoGroupNumber(infoGroupNumber);
                    mark.setFieldId(fieldId);
                    mark.setFieldName(field.getFieldName());
                    marks.add(mark);
                }
            });
        }
        // Groups left without marks are removed; clearing field 12 turns {edu01:[12]} into {}.
        apImageMap.values().removeIf(List::isEmpty);
        this.getPageCache().put(CACHE_AP_IMAGE, JSON.toJSONString(apImageMap));
        List<ImageCacheEntity> approveList = apImageMap.values().stream().flatMap(List::stream).collect(Collectors.toList());
        // The parent's approveList is rebuilt from all groups' marks each time and set to null
        // when none remain, so a parent view must exist.
        this.getView().getParentView().getPageCache().put("approveList", approveList.isEmpty() ? null : JSON.toJSONString(approveList));
    }

    private boolean isAddDialog() {
        // Any non-empty adddialog parameter counts.
        return !HRObjectUtils.isEmpty(this.getView().getFormShowParameter().getCustomParam(PARAM_ADD_DIALOG));
    }

    private boolean isAttach(InfoGroupEntity.InfoGroupField field) {
        // The field type is compared as an int, so the enum's string code "6" is parsed on every
        // call.
        return field.getFieldType() == Integer.parseInt(InfoGroupFieldTypeEnum.ATTACH.getFieldType());
    }
}
