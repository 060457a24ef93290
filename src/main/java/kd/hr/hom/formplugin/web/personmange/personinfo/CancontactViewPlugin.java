/*
 * Builds the emergency contact tab of an onboarding page: it loads the candidate's hcf_cancontact
 * rows and embeds one hom_emergencycontact_show card per row, or loads an empty page when there
 * are none. Before binding, the add button is hidden for an enrolled bill and the cards are built.
 * Rows are ordered by createtime, each gets its own fixed-size panel inside flexpanelap1, and the
 * panel metadata is pushed to the client once all cards are placed. Each card receives display
 * fields, its 1-based index, candidate id, bill id and record id as custom params, and the add
 * button opens the edit form modally in add-new mode.
 */
package kd.hr.hom.formplugin.web.personmange.personinfo;

import com.google.common.collect.Maps;

import java.util.Comparator;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hom.business.application.hcf.IHomToHcfAppService;
import kd.hr.hom.business.application.impl.page.OnbrdNullPageServiceImpl;
import kd.hr.hom.business.application.impl.page.PanelApAdatper;
import kd.hr.hom.business.application.page.StyleAdapter;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdBillDomainService;
import kd.hr.hom.formplugin.web.base.HcfDataBaseEdit;
import kd.sdk.hr.hom.business.personinfo.ICancontactService;

