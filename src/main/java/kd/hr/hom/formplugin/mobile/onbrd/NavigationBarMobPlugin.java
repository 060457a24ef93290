/*
 * Fills and drives the mobile onboarding top bar for the onboarding bill whose id arrives in the
 * "onbrdid" custom param. afterCreateNewData loads the menu labels, the current language, the
 * company logo and the candidate's photo, and sets a page-cache flag so the beforeBindData that
 * follows skips a second refresh and clears the flag; a later bind without the flag refreshes
 * again. Menu clicks arrive as custom events from the "custommenu" control and open the personal
 * center, a floating language picker, or log out. Image and panel clicks navigate or toggle the
 * language. Closing the picker reopens the current page, and the back operation closes or
 * refreshes parent views before closing this one.
 */
package kd.hr.hom.formplugin.mobile.onbrd;

import com.google.common.collect.ImmutableMap;

import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.ext.hr.web.util.HrGuestUrlUtil;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.control.Image;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.field.ComboItem;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.url.UrlService;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.application.mobile.IMobCommonAppService;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdBillDomainService;
import kd.hr.hom.common.util.LanguageUtils;

/**
 * 手机端-入职管理-TopBar
 */
public class NavigationBarMobPlugin extends AbstractMobFormPlugin implements ClickListener {

    private static final Log LOGGER = LogFactory.getLog(NavigationBarMobPlugin.class);
    /**
     * Key of the custom control that receives the label map in updateBarView and raises the menu
     * events handled in customEvent.
     */
    private static final String CUSTOMCONTROL_MENU = "custommenu";

    /**
     * Keys of the label map sent to the custom control; "languageName" is also the model field
     * that holds the current language number.
     */
    private static final String ITEM_PERSONALCENTERNAME = "personalcenterName";
    private static final String ITEM_LANGUAGENAME = "languageName";
    private static final String ITEM_LOGOUTNAME = "logoutName";

    /**
     * Operation names compared against the string carried by the custom control's event args.
     */
    private static final String CLICK_PERSONALCENTER = "personalcenter";
    private static final String CLICK_LANGUAGES = "languages";
    private static final String CLICK_LOGOUT = "logout";

    private static final String IMAGE_LOGO = "logo_company";
    private static final String VECTORAP = "vectorap";
    private static final String FLEXPANEL_LANGUAGE = "flexpanel_language";

    /**
     * Page-cache flag that marks a refresh already done by afterCreateNewData.
     */
    private static final String KEY_REFRESHVIEW = "refreshview";

