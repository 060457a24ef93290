/*
 * Shows a candidate's family members as a row of read-only cards on an onboarding form, and opens
 * a modal editor to add one. Before data binding it hides the add button when the onboarding bill
 * is already enrolled, then loads the candidate's family rows. With no rows it loads an empty-page
 * view; otherwise it hides that placeholder, shows the container and embeds one view form per row,
 * oldest first, each in its own fixed-size panel. Each card's fields travel as custom parameters
 * built from the row and then adjusted by two extension service proxies.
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
import kd.hr.hom.business.application.extension.ICanFamilyService;
import kd.hr.hom.business.application.hcf.IHomToHcfAppService;
import kd.hr.hom.business.application.impl.page.OnbrdNullPageServiceImpl;
import kd.hr.hom.business.application.impl.page.PanelApAdatper;
import kd.hr.hom.business.application.page.StyleAdapter;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdBillDomainService;
import kd.hr.hom.formplugin.web.base.HcfDataBaseEdit;

/**
 * @Description: 家庭成员展示插件
 * @className: CanFamilyViewPlugin
 */
public class CanFamilyViewPlugin extends HcfDataBaseEdit {
    /**
     * Operation key of the add button: it is hidden for enrolled bills, and a successful operation
     * with this key opens the editor.
     */
    private static final String BTN_ADD = "btn_add";
    /**
     * Key of the container whose control metadata is rebuilt with one child panel per family
     * member.
     */
    private static final String FLEXPANELAP1 = "flexpanelap1";
    /**
     * Key of the placeholder that is hidden once at least one family row exists.
     */
    private static final String KEY_ONBRDNULLPAGE = "onbrdnullpage";

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // Here the "id" custom parameter holds the onboarding bill id, not a family record id.
        Long onbrdBillId = HRJSONUtils.getLongValOfCustomParam(this.getView().getFormShowParameter()
                .getCustomParam("id"));
        // Runs before the cards are built, so an enrolled bill never shows the add button, even
        // while its family list is empty.
        isEnrollStatus(onbrdBillId, this.getView());
        refreshCanFamilyData();
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // A missing or failed result returns early, so the editor opens only after the add
        // operation succeeded.
        if (HRObjectUtils.isEmpty(args.getOperationResult()) || !args.getOperationResult().isSuccess()) {
            return;
        }
        FormOperate operate = (FormOperate) args.getSource();
        if (BTN_ADD.equals(operate.getOperateKey())) {
            addCanFamilyView();
        }
    }

    /**
     * Opens the editor as a modal and registers this plugin as its close callback under the action
     * id "hom_canfamily_edit", which matches the form id.
     */
    private void addCanFamilyView() {
        Long candidateId = HRJSONUtils.getLongValOfCustomParam(this.getView().getFormShowParameter()
                .getCustomParam("candidateid"));
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setStatus(OperationStatus.ADDNEW);
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setCloseCallBack(new CloseCallBack(this, "hom_canfamily_edit"));
        formShowParameter.setFormId("hom_canfamily_edit");
        formShowParameter.setCustomParam("candidateid", candidateId);
        // The raw "id" parameter is forwarded as "onbrdid" without converting it to a Long.
        formShowParameter.setCustomParam("onbrdid", this.getView().getFormShowParameter().getCustomParam("id"));
        formShowParameter.setCaption(ResManager.loadKDString("家庭成员", "CanFamilyEdit_0", "hr-hom-formplugin", new Object[0]));
        this.getView().showForm(formShowParameter);
    }


    private void refreshCanFamilyData() {
        Long candidateId = HRJSONUtils.getLongValOfCustomParam(this.getView().getFormShowParameter()
                .getCustomParam("candidateid"));
        DynamicObjectCollection canFamilyInfos = IHomToHcfAppService.getInstance().getHisMultiRowEntity(candidateId
                , "hcf_canfamily");
        // With no rows the empty page is loaded and the method returns, leaving the container's
        // visibility as it was.
        if (CollectionUtils.isEmpty(canFamilyInfos)) {
            new OnbrdNullPageServiceImpl().loadOnbrdNullPage(this.getView());
            return;
        }
        // The placeholder is hidden before the container is shown, so the two are never visible
        // together once data exists.
        this.getView().setVisible(Boolean.FALSE, new String[]{KEY_ONBRDNULLPAGE});
        this.getView().setVisible(Boolean.TRUE, new String[]{FLEXPANELAP1});
        showUpCanFamilyView(canFamilyInfos, candidateId);
    }

    private void showUpCanFamilyView(DynamicObjectCollection canFamilyCollection, Long candidateId) {
        // Sorts ascending by createtime, so card index 1 is the earliest record. Every row needs a
        // createtime, because naturalOrder does not accept null keys.
        List<DynamicObject> canFamilyInfos =
                canFamilyCollection.stream().sorted(Comparator.comparing(dyo -> dyo.getDate("createtime"),
                Comparator.naturalOrder())).collect(Collectors.toList());
        // Builds a fresh panel model under the container's key instead of reading the existing
        // one, so the update at the end replaces the container's children with exactly these
        // cards.
        FlexPanelAp allcanFamilyPanel = this.generateCanFamilyPanel(FLEXPANELAP1);
        for (int i = 0; i < canFamilyInfos.size(); i++) {
            DynamicObject canFamilyInfo = canFamilyInfos.get(i);
            // Each card gets the panel key "canFamilyPanel" + i; for example, the third sorted row
            // gets "canFamilyPanel2". The embedded form targets the same key, which ties each form
            // to its panel.
            StyleAdapter canFamilyPanelStyleAdapter = new PanelApAdatper("canFamilyPanel" + i) {
                @Override
                public void setStyle() {
                    this.panelAp.setWidth(new LocaleString("340px"));
                    this.panelAp.setHeight(new LocaleString("120px"));
                    this.panelAp.setGrow(0);
                    this.panelAp.setShrink(0);
                }
            };
            Long onbrdId = HRJSONUtils.getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("id"));
            FormShowParameter formShowParameter = new FormShowParameter();
            formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
            formShowParameter.getOpenStyle().setTargetKey("canFamilyPanel" + i);
            formShowParameter.setStatus(OperationStatus.VIEW);
            formShowParameter.setFormId("hom_canfamily_show");
            // The map goes in first, so the index, candidateid, onbrdid and id entries set after
            // it overwrite any same-named keys an extension put into the map.
            formShowParameter.setCustomParams(getCanFamilyParams(canFamilyInfo));
            // The index is 1-based and passed as a string; i = 0 gives "1".
            formShowParameter.setCustomParam("index", i + 1 + "");
            formShowParameter.setCustomParam("candidateid", candidateId);
            formShowParameter.setCustomParam("onbrdid", onbrdId);
            formShowParameter.setCustomParam("id", canFamilyInfo.get("id"));
            this.getView().showForm(formShowParameter);
            allcanFamilyPanel.getItems().add(canFamilyPanelStyleAdapter.getPanelAp());
        }
        // Sends the rebuilt container, with all card panels, to the client in one update.
        this.getView().updateControlMetadata(allcanFamilyPanel.getKey(), allcanFamilyPanel.createControl());
    }

    /**
     * Flattens the row into six display values. Reference fields become their name, or "" when
     * absent, while plain text fields pass through as returned and may be null.
     */
    private Map<String, Object> getCanFamilyParams(DynamicObject canFamilyInfo) {
        Map<String, Object> customParamsmap = Maps.newHashMapWithExpectedSize(6);
        String name = canFamilyInfo.getString("name");
        customParamsmap.put("name", name);
        String mobilephone = canFamilyInfo.getString("mobilephone");
        customParamsmap.put("mobilephone", mobilephone);
        DynamicObject familymembship = canFamilyInfo.getDynamicObject("familymembship");
        customParamsmap.put("familymembship", HRObjectUtils.isEmpty(familymembship) ? "" : familymembship.getString("name"));
        String contactaddr = canFamilyInfo.getString("contactaddr");
        customParamsmap.put("contactaddr", contactaddr);
        DynamicObject country = canFamilyInfo.getDynamicObject("country");
        customParamsmap.put("country", HRObjectUtils.isEmpty(country) ? "" : country.getString("name"));
        String workunit = canFamilyInfo.getString("workunit");
        customParamsmap.put("workunit", workunit);
        //家庭信息展示扩展
        HRPluginProxy<ICanFamilyService> hrPluginProxy = HRPlugInProxyFactory.create(null, ICanFamilyService.class,
                "kd.hr.hom.business.application.extension.ICanFamilyService", null);
        // Both proxies mutate the same map in turn: the in-app extension interface first, then the
        // SDK interface. The later one sees and can override the earlier one's changes, and the
        // null the lambdas return is ignored.
        hrPluginProxy.callReplace(service -> {
            service.setCustomParamsMap(customParamsmap, canFamilyInfo);
            return null;
        });

        HRPluginProxy<kd.sdk.hr.hom.business.personinfo.ICanFamilyService> hrPluginProxySdk =
                HRPlugInProxyFactory.create(null, kd.sdk.hr.hom.business.personinfo.ICanFamilyService.class,
                "kd.sdk.hr.hom.business.personinfo.ICanFamilyService", null);
        hrPluginProxySdk.callReplace(service -> {
            service.setCustomParamsMap(customParamsmap, canFamilyInfo);
            return null;
        });
        return customParamsmap;

    }

    /**
     * Builds the outer container model: it does not grow, may shrink and stretches across the
     * cross axis.
     */
    private FlexPanelAp generateCanFamilyPanel(String panelKey) {
        StyleAdapter mainPanelApt = new PanelApAdatper(panelKey) {
            public void setStyle() {
                this.panelAp.setGrow(0);
                this.panelAp.setShrink(1);
                this.panelAp.setAlignSelf("stretch");
            }
        };
        return mainPanelApt.getPanelAp();
    }

    private boolean isEnrollStatus(Long onbrdId, IFormView view) {
        boolean isEnroll = IOnbrdBillDomainService.getInstance().isEnrolled(onbrdId);
        if (isEnroll) {
            // Only the enrolled case changes the view; a bill that is not enrolled leaves the add
            // button as it is.
            view.setVisible(Boolean.FALSE, new String[]{BTN_ADD});
            return true;
        }
        return false;
    }
}
