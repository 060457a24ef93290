/*
 * Serves as the portal grid container of the onboarding worktable. It limits the admin-org F7 to
 * organisations the user is authorised for. When the org selection changes, it caches the selected
 * ids under "adminorgids" and refreshes the grid. A quick search opens either the single matching
 * onboarding bill or a quick-search list. After each data binding and refresh, resetGridContainer
 * rebuilds the grid layout so it keeps only the cards that the user's permissions allow and that
 * appear in the portal scheme chosen for the user.
 */
package kd.hr.hom.formplugin.web.worktable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.ext.form.container.GridContainer;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Search;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.portal.constant.SchemeType;
import kd.bos.portal.pluginnew.CardUtils;
import kd.bos.portal.pluginnew.GridContainerPlugin;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.util.StringUtils;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.cache.HRPageCache;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.application.impl.onbrd.OnbrdWorkTableServiceImpl;
import kd.hr.hom.business.application.onbrd.IOnbrdCommonAppService;
import kd.hr.hom.business.application.onbrd.IOnbrdWorkTableService;

public class HomGridPlugin extends GridContainerPlugin implements BeforeF7SelectListener, SearchEnterListener {
    private static final Log LOGGER = LogFactory.getLog(HomGridPlugin.class);
    /**
     * A single shared instance, used by search for both building the filter and loading the bills.
     */
    private static final IOnbrdWorkTableService workTableService = new OnbrdWorkTableServiceImpl();
    private static final String AADMINORG = "aadminorg";
    private static final String SEARCH_AP = "searchap";

    @Override
    public void preOpenForm(PreOpenFormEventArgs evt) {
        super.preOpenForm(evt);
        // These custom parameters carry the entity, the F7 property and the permission item that
        // the HR permission handling of the opened form works with.
        final FormShowParameter showParameter = (FormShowParameter) evt.getSource();
        showParameter.setCustomParam("checkRightAppId", "hom");
        evt.getFormShowParameter().setCustomParam("customHREntityNumber", "hom_onbrdinfo");
        evt.getFormShowParameter().setCustomParam("custom_parent_f7_prop", "aadminorg");
        evt.getFormShowParameter().setCustomParam("customHRPermItemId", "47150e89000000ac");
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The controls looked up here must exist on the form, or registration fails with a null
        // reference.
        final BasedataEdit adminOrg = this.getView().getControl("aadminorg");
        adminOrg.addBeforeF7SelectListener(this);
        Search search = getControl(SEARCH_AP);
        search.addEnterListener(this);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        final String name = beforeF7SelectEvent.getProperty().getName();
        // 需要校验数据权限
        if (AADMINORG.equals(name)) {
            Object result = null;
            final long userId = RequestContext.get().getCurrUserId();
            // HR业务单据的实体标示
            final String billtag = "1WXB5G9/BL46";
            // 绑定的HR权限实体标识
            final String bindHrBizPerm = "hom_onbrdinfo";
            // 需要隔离的属性名称
            final String bindPermField = "aadminorg";
            //通过调用场景的基础资料组织权限F7过滤接口进行数据隔离
            final String bindHrPermission = "47150e89000000ac";
            // The user id, bill tag, entity, permission item and property name are passed in this
            // fixed order to getAuthorizedAdminOrgsF7.
            result = HRMServiceHelper.invokeBizService("hrmp", "hrcs", "IHRCSBizDataPermissionService",
                    "getAuthorizedAdminOrgsF7", new Object[]{userId, billtag, bindHrBizPerm, bindHrPermission, bindPermField});
            if (HRObjectUtils.isEmpty(result)) {
                // An "id in" filter with an empty list matches no rows, so with no permission
                // result the F7 offers no organisations at all.
                beforeF7SelectEvent.getCustomQFilters().add(new QFilter("id", "in",new ArrayList<>()));
                return;
            }
            AuthorizedOrgResult orgResult = (AuthorizedOrgResult) result;
            if (orgResult == null ) {
                beforeF7SelectEvent.getCustomQFilters().add(new QFilter("id", "in",new ArrayList<>()));
                return;
            }
            // A user with all-org permission gets no extra filter; everyone else sees only the ids
            // in getHasPermOrgs.
            if (!orgResult.isHasAllOrgPerm()) {
                beforeF7SelectEvent.getCustomQFilters().add(new QFilter("id", "in", orgResult.getHasPermOrgs()));
            }
        }
    }