    @Override
    public void afterCreateNewData(EventObject eventObject) {
        // Set before the refresh so the next beforeBindData sees the flag and skips its own call
        // to updateBarView.
        this.getPageCache().put(KEY_REFRESHVIEW, "1");
        updateBarView();
    }

    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        String refreshviewStr = this.getPageCache().get(KEY_REFRESHVIEW);
        // An empty flag means no fresh creation just refreshed the bar; otherwise the flag is
        // removed, so only one bind is skipped.
        if (HRStringUtils.isEmpty(refreshviewStr)) {
            updateBarView();
        } else {
            LOGGER.info("this.getPageCache().remove(KEY_REFRESHVIEW)");
            this.getPageCache().remove(KEY_REFRESHVIEW);
        }
    }


    private void updateBarView() {
        // 设置顶部栏显示内容
        CustomControl customControl = this.getView().getControl(CUSTOMCONTROL_MENU);
        // Guava's ImmutableMap builder rejects null values, so each loaded label must be non-null
        // or the build throws.
        Map<String, String> map = ImmutableMap.<String, String>builder()
                .put(ITEM_PERSONALCENTERNAME,
                        ResManager.loadKDString("个人中心", "NavigationBarMobPlugin_2", "hr-hom-formplugin"))
                .put(ITEM_LANGUAGENAME,
                        ResManager.loadKDString("语言", "NavigationBarMobPlugin_1", "hr-hom-formplugin"))
                .put(ITEM_LOGOUTNAME,
                        ResManager.loadKDString("退出", "NavigationBarMobPlugin_3", "hr-hom-formplugin"))
                .build();
        customControl.setData(map);
        // Runs before the bill lookup, so the language still shows when the bill is missing and
        // the method returns early.
        showCurrentLang();

        // 获取onbrdBill
        Long onbrdBillId = HRJSONUtils
                .getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("onbrdid"));
        QFilter qFilter = new QFilter("id", "=", onbrdBillId);
        // Only "picturefield" is loaded, since the photo is the only bill field read here.
        DynamicObject onbrdBillInfo = IOnbrdBillDomainService.getInstance().findOnbrdBill("picturefield",
                new QFilter[]{qFilter});
        // With no bill found, the logo, the photo and the homepage hiding of the menu are all
        // skipped.
        if (HRObjectUtils.isEmpty(onbrdBillInfo)) {
            return;
        }

        // 显示logo
        String bannerLogo = IMobCommonAppService.getInstance().getNavigationBarLogo(onbrdBillId);
        LOGGER.info("bannerLogo:" + bannerLogo);
        Image logoIamge = this.getView().getControl(IMAGE_LOGO);
        if (HRStringUtils.isNotEmpty(bannerLogo) && (null != logoIamge)) {
            if (!bannerLogo.contains("/") || bannerLogo.contains(RequestContext.get().getTenantCode())) {
                bannerLogo = HRImageUrlUtil.getImageFullUrl(bannerLogo);
                LOGGER.info("bannerLogo-url:" + bannerLogo);
            }
            LOGGER.info("logoIamge.setUrl");
            logoIamge.setUrl(bannerLogo);
        }

        // 显示用户头像
        Image image = this.getView().getControl("picturefield");
        String picturefield = onbrdBillInfo.getString("picturefield");
        if (HRStringUtils.isNotEmpty(picturefield)) {
            // The stored photo path is turned into a full URL before it is set on the image
            // control.
            String imageUrl = UrlService.getImageFullUrl(picturefield);
            image.setUrl(imageUrl);
        }

        String entityId = this.getView().getEntityId();
        // On the homepage entity the "vectorap" control is hidden.
        if (HRStringUtils.equals("hom_homepage", entityId)) {
            // 隐藏个人中心，语言，退出
            this.getView().setVisible(false, VECTORAP);
        }
    }

    private void showCurrentLang() {
        // The language number is written between beginInit and endInit, and updateView pushes the
        // field to the client.
        getModel().beginInit();
        getModel().setValue(ITEM_LANGUAGENAME, LanguageUtils.getCurrentSysLangNumber());
        this.getView().updateView(ITEM_LANGUAGENAME);
        getModel().endInit();
    }

    @Override
    public void customEvent(CustomEventArgs customEventArgs) {
        // 判断调用事件
        if (!HRStringUtils.equals(CUSTOMCONTROL_MENU, customEventArgs.getKey())) {
            return;
        }
        Long onbrdBillId = HRJSONUtils
                .getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("onbrdid"));

        // The event args are expected to be the operation-name string; a name matching none of the
        // three constants does nothing.
        String operationName = (String) customEventArgs.getEventArgs();
        if (HRStringUtils.equals(operationName, CLICK_PERSONALCENTER)) {
            // 个人中心
            IMobCommonAppService.getInstance().showPageWithOnbrdId(this.getView(), onbrdBillId, "hom_personalcenter");
        } else if (HRStringUtils.equals(operationName, CLICK_LANGUAGES)) {
            // 多语言
            MobileFormShowParameter showParameter = new MobileFormShowParameter();
            showParameter.setFormId("hom_moblanguage");
            // The picker opens as a floating form, and its close callback id "hom_moblanguage" is
            // the one matched in closedCallBack.
            showParameter.getOpenStyle().setShowType(ShowType.Floating);
            // The bill id is passed on only when known, so the picker gets no "onbrdid" param
            // otherwise.
            if (onbrdBillId != null) {
                showParameter.setCustomParam("onbrdid", onbrdBillId);
            }
            CloseCallBack closeCallBack = new CloseCallBack(this, "hom_moblanguage");
            showParameter.setCloseCallBack(closeCallBack);
            this.getView().showForm(showParameter);
        } else if (HRStringUtils.equals(operationName, CLICK_LOGOUT)) {
            // 退出
            HrGuestUrlUtil.hrLogout(this.getView());
        }

    }

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        // In preview mode, when the "preview" param is present, no click listeners are added, so
        // photo, logo and language-panel clicks do nothing; this check does not cover the custom
        // menu events.
        if (HRStringUtils.isEmpty(this.getView().getFormShowParameter().getCustomParam("preview"))) {
            addClickListeners(new String[]{"picturefield", IMAGE_LOGO, FLEXPANEL_LANGUAGE});
        }
    }

    @Override
    public void beforeClick(BeforeClickEvent evt) {
        super.beforeClick(evt);
        Object source = evt.getSource();

        // Images are told apart by key: the photo opens the personal center and the logo opens the
        // homepage; a Container only reacts when it is the language panel.
        if (source instanceof Image) {
            Image image = (Image) source;

            Long onbrdBillId = HRJSONUtils
                    .getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("onbrdid"));
            if (HRStringUtils.equals("picturefield", image.getKey())) {
                IMobCommonAppService.getInstance().showPageWithOnbrdId(this.getView(), onbrdBillId, "hom_personalcenter");
            } else if (HRStringUtils.equals(IMAGE_LOGO, image.getKey())) {
                IMobCommonAppService.getInstance().showPageWithOnbrdId(this.getView(), onbrdBillId, "hom_homepage");
            }
        } else if (source instanceof Container) {
            Container flexPanelAp = (Container) source;
            if (HRStringUtils.equals(FLEXPANEL_LANGUAGE, flexPanelAp.getKey())) {
                switchSysLanguage();
            }
        }
    }


    /**
     * The language toggles between zh_CN and en_US. The bar shows the session's language from when
     * it is made, so zh_CN switches to en_US and any other value to zh_CN.
     */
    private void switchSysLanguage() {
        List<ComboItem> comboItemList = LanguageUtils.getLangComboItemList();
        List<String> valueItems = comboItemList.stream().map(ComboItem::getValue).collect(Collectors.toList());
        LOGGER.info(valueItems.toString());

        String langNumber = (String) getModel().getValue(ITEM_LANGUAGENAME);
        // Besides the case in the comment above, when en_US is not offered the tip is shown and
        // langNumber stays zh_CN, so zh_CN is switched to again.
        if (HRStringUtils.equals(langNumber, "zh_CN")) {
            if (valueItems.contains("en_US")) {
                langNumber = "en_US";
            } else {
                this.getView().showTipNotification(ResManager.loadKDString("当前没有英文语言环境。", "NavigationBarMobPlugin_0", "hr-hom-formplugin"));
            }
        } else {
            langNumber = "zh_CN";
        }

        // The chosen value is shown first, then the session language is switched, and
        // showCurrentLang rewrites the field from the language the system now reports.
        getModel().setValue(ITEM_LANGUAGENAME, langNumber);
        this.getView().updateView(ITEM_LANGUAGENAME);
        LanguageUtils.switchLanguage(langNumber);
        showCurrentLang();
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);

        String actionId = closedCallBackEvent.getActionId();
        // Only the language picker's callback is handled; the same entity is opened again for the
        // same bill through showPageNoBackWithOnbrdId.
        if (HRStringUtils.equals("hom_moblanguage", actionId)) {
            Long onbrdBillId = HRJSONUtils
                    .getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("onbrdid"));
            IMobCommonAppService.getInstance().showPageNoBackWithOnbrdId(this.getView(), onbrdBillId, this.getView().getEntityId(), null);
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        // Only the "back" operation is handled; in every branch the view is closed at the end.
        if (HRStringUtils.equals("back", operateKey)) {
            ShowType showType = this.getView().getFormShowParameter().getOpenStyle().getShowType();
            // Show types are compared by their numeric values; in a container the parent page is
            // closed and its own parent refreshed, otherwise just the parent is refreshed.
            if (ShowType.InContainer.getValue() == showType.getValue()) {
                IFormView parentView = this.getView().getParentView();
                if (parentView != null) {
                    parentView.invokeOperation("close");
                    // sendFormAction sends the actions queued on the other view along with this
                    // view's response.
                    this.getView().sendFormAction(parentView);
                    IFormView lastView = parentView.getParentView();
                    if (lastView != null) {
                        lastView.invokeOperation("refresh");
                        this.getView().sendFormAction(lastView);
                    }
                }
            } else {
                IFormView parentView = this.getView().getParentView();
                if (parentView != null) {
                    parentView.invokeOperation("refresh");
                    this.getView().sendFormAction(parentView);
                }
            }
            this.getView().close();
        }
    }

}
