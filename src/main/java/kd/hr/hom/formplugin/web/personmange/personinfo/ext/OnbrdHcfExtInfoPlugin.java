/*
 * Builds a collapsible container at runtime for every onboarding info config the user may view,
 * and embeds that config's view page inside it. Each single-row config's container also gets
 * modify, cancel and save buttons, which switch the embedded page between view and edit.
 * loadCustomControlMetas creates the containers and caches a map from button key to config id in
 * the page cache. onGetControl attaches click listeners to the toolbars. afterBindData fills the
 * containers, and itemClick reads the cached map to find the config behind a button. An unsaved
 * cancel is finished in confirmCallBack.
 */
package kd.hr.hom.formplugin.web.personmange.personinfo.ext;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.Border;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.container.AdvConAp;
import kd.bos.metadata.form.container.AdvConBarItemAp;
import kd.bos.metadata.form.container.AdvConChildPanelAp;
import kd.bos.metadata.form.container.AdvConSummaryPanelAp;
import kd.bos.metadata.form.container.AdvConToolbarAp;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.mvc.cache.PageCache;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.application.onbrd.IOnbrdCommonAppService;
import kd.hr.hom.business.domain.repository.OnbrdInfoConfigRepository;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdBillDomainService;
import kd.hr.hom.formplugin.web.base.HomOnbrdDataBaseEdit;

/**
 * 入职时，人员信息-内嵌信息区
 *
 */
public class OnbrdHcfExtInfoPlugin extends HomOnbrdDataBaseEdit {

	private static final Log logger = LogFactory.getLog(OnbrdHcfExtInfoPlugin.class);

    /**
     * Every generated control key includes this suffix, and the outer panel is keyed by it alone.
     */
    private static final String SUFFIX = "hcfext";

    private static final String CONTAINER_KEY = SUFFIX;

    /**
     * Joined with SUFFIX and an index this gives a config's default container key, for example
     * "flexpanelaphcfext0" for index 0.
     */
    private static final String TARGET_KEY = "flexpanelap";

    private static final String ADVCONTOOLBARAP = "advcontoolbarap";

    /**
     * This is the page-cache key under which the JSON map from button key to config id is stored.
     */
    private static final String CONFIG = "config";

	@Override
	public void loadCustomControlMetas(LoadCustomControlMetasArgs args) {
		super.loadCustomControlMetas(args);
		DynamicObject[] configs = OnbrdInfoConfigRepository.getInstance().getAllConfigs();
		// With no configs, nothing is added and no map is cached.
		if (ArrayUtils.isEmpty(configs)) {
			return;
		}
		IOnbrdCommonAppService onbrdCommonAppService = IOnbrdCommonAppService.getInstance();
		// 手动拼接 创建表单
		// 业务表单
		Map<String, Long> map = new HashMap<>();
		// The panel is only a holder for the generated containers. Only its items are sent to the
		// client, below.
		FlexPanelAp flexPanelAp = new FlexPanelAp();
		flexPanelAp.setKey(CONTAINER_KEY);
		// The index is the config's position in the full array, and it still advances past configs
		// that are skipped. Keys built here therefore match those built in onGetControl,
		// afterBindData and itemClick, as long as getAllConfigs returns the same order each time.
		for (int index = 0; index < configs.length; index++) {
			DynamicObject config = configs[index];
			// No permitem
			if (!onbrdCommonAppService.checkPermission(config.getString("viewinfo"), "47150e89000000ac")) {
				logger.info("No PermItem! pageNumber:{}", config.getString("viewinfo"));
				continue;
			}
			AdvConAp ap = new AdvConAp();
			ap.setKey("advconaphcfext" + index);
			ap.setName(new LocaleString(config.getString("obj.name")));
			ap.setCollapsible(true);
			ap.setBackColor("@container-bg-color");
			ap.setStyle(createStyle());
			// The items go in a fixed order: the summary panel, then the toolbar, then the child
			// panel that holds the embed target.
			ap.getItems().add(getAdvConSummaryPanelAp(index));
			ap.getItems().add(getAdvConToolbarAp(index, config, map));
			ap.getItems().add(getAdvConChildPanelAp(index));
			flexPanelAp.getItems().add(ap);
		}
		Map<String, Object> params = new HashMap<>(2);
		params.put("id", CONTAINER_KEY);
		// The items are sent under the id "hcfext", so they fill the existing form control with
		// that key.
		params.put("items", flexPanelAp.createControl().get("items"));
		args.getItems().add(params);
		// The cache is opened by the show parameter's page id, which is the same page whose cache
		// getConfigMap reads through the view.
		PageCache pageCache = new PageCache(((FormShowParameter) args.getSource()).getPageId());
		pageCache.put(CONFIG, SerializationUtils.toJsonString(map));
	}