    @Override
    public void search(SearchEnterEvent event) {
        String text = event.getText();
        // An empty search text does nothing, so neither a query nor a form is triggered.
        if(HRStringUtils.isEmpty(text)){
            return;
        }
        List<String> nameList = event.getFieldNames();
        // The field names chosen in the search box and the text decide which columns the filter
        // matches on.
        QFilter qFilter = workTableService.getAllSearchFilter(nameList, text, false, false);
        DynamicObject[] dynamicObjects = workTableService.getDynamicObjects(qFilter);
        searchHandle(dynamicObjects, nameList, text);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs event) {
        String name = event.getProperty().getName();
        if (AADMINORG.equals(name)) {
            // The ids are cached before the refresh, so the refreshed cards can read the new
            // selection from the page cache.
            changeProperty(event, "adminorgids");
            this.refreshGridContainer();
        }
    }

    @Override
    public void refreshGridContainer() {
        // The parent refresh rebuilds the cards, and resetGridContainer then trims the layout
        // again so that cards without permission do not come back.
        super.refreshGridContainer();
        resetGridContainer();
    }

    private void changeProperty(PropertyChangedArgs event, String changedArg) {
        ChangeData[] changeData = event.getChangeSet();
        HRPageCache pageCache = new HRPageCache(this.getView());
        // Only the first change entry is read; the admin-org value is a collection of selected
        // rows.
        DynamicObjectCollection selectedOrgs = (DynamicObjectCollection) changeData[0].getNewValue();
        // Clearing the selection removes the key instead of storing an empty list. Selecting orgs
        // with ids 101 and 102, for example, stores [101, 102].
        if (CollectionUtils.isEmpty(selectedOrgs)) {
            pageCache.remove(changedArg);
        } else {
            List<Long> ids = new ArrayList<Long>();
            selectedOrgs.stream().forEach(dynamicObject -> ids.add(dynamicObject.getLong("fbasedataid.id")));
            pageCache.put(changedArg, ids);
            LOGGER.info("HomGridPlugin_changeProperty_ids:{}", ids.toString());
        }
    }

    private void searchHandle(DynamicObject[] dynamicObjects, List<String> nameList, String text) {
        FormShowParameter showParameter = new FormShowParameter();
        // Together with the non-empty check, this branch is taken only when exactly one bill
        // matches. Zero or several matches both open the quick-search list.
        if(!HRArrayUtils.isEmpty(dynamicObjects) && dynamicObjects.length <= 1){
            DynamicObject dynamicObject = dynamicObjects[0];
            Long onbrdId = dynamicObject.getLong("id");
            showParameter.setFormId("hom_persononbrdhandlebody");
            showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            showParameter.setStatus(OperationStatus.VIEW);
            String name = ResManager.loadKDString("入职单-", "HomGridPlugin_2", "hr-hom-formplugin");
            // The caption is the localised prefix followed by the bill's name field. The form
            // receives the bill id as a Long under "onbrdid".
            showParameter.setCaption(name + dynamicObject.getString("name"));
            showParameter.setCustomParam("onbrdid", onbrdId);
            getView().showForm(showParameter);
        } else {
            showParameter.setFormId("hom_wbquicksearch");
            showParameter.getOpenStyle().setShowType(ShowType.NonModal);
            showParameter.setStatus(OperationStatus.VIEW);
            // The quick-search form receives the same field list and text that produced the query,
            // so it can show the full result itself.
            showParameter.setCustomParam("searchlist", nameList);
            showParameter.setCustomParam("searchtext", text);
            String name = ResManager.loadKDString("待入职人员速查", "HomGridPlugin_1", "hr-hom-formplugin");
            showParameter.setCaption(name);
            getView().showForm(showParameter);
        }
    }