public class CancontactViewPlugin extends HcfDataBaseEdit {
    /**
     * Operation key of the add button, also the control hidden once the bill is enrolled.
     */
    private final static String BTN_ADD = "btn_add";
    /**
     * Key of the container whose metadata is replaced with the generated card panels.
     */
    private final static String KEY_FLEXPANELAP1 = "flexpanelap1";
    /**
     * Key of the empty-page panel, hidden when contact rows exist.
     */
    private final static String KEY_ONBRDNULLPAGE = "onbrdnullpage";

    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        // On this page the id param is the onboarding bill id, not a contact id.
        Long onbrdBillId = HRJSONUtils.getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("id"));
        //根据入职单判断是否已入职
        generateViewForEnrollStatus(onbrdBillId, this.getView(), BTN_ADD);
        //设置入职功能界面和空界面的显示
        refreshEntryEntity();
    }


    /**
     * 根据候选人信息是否有紧急联系人信息，设置功能界面和空界面的显示与隐藏
     *
     */
    private void refreshEntryEntity() {
        // Everything here turns on whether the candidate has contact rows: with none, the view
        // goes to OnbrdNullPageServiceImpl; with any, flexpanelap1 is shown, the empty panel
        // hidden and the cards built.
        Long candidateId = HRJSONUtils.getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("candidateid"));
        DynamicObjectCollection contactInfos = IHomToHcfAppService.getInstance().getHisMultiRowEntity(candidateId, "hcf_cancontact");
        if (CollectionUtils.isEmpty(contactInfos)) {
            //加载空页面
            new OnbrdNullPageServiceImpl().loadOnbrdNullPage(this.getView());
        } else {
            //功能面板显示，空面板隐藏
            this.getView().setVisible(Boolean.TRUE, KEY_FLEXPANELAP1);
            this.getView().setVisible(Boolean.FALSE, KEY_ONBRDNULLPAGE);
            //入职功能界面显示
            showUpCanContactView(contactInfos, candidateId);
        }
    }

    /**
     * 显示紧急联系人信息(可能有多条)
     */
    private void showUpCanContactView(DynamicObjectCollection contactCollection, Long candidateId) {
        // Cards are ordered oldest first by createtime, and loop index i gives panel key
        // contactPanel plus i and card index i+1, so the third oldest row goes into contactPanel2
        // and is titled with 3.
        List<DynamicObject> contactInfos = contactCollection.stream().sorted(Comparator.comparing((dyo) -> dyo.getDate("createtime"), Comparator.naturalOrder())).collect(Collectors.toList());//通过createtime排序
        FlexPanelAp allConContactPanel = generateCanContactPanel(KEY_FLEXPANELAP1);
        for (int i = 0; i < contactInfos.size(); i++) {
            DynamicObject contactInfo = contactInfos.get(i);
            // Each card panel is a fixed 340 by 120 pixels and neither grows nor shrinks, so cards
            // keep their size however the container resizes.
            StyleAdapter contactPanelStyleAdapter = new PanelApAdatper("contactPanel" + i) {
                @Override
                public void setStyle() {
                    // 设置样式
                    panelAp.setWidth(new LocaleString("340px"));// 固定宽度，不缩放
                    panelAp.setHeight(new LocaleString("120px"));// 固定高度，不缩放
                    panelAp.setGrow(0);// 不放大
                    panelAp.setShrink(0);// 不缩小
                }
            };
            Long onbrdId = HRJSONUtils.getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("id"));

            FormShowParameter formShowParameter = new FormShowParameter();
            // The card opens inside the panel whose key matches targetKey, the same key given to
            // the panel adapter above.
            formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
            formShowParameter.getOpenStyle().setTargetKey("contactPanel" + i);
            formShowParameter.setStatus(OperationStatus.VIEW);
            formShowParameter.setFormId("hom_emergencycontact_show");
            // The display fields are set first, and the index, candidate, bill and record ids are
            // added on top of them.
            formShowParameter.setCustomParams(getParamsMapForShowContact(contactInfo));
            formShowParameter.setCustomParam("index", (i + 1) + "");//序号
            formShowParameter.setCustomParam("candidateid", candidateId);
            formShowParameter.setCustomParam("onbrdid", onbrdId);
            formShowParameter.setCustomParam("id", contactInfo.get("id"));
            this.getView().showForm(formShowParameter);
            allConContactPanel.getItems().add(contactPanelStyleAdapter.getPanelAp());
        }
        // Panels are only collected inside the loop; this single updateControlMetadata call sends
        // flexpanelap1 with all its child panels to the client.
        this.getView().updateControlMetadata(allConContactPanel.getKey(), allConContactPanel.createControl());
    }

    /**
     * 获取紧急联系人参数Map-For:父页面传递参数给containers
     *
     * @param contactInfo 候选人的紧急联系人信息dyo
     */
    private Map<String, Object> getParamsMapForShowContact(DynamicObject contactInfo) {
        // Builds the four display fields a card reads: name and phone as stored, and country and
        // relation as their name or an empty string when unset. An empty relation makes the card
        // show the name without a suffix. The ICancontactService extension then receives the map
        // together with the row before the map is returned.
        Map<String, Object> customParamsmap = Maps.newHashMapWithExpectedSize(4);
        String emrgname = contactInfo.getString("emrgname");
        customParamsmap.put("emrgname", emrgname);
        String emrgphone = contactInfo.getString("emrgphone");
        customParamsmap.put("emrgphone", emrgphone);
        DynamicObject country = contactInfo.getDynamicObject("country");
        customParamsmap.put("country", HRObjectUtils.isEmpty(country) ? "" : country.getString("name"));
        DynamicObject emrgrelation = contactInfo.getDynamicObject("emrgrelation");
        customParamsmap.put("emrgrelation", HRObjectUtils.isEmpty(emrgrelation) ? "" : emrgrelation.getString("name"));
        HRPluginProxy<ICancontactService> hrPluginProxy = HRPlugInProxyFactory.create(null, ICancontactService.class, "kd.sdk.hr.hom.business.personinfo.ICancontactService", null);
        hrPluginProxy.callReplace(service -> {
            service.setCustomParamsMap(customParamsmap, contactInfo);
            return null;
        });
        return customParamsmap;
    }

    /**
     * 生成紧急联系人主面板
     *
     * @param panelKey 面板标识
     * @return kd.bos.metadata.form.container.FlexPanelAp
     */
    private FlexPanelAp generateCanContactPanel(String panelKey) {
        //创建紧急联系人布局面板
        StyleAdapter mainPanelApt = new PanelApAdatper(panelKey) {
            @Override
            public void setStyle() {
                // 设置樣式
                panelAp.setGrow(0);// 不放大
                panelAp.setShrink(1);// 缩小
                panelAp.setAlignSelf("stretch");// 拉伸布满
            }
        };
        // The returned panel keeps the given key, so sending it through updateControlMetadata
        // replaces that control's layout; it may shrink but not grow and stretches to fill, and
        // showUpCanContactView adds the card panels to its items.
        return mainPanelApt.getPanelAp();
    }

    /**
     * Calls the base handler first, then reacts only to a successful btn_add operation.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        if (!HRObjectUtils.isEmpty(args.getOperationResult()) && args.getOperationResult().isSuccess()) {
            FormOperate operate = (FormOperate) args.getSource();
            if (BTN_ADD.equals(operate.getOperateKey())) {
                addCanContactView();
            }
        }
    }

    /**
     * 根据入职状态,对视图进行加载:已入职时隐藏指定按钮
     *
     * @return boolean
     */
    private boolean generateViewForEnrollStatus(Long onbrdId, IFormView view, String... btnStrs) {
        // Returns true when the bill is enrolled and the given controls were hidden, false when
        // nothing changed.
        boolean isEnroll = IOnbrdBillDomainService.getInstance().isEnrolled(onbrdId);
        if (isEnroll) {
            view.setVisible(Boolean.FALSE, btnStrs);
            return true;
        }
        return false;
    }

    /**
     * Opens hom_emergencycontact_edit modally in ADDNEW status, with a close callback on this
     * plugin keyed by that form id. The bill id is passed on as the raw id param, without the Long
     * conversion used for the candidate id.
     */
    private void addCanContactView() {
        Long candidateId = HRJSONUtils.getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("candidateid"));
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setStatus(OperationStatus.ADDNEW);
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setFormId("hom_emergencycontact_edit");
        formShowParameter.setCloseCallBack(new CloseCallBack(this, "hom_emergencycontact_edit"));
        formShowParameter.setCustomParam("candidateid", candidateId);
        formShowParameter.setCustomParam("onbrdid", this.getView().getFormShowParameter().getCustomParam("id"));
        formShowParameter.setCaption(ResManager.loadKDString("紧急联系人", "CanContactEdit_0", "hr-hom-formplugin"));
        this.getView().showForm(formShowParameter);
    }
}
