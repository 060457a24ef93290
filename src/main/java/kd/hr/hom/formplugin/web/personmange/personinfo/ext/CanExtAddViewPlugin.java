/*
 * Shows a candidate's extension records as a row of cards and opens the add form for a new record.
 * Before binding, it passes the onboarding bill id and the add button key to the onboarding domain
 * service. It then fetches the candidate's multi-row records for the entity named in the "obj"
 * custom parameter. With no records it shows the empty page; with records, and when "ismul" is
 * true and "showtype" is "card", it embeds one view form per record into generated slot panels.
 * Each card form gets display strings that getCanParams builds from the "showcols" field list, so
 * the card only has to print them.
 */
package kd.hr.hom.formplugin.web.personmange.personinfo.ext;

import java.util.Comparator;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.CreateDateProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.ModifyDateProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.TextProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.DatePattern;
import kd.hr.hbp.common.util.DateUtils;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hom.business.application.hcf.IHomToHcfAppService;
import kd.hr.hom.business.application.impl.page.PanelApAdatper;
import kd.hr.hom.business.application.page.StyleAdapter;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdBillDomainService;
import kd.hr.hom.formplugin.web.base.HcfDataBaseExtViewPlugin;

/**
 * 扩展组件新增显示页面
 */
public class CanExtAddViewPlugin extends HcfDataBaseExtViewPlugin {
    /**
     * Used only to log a basedata field that holds no value on a record.
     */
    private static final Log logger = LogFactory.getLog(CanExtAddViewPlugin.class);
    /**
     * Key of the card container: generateCanExtPanel builds a panel with this key, loadCanExtInfo
     * shows it and loadOnbrdNullPage hides it.
     */
    private static final String SHOW_CARD_INFOPANEL = "showcardinfopanel";
    /**
     * Each card slot's key is this prefix plus its 0-based position, so three records give
     * hcfextpanel0, hcfextpanel1 and hcfextpanel2; the embedded card form targets the same key.
     */
    private static final String KEY_PANEL_PREFIX = "hcfextpanel";

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // The custom parameter may arrive as any JSON value type, so the helper converts it to
        // Long.
        Long onbrdId = HRJSONUtils.getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("onbrdid"));
        IOnbrdBillDomainService.getInstance().generateViewForEnrollStatus(onbrdId, this.getView(), new String[]{"btn_add"});
        // Runs after the service call, so the cards or the empty page are rebuilt each time data
        // is bound.
        this.loadCanExtInfo();
    }

    /**
     * 扩展信息新增
     * @param args
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // A null result or a failed operation does nothing, and operation keys other than btn_add
        // are ignored.
        if (!HRObjectUtils.isEmpty(args.getOperationResult()) && args.getOperationResult().isSuccess()) {
            final FormOperate operate = (FormOperate) args.getSource();
            if("btn_add".equals(operate.getOperateKey())){
                this.addCanExtCardInfo();
            }
        }
    }

    /**
     * 扩展信息新增
     */
    private void addCanExtCardInfo() {
        // Every value forwarded to the add form comes from the parameters this page was opened
        // with.
        final Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
        Long candidateId = HRJSONUtils.getLongValOfCustomParam(customParams.get("candidateid"));

        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setStatus(OperationStatus.ADDNEW);
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        // The callback action id is the edit form id itself, so a close handler can tell which
        // form closed by comparing the id with editinfo.
        formShowParameter.setCloseCallBack(new CloseCallBack(this, (String) customParams.get("editinfo")));
        formShowParameter.setFormId((String) customParams.get("editinfo"));
        // candidateid is passed on as a converted Long, while onbrdid, obj and showcols are passed
        // on exactly as received.
        formShowParameter.setCustomParam("candidateid",candidateId);
        formShowParameter.setCustomParam("onbrdid", customParams.get("onbrdid"));
        formShowParameter.setCustomParam("obj", customParams.get("obj"));
        formShowParameter.setCustomParam("showcols", customParams.get("showcols"));
        String caption = (String) customParams.get("objname");
        formShowParameter.setCaption(caption);
        this.getView().showForm(formShowParameter);
    }

    /**
     * 加载扩展最新信息
     */
    private void loadCanExtInfo(){
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        Map<String, Object> customParams = formShowParameter.getCustomParams();
        Long candidateId = HRJSONUtils.getLongValOfCustomParam(customParams.get("candidateid"));
        // Loads every stored record of entity obj for this candidate; the result may be null or
        // empty.
        DynamicObjectCollection hcfcanInfoDyc = IHomToHcfAppService.getInstance().getHisMultiRowEntity(candidateId, (String) customParams.get("obj"));
        // 加载扩展卡片信息或者初始化空页面
        if (CollectionUtils.isEmpty(hcfcanInfoDyc)) {
            // 空页面
            this.loadOnbrdNullPage();
            return;
        }
        // ismul and showtype together decide the layout.
        Boolean ismul = (Boolean) customParams.get("ismul");
        // 是否一对多
        String showtype = (String) customParams.get("showtype");// 卡片信息或者列表信息
        // Only the one-to-many card layout is built. Any other combination leaves both panels as
        // the form defines them.
        if (ismul && "card".equals(showtype)) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"onbrdnullpage"});
            this.getView().setVisible(Boolean.TRUE, new String[]{"showcardinfopanel"});
            showHcfCanCardView(hcfcanInfoDyc, candidateId, customParams);
        }

    }
    /**
     * 加载卡片信息
     *
     * @param caninfoCollection
     * @param candidateId
     * @param customParams
     */
    private void showHcfCanCardView(DynamicObjectCollection caninfoCollection, Long candidateId, Map<String, Object> customParams) {
        // Form id of the small view form embedded in each card slot.
        String showinfoPageNumber = (String) customParams.get("showinfo");
        String obj = (String) customParams.get("obj");
        // Sorts by createtime in ascending order, so the oldest record becomes card 1. A record
        // created a day after another gets the next index.
        List<DynamicObject> canInfos = caninfoCollection.stream()
                .sorted(Comparator.comparing(dyo -> dyo.getDate("createtime"),
                        Comparator.naturalOrder()))
                .collect(Collectors.toList());

        // A fresh container is built on each load, so its metadata holds exactly one slot per
        // current record.
        final FlexPanelAp showCardinfoPanel = generateCanExtPanel(SHOW_CARD_INFOPANEL);
        for (int i = 0; i < canInfos.size(); i++) {
            final DynamicObject canInfo = canInfos.get(i);
            // Each slot is fixed at 330 by 120 px, with grow and shrink set to 0, so a card
            // neither stretches nor squeezes with the number of cards.
            StyleAdapter cardPanelStyleAdapter = new PanelApAdatper(KEY_PANEL_PREFIX + i) {
                @Override
                public void setStyle() {
                    panelAp.setWidth(new LocaleString("330px"));
                    panelAp.setHeight(new LocaleString("120px"));
                    panelAp.setGrow(0);
                    panelAp.setShrink(0);
                }
            };
            // Read on every pass but is the same value for each card.
            Long onbrdId = HRJSONUtils.getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("onbrdid"));
            FormShowParameter formShowParameter = new FormShowParameter();
            // The card form is rendered inside the slot whose key matches this target key.
            formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
            formShowParameter.getOpenStyle().setTargetKey(KEY_PANEL_PREFIX + i);
            formShowParameter.setStatus(OperationStatus.VIEW);
            formShowParameter.setFormId(showinfoPageNumber);
            // 传递的参数
            formShowParameter.setCustomParams(getCanParams(canInfo));
            // The index is 1-based text, so the first card gets "1"; the card form appends it to
            // objname for its title.
            formShowParameter.setCustomParam("index", i + 1+"");
            formShowParameter.setCustomParam("obj", obj);
            formShowParameter.setCustomParam("candidateid", candidateId);
            formShowParameter.setCustomParam("onbrdid", onbrdId);
            // 详情界面需要获取扩展信息表数据id, 利用该参数
            formShowParameter.setCustomParam("id", canInfo.get("id"));
            this.getView().showForm(formShowParameter);
            // panel添加
            showCardinfoPanel.getItems().add(cardPanelStyleAdapter.getPanelAp());
        }
        // After the loop, one metadata update replaces the container with all the slots that the
        // card forms target.
        getView().updateControlMetadata(showCardinfoPanel.getKey(), showCardinfoPanel.createControl());
    }

    /**
     * 传递到显示界面的参数
     * @param canInfo
     * @return
     */
    private Map<String, Object> getCanParams(DynamicObject canInfo) {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        String showcols = formShowParameter.getCustomParam("showcols");
        // Splits the comma-separated field names without trimming, so each name must match a
        // property name of the record type exactly.
        String [] fieldArray= showcols.split(",");
        Map<String, Object> customParams = new HashMap<>(8);
        // columnMap maps a field to its display value; columnName maps a field to its localized
        // caption.
        Map<String, String> columnMap = new HashMap<>();
        Map<String, String> columnName = new HashMap<>();
        DataEntityPropertyCollection properties = canInfo.getDynamicObjectType().getProperties();
        for (String field: fieldArray) {
            LocaleString displayName = properties.get(field).getDisplayName();
            // The caption is added only when the property has a display name.
            if(displayName!=null){
                columnName.put(field,displayName.getLocaleValue());
            }
            IDataEntityProperty property = properties.get(field);
            // Basedata shows its name. A multilingual name is read through getLocaleString;
            // otherwise it is read as plain text.
            if (property instanceof BasedataProp){
                DynamicObject basedata = canInfo.getDynamicObject(field);
                if(basedata != null){
                    IDataEntityProperty basedataNameProperty = basedata.getDynamicObjectType().getProperties().get("name");
                    if(basedataNameProperty instanceof MuliLangTextProp){
                        columnMap.put(field, canInfo.getDynamicObject(field).getLocaleString("name").getLocaleValue());
                    }else{
                        columnMap.put(field, canInfo.getDynamicObject(field).getString("name"));
                    }
                }else{
                    // The field gets no value entry, so its card row shows the caption with
                    // nothing after it.
                    logger.error("field = {} basedata not exist, candidateid={}",field, formShowParameter.getCustomParam("candidateid"));
                }
            } else if (property instanceof MuliLangTextProp) {
                columnMap.put(field, canInfo.getString(field));
            } else if (property instanceof TextProp) {
                columnMap.put(field, canInfo.getString(field));
            } else if (property instanceof DateProp || property instanceof CreateDateProp || property instanceof ModifyDateProp) {
                Date date = canInfo.getDate(field);
                columnMap.put(field, DateUtils.dateToString(date, DatePattern.YYYY_MM_DD));
            } else if (property instanceof BooleanProp) {
                // Booleans become localized yes or no text.
                columnMap.put(field, getBooleanText(canInfo.getBoolean(field)));
            } else if (property instanceof DecimalProp) {
                // Decimals are passed as their string form. Property types not listed here get no
                // value entry.
                columnMap.put(field, canInfo.getString(field));
            }
        }
        customParams.put("showcols", showcols);   // 配置的属性
        customParams.put("columnMap", columnMap);   // 配置的属性映射-卡片
        customParams.put("columnName", columnName);   // 配置的属性映射-卡片
        // objname supplies the card title prefix, editinfo the form the card opens for edit or
        // view, and obj.name is passed through unchanged.
        customParams.put("objname", formShowParameter.getCustomParam("objname"));
        customParams.put("editinfo", formShowParameter.getCustomParam("editinfo"));
        customParams.put("obj.name", formShowParameter.getCustomParam("obj.name"));

        return customParams;
    }

    private String getBooleanText(boolean value) {
        // Resource keys CanExtAddViewPlugin_0 and CanExtAddViewPlugin_1 hold the localized yes and
        // no texts.
        return value ? ResManager.loadKDString("是", "CanExtAddViewPlugin_0", "hr-hom-formplugin", new Object[0]) : ResManager.loadKDString("否", "CanExtAddViewPlugin_1", "hr-hom-formplugin", new Object[0]);
    }
    /**
     * 生成卡片容器panel
     * @param panelKey
     * @return
     */
    private FlexPanelAp generateCanExtPanel(String panelKey){
        // The container does not grow but may shrink, and it stretches across its parent's cross
        // axis.
        StyleAdapter mainPanelApt = new PanelApAdatper(panelKey) {
            @Override
            public void setStyle() {
                panelAp.setGrow(0);
                panelAp.setShrink(1);
                panelAp.setAlignSelf("stretch");
            }
        };
        return mainPanelApt.getPanelAp();
    }
//需要显示空页面的
    @Override
    protected void loadOnbrdNullPage() {
        super.loadOnbrdNullPage();
        // After the base class shows the empty page, the card container is hidden as well, so only
        // one of the two is visible.
        this.getView().setVisible(Boolean.FALSE, new String[]{"showcardinfopanel"});

    }
}