    @Override
    public void afterBindData(EventObject eventObject) {
        super.afterBindData(eventObject);
        resetGridContainer();
    }

    private void resetGridContainer() {
        IOnbrdCommonAppService onbrdCommonAppService = IOnbrdCommonAppService.getInstance();
        String appId = this.getView().getFormShowParameter().getAppId();
        // Lacking the app-home permission hides flexpanelap1 but does not stop the card filtering
        // below.
        if (!onbrdCommonAppService.checkPermission("hom_apphome", "47150e89000000ac", appId)) {
            this.getView().setVisible(Boolean.FALSE, new String[] {"flexpanelap1"});
        }
        // Each value is a JSON string describing one card. If there are none, the method returns
        // and the layout set by the parent stays unchanged.
        Map<String,String> allCardConfigMap = getAllCardConfigMap();
        if (CollectionUtils.isEmpty(allCardConfigMap)) {
            LOGGER.info("allCardConfigMap isEmpty");
            return;
        }
        // 实际有权限的卡片配置 key：卡片id value：cardformnum或cardType
        Map<String,String> newCardConfigMap = new HashMap<>();
        Map<String, Tuple<String, String>> cardPermItemMap = getCardPermItemMap();
        // Cards listed in getCardPermItemMap are checked against their own app and permission
        // item, and the continue keeps them from a second check. All other cards are checked with
        // the card's own entity number under the general onboarding permission item. For example,
        // a card whose cardformnum is "hom_wbwaitin" is kept only if the user holds the
        // hom_apphome item mapped to it.
        for (Map.Entry<String, String> entry : allCardConfigMap.entrySet()) {
            JSONObject jsonObject = JSON.parseObject(entry.getValue());
            String entityNumber = jsonObject.getString("cardformnum");
            // Cards without a form number fall back to their cardType as the permission entity.
            if(HRStringUtils.isEmpty(entityNumber)){
                entityNumber = jsonObject.getString("cardType");
            }
            Tuple<String,String> cardPermItemTuple = cardPermItemMap.get(entityNumber);
            if(cardPermItemTuple != null){
                if(onbrdCommonAppService.checkPermission(cardPermItemTuple.item1, cardPermItemTuple.item2, appId)){
                    newCardConfigMap.put(entry.getKey(),entityNumber);
                }
                continue;
            }
            if (onbrdCommonAppService.checkPermission(entityNumber, "47150e89000000ac", appId)) {
                newCardConfigMap.put(entry.getKey(),entityNumber);
            }
        }
        // Without a scheme there is nothing to filter, so the grid keeps the layout the parent
        // set.
        DynamicObject schemeObj = getCurUserSuitableScheme(RequestContext.getOrCreate().getCurrUserId());
        if (schemeObj == null) {
            LOGGER.info("schemeObj == null");
            return;
        }
        String layout = schemeObj.getString("layout");
        List<String> layoutCards = JSON.parseArray(layout, String.class);
        Map<String, String> newlayoutCardMap = new HashMap<>();
        // Each layout entry is a JSON object whose "i" field is the card id. Entries are kept only
        // for cards that passed the permission check, and a repeated card id keeps its last entry.
        for (String layoutCard : layoutCards) {
            JSONObject layoutCardObject = JSON.parseObject(layoutCard);
            String cardId = layoutCardObject.getString("i");
            if (cardId != null && HRStringUtils.isNotEmpty(newCardConfigMap.get(cardId))) {
                newlayoutCardMap.put(cardId, layoutCard);
            }
        }
        // The collection's toString joins the kept JSON strings with ", " inside brackets, which
        // yields a JSON array text, for example [{"i":"c1",...}, {"i":"c2",...}].
        String layouts = newlayoutCardMap.values().toString();
        GridContainer gridContainer = this.getView().getControl("gridcontainerap");
        gridContainer.setLayout(layouts);
    }

