/*
 * Lists all bank cards of a candidate on the onboarding page, each as an embedded
 * hom_bankcard_show form, and opens the add dialog. beforeBindData hides the add button for an
 * enrolled onboarding bill, then loads the candidate's hcf_canbankcard rows. With no rows it shows
 * the empty-page hint; otherwise it hides that hint, shows flexpanelap1 and builds one fixed-size
 * child panel per card, newest first, sending the rebuilt container to the client. The add button
 * opens hom_bankcard_edit modally in ADDNEW status with a close callback on this plugin.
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
import kd.sdk.hr.hom.business.personinfo.IBankCardService;

/**
 * hom-bankcard显示插件
 */
public class BankCardViewPlugin extends HcfDataBaseEdit {

    private static final String BTN_ADD= "btn_add";
    private static final String FLEXPANELAP1 = "flexpanelap1";
    private static final String KEY_ONBRDNULLPAGE = "onbrdnullpage";

    /**
     * 界面加载前，根据入职单录用状态控制按钮显示，并加载银行卡数据
     */
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        //入职单id
        Long onbrdBillId = HRJSONUtils.getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("id"));
        // 入职单是否录用
        this.isEnrollStatus(onbrdBillId,this.getView());
        // Cards are loaded even for an enrolled bill; enrolment only hides the add button.
        refreshBankCardData();
    }

    @Override
    public void afterDoOperation(final AfterDoOperationEventArgs args){
        super.afterDoOperation(args);
        if (HRObjectUtils.isEmpty(args.getOperationResult()) || !args.getOperationResult().isSuccess())
            return;
        FormOperate source=(FormOperate)args.getSource();
        if (BTN_ADD.equals(source.getOperateKey()))
            this.addBankCardView();
    }

    /**
     * 跳转编辑页
     */
    private void addBankCardView() {
        String callbackName = "hom_bankcard_edit";
        Long candidateId = HRJSONUtils.getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("candidateid"));
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setStatus(OperationStatus.ADDNEW);
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal); // 弹出方式：以模态对话框方式打开
        // The close callback key is the edit form id, so this plugin is called back when the
        // dialog closes.
        formShowParameter.setCloseCallBack(new CloseCallBack(this, callbackName));
        formShowParameter.setFormId("hom_bankcard_edit");
        formShowParameter.setCustomParam("candidateid", candidateId);
        formShowParameter.setCustomParam("onbrdid", this.getView().getFormShowParameter().getCustomParam("id"));
        formShowParameter.setCaption(ResManager.loadKDString("银行卡信息", "Bankcard_0", "hr-hom-formplugin"));
        this.getView().showForm(formShowParameter);
    }

    private void refreshBankCardData() {
        Long candidateId = HRJSONUtils.getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("candidateid"));
        // Fetches the candidate's history rows of hcf_canbankcard; null or empty switches to the
        // empty-page hint.
        DynamicObjectCollection bankInfos = IHomToHcfAppService.getInstance().getHisMultiRowEntity(candidateId, "hcf_canbankcard");
        if (CollectionUtils.isEmpty(bankInfos)) {
            // 没有数据时给出空页面提示
            new OnbrdNullPageServiceImpl().loadOnbrdNullPage(this.getView());
            return;
        }else {
            this.getView().setVisible(Boolean.FALSE, new String[]{KEY_ONBRDNULLPAGE});
            // 已添加过显示添加后的面板
            this.getView().setVisible(Boolean.TRUE, new String[]{FLEXPANELAP1});
        }
        this.showUpBankCardView(bankInfos,candidateId);
    }

    private void showUpBankCardView(DynamicObjectCollection bankCollection,Long candidateId){
        // Sorts by createtime in descending order, so the newest card gets panel allBankPanel0 and
        // index "1".
        final List<DynamicObject> bankInfos = bankCollection.stream().sorted(Comparator.comparing(dyo -> dyo.getDate("createtime"), Comparator.reverseOrder())).collect(Collectors.toList());
        // A fresh descriptor with key flexpanelap1 is built on each load, and every card adds
        // exactly one child to it.
        final FlexPanelAp allBankPanel = generateBankPanel(FLEXPANELAP1);
        for (int i = 0; i < bankInfos.size(); i++){
            DynamicObject bankInfo = bankInfos.get(i);
            // The child key "allBankPanel" + i must equal the target key set below. For example,
            // the second card (i = 1) goes into allBankPanel1 with index "2".
            final StyleAdapter bankInfoAdapter = new PanelApAdatper("allBankPanel" + i) {
                @Override
                public void setStyle() {
                    // Width 340, height 140px, and zero grow and shrink keep every card the same
                    // size however many there are.
                    this.panelAp.setWidth(new LocaleString("340"));
                    this.panelAp.setHeight(new LocaleString("140px"));
                    this.panelAp.setGrow(0);
                    this.panelAp.setShrink(0);
                }
            };

            // 以showForm方式将银行卡显示表单加载到对应面板
            Long onbrdId = HRJSONUtils.getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("id"));
            FormShowParameter formShowParameter = new FormShowParameter();
            formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
            formShowParameter.getOpenStyle().setTargetKey("allBankPanel" + i);
            formShowParameter.setStatus(OperationStatus.VIEW);
            formShowParameter.setFormId("hom_bankcard_show");
            // The card map is applied first, then index, candidateid, onbrdid and the card id are
            // set after it.
            formShowParameter.setCustomParams(getBankParams(bankInfo));
            formShowParameter.setCustomParam("index", (i + 1) + "");
            formShowParameter.setCustomParam("candidateid", candidateId);
            formShowParameter.setCustomParam("onbrdid", onbrdId);
            formShowParameter.setCustomParam("id", bankInfo.get("id"));
            this.getView().showForm(formShowParameter);

            // 组合面板的样式
            allBankPanel.getItems().add(bankInfoAdapter.getPanelAp());
        }
        // 更新到客户端
        this.getView().updateControlMetadata(allBankPanel.getKey(), allBankPanel.createControl());
    }

    private  Map<String,Object> getBankParams(DynamicObject bankInfo){
        Map<String,Object> customParamsmap = Maps.newHashMapWithExpectedSize(6);
        // 姓名
        String name = bankInfo.getString("name");
        customParamsmap.put("name",name);
        // 账号
        String account = bankInfo.getString("account");
        customParamsmap.put("account",account);
        // 开户行
        DynamicObject bankdeposit = bankInfo.getDynamicObject("bankdeposit");
        // A card without a bank passes an empty string, which the show form writes straight into
        // its bankdeposit label.
        customParamsmap.put("bankdeposit", HRObjectUtils.isEmpty(bankdeposit)?"":bankdeposit.getString("name"));
        // 动态属性
        final HRPluginProxy<IBankCardService> hrPluginProxy = HRPlugInProxyFactory.create(null, IBankCardService.class, "kd.sdk.hr.hom.business.personinfo.IBankCardService", null);
        // An IBankCardService extension may add further entries from the card row; the show form
        // later passes the same map back to it.
        hrPluginProxy.callReplace(plugin -> {
            plugin.setCustomParamsMap(customParamsmap,bankInfo);
            return null;
        });
        return customParamsmap;
    }

    private FlexPanelAp generateBankPanel(String panelKey) {

        final StyleAdapter mainPanelApt = new PanelApAdatper(panelKey){

            @Override
            public void setStyle() {
                // Unlike the fixed-size card panels, the container may shrink and stretches across
                // its cross axis.
                this.panelAp.setGrow(0);
                this.panelAp.setShrink(1);
                this.panelAp.setAlignSelf("stretch");
            }
        };
        return mainPanelApt.getPanelAp();
    }

    private boolean isEnrollStatus(Long onbrdId,IFormView view) {
        // Returns the enrolment flag and hides btn_add when the bill is enrolled; unenrolled bills
        // leave the button as it is.
        boolean isEnroll = IOnbrdBillDomainService.getInstance().isEnrolled(onbrdId);
        if (isEnroll){
            view.setVisible(Boolean.FALSE, new String[]{BTN_ADD});
            return true ;
        }
        return false ;

    }
}