	@Override
	public void onGetControl(OnGetControlArgs e) {
		super.onGetControl(e);
		DynamicObject[] configs = OnbrdInfoConfigRepository.getInstance().getAllConfigs();
		for (int index = 0; index < configs.length; index++) {
			DynamicObject config = configs[index];
			// Listeners go only to toolbars of single-row configs, which are the only toolbars
			// given buttons.
			if(!config.getBoolean("ismul")){
				addItemListener(ADVCONTOOLBARAP + SUFFIX + index, e);
			}
		}
	}

	private Map<String, Long> getConfigMap() {
		IPageCache pageCache = this.getView().getPageCache();
		String configStr = pageCache.get(CONFIG);
		// This rebuilds the map written by loadCustomControlMetas, for example "btn_save0" mapped
		// to the id of the first config.
		return (Map<String, Long>) SerializationUtils.fromJsonString(configStr, Map.class);
	}


	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
	    Tuple<String, String> dataIds = getOnbrdId();
        DynamicObject[] configs = OnbrdInfoConfigRepository.getInstance().getAllConfigs();
        Long onbrdId = HRJSONUtils.getLongValOfCustomParam(getView().getFormShowParameter().getCustomParam("onbrdid"));
        // 查询是否已经入职
        boolean enrollStatus = IOnbrdBillDomainService.getInstance().isEnrolled(onbrdId);
		IOnbrdCommonAppService onbrdCommonAppService = IOnbrdCommonAppService.getInstance();
		for (int index = 0; index < configs.length; index++) {
			DynamicObject config = configs[index];
			if (!config.getBoolean("ismul")) {
				// After enrolment the whole toolbar is hidden. Before it, only save and cancel are
				// hidden, which leaves modify as the way into edit.
				if (enrollStatus) {
					getView().setVisible(false, new String[] {ADVCONTOOLBARAP + SUFFIX + index});
				} else {
					getView().setVisible(false, new String[] {"btn_cancel" + index, "btn_save" + index});
				}
			}
			// 获取容器
            String containerKey = config.getString("showflex");
            // The config's "showflex" container is used if it is set; otherwise the generated
            // panel for this index is used.
            if (StringUtils.isEmpty(containerKey)) {
				containerKey = TARGET_KEY + SUFFIX + index;
            }
			String appId = this.getView().getFormShowParameter().getAppId();
            // 权限项
            if (!onbrdCommonAppService.checkPermission(config.getString("viewinfo"), "47150e89000000ac", appId)) {
                logger.info("No PermItem! not show page, pageNumber:{}", config.getString("viewinfo"));
                continue;
            }
			// Each embedded page first opens read-only in VIEW status.
			showEmbedPage(config, containerKey, dataIds, OperationStatus.VIEW);
		}
	}

	@Override
	public void itemClick(ItemClickEvent evt) {
		super.itemClick(evt);
        String itemKey = evt.getItemKey();
        // 解析按钮标识
		String[] split = itemKey.split("^(btn_modity|btn_cancel|btn_save)");
		int index = Integer.parseInt(split[split.length - 1]);
		String containerKey = TARGET_KEY + SUFFIX + index;
        IOnbrdCommonAppService onbrdCommonAppService = IOnbrdCommonAppService.getInstance();
		Long onbrdId = HRJSONUtils.getLongValOfCustomParam(getView().getFormShowParameter().getCustomParam("onbrdid"));
		String candidateId = this.getView().getFormShowParameter().getCustomParam("candidateid");
        Map<String, Long> configMap = getConfigMap();
        // The config is found through the cached button-key map rather than the index.
        DynamicObject config = OnbrdInfoConfigRepository.getInstance().getConfigsById(configMap.get(itemKey));
		String editEntityNumber = config.getString("editinfo");
        String hcfEntityNumber = config.getString("obj.number");
        // A configured "showflex" container takes precedence, as in afterBindData.
        if (!StringUtils.isEmpty(config.getString("showflex"))) {
            containerKey = config.getString("showflex");
        }
		// 校验是否已入职
		if ((itemKey.startsWith("btn_modity") || itemKey.startsWith("btn_save")) && IOnbrdCommonAppService.getInstance().isEnrolledWithTip(this.getView(), onbrdId)) {
            return;
        }
		if (itemKey.startsWith("btn_modity")) {
			// The candidate's lock for this entity is taken before switching to edit. It is
			// released when edit is refused, when cancel returns to view and after a successful save.
			boolean lock = IOnbrdCommonAppService.getInstance().tryRequireLockByHCF(this.getView(), Long.valueOf(candidateId),
					hcfEntityNumber, "modify");
			if (!lock) {
				return;
			}
			// 校验有无该子页面修改按钮权限
            if (!onbrdCommonAppService.checkPermissionAndShowTips(editEntityNumber, "4715a0df000000ac", this.getView())) {
				IOnbrdCommonAppService.getInstance().releaseLockByHCF(Long.valueOf(candidateId), hcfEntityNumber, "modify");
                return;
            }
            // This hides the modify button and shows save and cancel, the reverse of
            // setChildPageStatusAndHideButton.
            this.getView().setVisible(false, itemKey);
			this.getView().setVisible(true, new String[] {"btn_save" + index, "btn_cancel" + index});
			setChildPageStatusView(editEntityNumber, containerKey, OperationStatus.EDIT, candidateId, hcfEntityNumber);
		} else if (itemKey.startsWith("btn_cancel")) {
			// When the child page has unsaved changes a confirm is shown and returns here with
			// false. The switch back to view and the lock release then happen in confirmCallBack.
			this.getPageCache().put("containerKey", containerKey);
			if (checkChildPageDataChange(editEntityNumber, index, candidateId, hcfEntityNumber)) {
				setChildPageStatusAndHideButton(index, editEntityNumber, hcfEntityNumber, candidateId, containerKey, OperationStatus.VIEW);
				IOnbrdCommonAppService.getInstance().releaseLockByHCF(Long.valueOf(candidateId), hcfEntityNumber, "modify");
			}
		} else if (itemKey.startsWith("btn_save")) {
            // If the child save fails, the page stays in edit and the lock is kept, so the user
            // can correct the data and save again.
            boolean saved = this.invokeChildOperation(editEntityNumber, "save");
            if (saved) {
                setChildPageStatusAndHideButton(index, editEntityNumber, hcfEntityNumber, candidateId, containerKey, OperationStatus.VIEW);
				IOnbrdCommonAppService.getInstance().releaseLockByHCF(Long.valueOf(candidateId), hcfEntityNumber, "modify");
			}
		}
	}

	@Override
	public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
		super.confirmCallBack(messageBoxClosedEvent);
		// Reads back the values cached by itemClick and checkChildPageDataChange, because the answer
		// arrives in a later request. Only Yes (leave without saving) switches the page back to view
		// and releases the lock.
		if (HRStringUtils.equals(messageBoxClosedEvent.getCallBackId(), "extConfirmCallBack") && messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
			IPageCache pageCache = this.getPageCache();
			String pageNumber = pageCache.get("pageNumber");
			// The index was cached as text by checkChildPageDataChange and is parsed back here.
			Integer index = Integer.valueOf(pageCache.get("index"));
			String objNumber = pageCache.get("objNumber");
			String candidateId = pageCache.get("candidateId");
			setChildPageStatusAndHideButton(index, pageNumber, objNumber, candidateId, pageCache.get("containerKey"), OperationStatus.VIEW);
			IOnbrdCommonAppService.getInstance().releaseLockByHCF(Long.valueOf(candidateId), objNumber, "modify");
		}
	}

	private void setChildPageStatusAndHideButton(int index, String editEntityNumber, String hcfEntityNumber, String candidateId, String containerKey, OperationStatus operationStatus) {
		// The child page is reopened first, and then modify is shown while save and cancel are
		// hidden.
		setChildPageStatusView(editEntityNumber, containerKey, operationStatus, candidateId, hcfEntityNumber);
		this.getView().setVisible(true, new String[] {"btn_modity" + index});
		this.getView().setVisible(false, new String[] {"btn_save" + index, "btn_cancel" + index});
	}

	private void setChildPageStatusView(String pageNumber, String containerKey, OperationStatus operationStatus, String candidateId, String objNumber) {
		// Each call builds a new show parameter, so the page reopened in the container gets a new
		// page id. That id is recorded under the form number.
		FormShowParameter formShowParameter = new FormShowParameter();
		formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
		formShowParameter.getOpenStyle().setTargetKey(containerKey);
		formShowParameter.setCustomParam("candidateid", candidateId);
		formShowParameter.setCustomParam("obj", objNumber);
		// 唯一标识，固定写法
		formShowParameter.setFormId(pageNumber);
		formShowParameter.setStatus(operationStatus);
		formShowParameter.setSendToClient(true);
		IPageCache pageCache = getView().getService(IPageCache.class);
		pageCache.put(pageNumber, formShowParameter.getPageId());
		logger.info("this.getView().getPageId():" + this.getView().getPageId() + ", formShowParameter.getPageId():" + formShowParameter.getPageId() + ", pageNumber:" + pageNumber);
		this.getView().showForm(formShowParameter);
	}

	private boolean checkChildPageDataChange(String pageNumber, Integer index, String candidateId, String objNumber) {
		IFormView childView = this.getEmbedPageView(pageNumber);
		// This returns true, meaning the page may switch back at once, when no embedded view is
		// found, it has no model, or nothing changed.
		if (childView != null && childView.getModel() != null && childView.getModel().getDataChanged()) {
			HashMap<Integer, String> btnNameMaps = new HashMap<>(16);
			// The Cancel result is labelled "back to edit" and the Yes result "exit directly".
			// confirmCallBack acts only on Yes.
			btnNameMaps.put(MessageBoxResult.Cancel.getValue(), ResManager.loadKDString("返回编辑", "AbstractFormDrawEdit_6", "hr-hom-formplugin", new Object[0]));
			btnNameMaps.put(MessageBoxResult.Yes.getValue(), ResManager.loadKDString("直接退出", "AbstractFormDrawEdit_7", "hr-hom-formplugin", new Object[0]));
			String msg = String.format(ResManager.loadKDString("检测到您有更改内容，是否不保存直接退出？%s若不保存，将丢失这些更改。", "AbstractFormDrawEdit_9", "hr-hom-formplugin", new Object[0]), System.lineSeparator());
			String changeDesc = childView.getModel().getChangeDesc();
			ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener("extConfirmCallBack",this);
			this.getView().showConfirm(msg, changeDesc, MessageBoxOptions.OKCancel, ConfirmTypes.Save, confirmCallBacks, btnNameMaps);
			// These values are cached for confirmCallBack, which runs when the user answers the
			// confirm.
			IPageCache pageCache = this.getPageCache();
			pageCache.put("pageNumber", pageNumber);
			pageCache.put("index", String.valueOf(index));
			pageCache.put("candidateId", candidateId);
			pageCache.put("objNumber", objNumber);
			return false;
		}
		return true;
	}


    private void showEmbedPage(DynamicObject config, String containerKey, Tuple<String, String> dataIds, OperationStatus operationStatus) {
        logger.info("containerKey={}, dataIds={}, config={}", containerKey, dataIds, config);
        FormShowParameter formShowParameter = new FormShowParameter();
        String pageNumber = config.getString("viewinfo");
        try {
            formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
            formShowParameter.getOpenStyle().setTargetKey(containerKey);
            formShowParameter.setCustomParam("onbrdid", dataIds.item1);
            formShowParameter.setCustomParam("candidateid", dataIds.item2);
            // The config's display settings are passed through as custom parameters for the
            // embedded page to read.
            formShowParameter.setCustomParam("showinfo", config.getString("showinfo"));
            formShowParameter.setCustomParam("editinfo", config.getString("editinfo"));
            formShowParameter.setCustomParam("objname", config.getString("obj.name"));
            formShowParameter.setCustomParam("obj", config.getString("obj.number"));
            formShowParameter.setCustomParam("showcols", config.getString("showcols"));
            formShowParameter.setCustomParam("ismul", config.getBoolean("ismul"));
            formShowParameter.setCustomParam("showtype", config.getString("showtype"));
            // 唯一标识，固定写法
            formShowParameter.setFormId(pageNumber);
            formShowParameter.setStatus(operationStatus);
            formShowParameter.setSendToClient(true);
            IPageCache pageCache = getView().getService(IPageCache.class);
            pageCache.put(pageNumber, formShowParameter.getPageId());
            logger.info("this.getView().getPageId():" + this.getView().getPageId() + ", formShowParameter.getPageId():" + formShowParameter.getPageId() + ", pageNumber:" + pageNumber);
            this.getView().showForm(formShowParameter);
        } catch (Exception exception) {
            logger.error("pageNumber = {}, error:", pageNumber, exception);
        }
    }

    private Tuple<String, String> getOnbrdId() {
		Long onbrdId = HRJSONUtils.getLongValOfCustomParam(getView().getFormShowParameter().getCustomParam("onbrdid"));
		String candidateId = this.getView().getFormShowParameter().getCustomParam("candidateid");
		// item1 is the onboarding id as text and item2 is the candidate id, which is how
		// showEmbedPage reads them.
		return Tuple.create(onbrdId.toString(), candidateId);
	}

	private FlexPanelAp getFlexPanelAp(int index) {
		FlexPanelAp ap = new FlexPanelAp();
		// This key is the default containerKey that afterBindData and itemClick target.
		ap.setKey(TARGET_KEY + SUFFIX + index);
		ap.setName(new LocaleString(String.format(Locale.ROOT, ResManager.loadKDString("内嵌信息区%s", "OnbrdHcfExtInfoPlugin_3", "hr-hom-formplugin", new Object[0]), SUFFIX + index)));
		ap.setCollapsible(false);
		ap.setDirection("column");
		ap.setJustifyContent("flex-start");
		ap.setAlignItems("flex-start");
		return ap;
	}

	private AdvConChildPanelAp getAdvConChildPanelAp(int index) {
		AdvConChildPanelAp ap = new AdvConChildPanelAp();
		ap.setKey("advconchildpanelap" + SUFFIX + index);
		ap.getItems().add(getFlexPanelAp(index));
		return ap;
	}

	private AdvConToolbarAp getAdvConToolbarAp(int index, DynamicObject config, Map<String, Long> map) {
		AdvConToolbarAp ap = new AdvConToolbarAp();
		// The toolbar key must match the key that onGetControl listens for and that afterBindData
		// hides after enrolment.
		ap.setKey(ADVCONTOOLBARAP + SUFFIX + index);
		ap.setName(new LocaleString(ADVCONTOOLBARAP + SUFFIX + index));
		// Multi-row configs get an empty toolbar and no map entries, so no button of theirs ever
		// reaches itemClick.
		if(!config.getBoolean("ismul")){
			ap.getItems().add(createAdvConBarItemAp("btn_modity", getButtonNameByButtonKey("btn_modity"), index));
			ap.getItems().add(createAdvConBarItemAp("btn_cancel", getButtonNameByButtonKey("btn_cancel"), index));
			ap.getItems().add(createAdvConBarItemAp("btn_save", getButtonNameByButtonKey("btn_save"), index));
			long configId = config.getLong("id");
			// All three buttons of a container map to the same config id.
			map.put("btn_modity" + index, configId);
			map.put("btn_cancel" + index, configId);
			map.put("btn_save" + index, configId);
		}
		return ap;
	}

	private AdvConBarItemAp createAdvConBarItemAp(String key, String name, int index) {
		AdvConBarItemAp advConBarItemAp = new AdvConBarItemAp();
		// The control key carries the index, for example "btn_modity0". The operation key is the
		// bare button name.
		advConBarItemAp.setKey(key + index);
		advConBarItemAp.setName(new LocaleString(name));
		advConBarItemAp.setOperationKey(key);
		return advConBarItemAp;
	}

	private ControlAp<?> getAdvConSummaryPanelAp(int index) {
		AdvConSummaryPanelAp ap = new AdvConSummaryPanelAp();
		ap.setKey("advconsummarypanelap" + SUFFIX + index);
		ap.setName(new LocaleString("advconsummarypanelap_ext" + index));
		return ap;
	}

	private Style createStyle() {
		Style style = new Style();
		style.setBorder(createBorder());
		return style;
	}

	private Border createBorder() {
		Border border = new Border();
		border.setTop("10px_solid_#F2F2F2");
		border.setBottom("1px_solid_#F2F2F2");
		return border;
	}

	private void addItemListener(String buttonKey, OnGetControlArgs e) {
		if (StringUtils.equals(buttonKey, e.getKey())) {
			// A toolbar bound to this view, with this plugin as click listener, is handed back for
			// the requested key. This is what routes clicks on the generated buttons to itemClick.
			Toolbar bar = new Toolbar();
			bar.setKey(buttonKey);
			bar.setView(getView());
			bar.addItemClickListener(this);
			e.setControl(bar);
		}
	}

	private String getButtonNameByButtonKey(String buttonKey) {
		switch (buttonKey) {
			case "btn_modity":
				return ResManager.loadKDString("修改", "OnbrdHcfExtInfoPlugin_1", "hr-hom-formplugin", new Object[0]);
			case "btn_cancel":
				return ResManager.loadKDString("取消", "OnbrdHcfExtInfoPlugin_2", "hr-hom-formplugin", new Object[0]);
			case "btn_save":
				return ResManager.loadKDString("保存", "OnbrdHcfExtInfoPlugin_0", "hr-hom-formplugin", new Object[0]);
			default:
				// Any other key gets an empty name. The only callers pass the three known keys.
				return "";
		}
	}


}