    private Map<String,Tuple<String,String>> getCardPermItemMap() {
        //缺权限卡片编号->卡片权限的appId->卡片权限点number
        Map<String,Tuple<String,String>> cardPermItemMap = new HashMap<>();
        // Each of these cards maps to an app number and the permission item that decides whether
        // the card is shown.
        cardPermItemMap.put("hom_wbwaitin",Tuple.create("hom_apphome","3G8MCKS3W+33"));
        cardPermItemMap.put("hom_wbwarning",Tuple.create("hom_apphome","3G8MDKP41W9Y"));
        cardPermItemMap.put("hom_wbcalendar",Tuple.create("hom_apphome","3G8MEHKOPU0E"));
        return cardPermItemMap;
    }

    private DynamicObject getCurUserSuitableScheme(Long userId) {
        String selFields = "id,layout,schemetype,ismultiorg";
        //判断动态云图还是数据云图：isMainpage(true:动态云图；false：数据云图)
        boolean isMainPage = CardUtils.isMainPage(this.getView());
        // Records the page type in the page cache on every call, before any of the returns below.
        this.getPageCache().put("IS_MainPage_Type", Boolean.toString(isMainPage));
        //如果已经有确定的方案方案，直接返回
        String strSchemeId = this.getPageCache().get("pgCache_currentScheme");
        // A scheme id cached on the page wins, but only while its record still exists.
        if ((StringUtils.isNotEmpty(strSchemeId) && CardUtils.isHaveSchemeRecord(strSchemeId))) {
            return BusinessDataServiceHelper.loadSingle(Long.parseLong(strSchemeId),
                    "portal_scheme", selFields);
        }
        //如果参数带了默认方案id
        String bizAppId = CardUtils.getAppIdFromView(this.getView());
        String entityId = this.getView().getEntityId();
        String pageType = CardUtils.getPageType(this.getView());
        Long defaultSchemeId = CardUtils.getDefaultSchemeId(pageType, bizAppId, entityId, this.getView());
        if (defaultSchemeId != null) {
            return BusinessDataServiceHelper.loadSingle(defaultSchemeId, "portal_scheme", selFields);
        }
        //优先使用个人定制方案,相应的需要根据模式(单组织、多组织)过滤
        //重新定义合并模式
        String modeType = CardUtils.convertModeType();
        // The user and system-default lookups are filtered by the merged single- or multi-org
        // mode.
        List<QFilter> modeTypeFilter = Collections.singletonList(
                new QFilter("ismultiorg", "=", modeType));
        // The scheme is chosen in this order: the user's own scheme, then the business group's
        // scheme, then the system default.
        DynamicObject schemeObj = CardUtils.loadScheme(SchemeType.UserScheme,
                userId, selFields, modeTypeFilter, isMainPage, this.getView());
        if (schemeObj != null) {
            return schemeObj;
        }
        //使用业务组的方案
        Long schemeId = CardUtils.getGroupSchemeId(userId, this.getView());
        if (schemeId != null) {
            return BusinessDataServiceHelper.loadSingle(schemeId, "portal_scheme", selFields);
        }
        //使用系统默认的方案，相应的需要根据模式(单组织、多组织)过滤
        schemeObj = CardUtils.loadScheme(SchemeType.SysDefScheme, userId, selFields, modeTypeFilter, isMainPage, this.getView());
        // When the mode is "2" and no system default matches it, a second lookup tries system
        // defaults marked "1". The result can still be null, which makes resetGridContainer return
        // early.
        if (schemeObj == null && "2".equals(modeType)) {
            List<QFilter> multiOrgFilter = Collections.singletonList(
                    new QFilter("ismultiorg", "=", "1"));
            schemeObj = CardUtils.loadScheme(SchemeType.SysDefScheme, userId, selFields, multiOrgFilter, isMainPage, this.getView());
        }
        return schemeObj;
    }
}
