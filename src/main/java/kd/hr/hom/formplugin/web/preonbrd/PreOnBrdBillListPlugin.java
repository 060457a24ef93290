/*
 * List plugin for pre-onboarding bills with three tasks. A click on a bill hyperlink opens the
 * "hom_preonbrdbasebill" form for the focused row, titled with the bill number looked up by id. A
 * message box answered Yes runs the operation named by its callback id, passing the current app
 * id. Rows are supplied by PreOnBrdListProvider instead of the default provider.
 */
package kd.hr.hom.formplugin.web.preonbrd;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.list.IListView;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillList;
import kd.hr.hom.business.domain.service.preonbrd.IPreOnBrdService;
import kd.hr.hom.common.util.PreOnBrdCommonUtil;

import org.apache.commons.lang3.ObjectUtils;

/**
 * @Description 入职申请列表插件
 */
public class PreOnBrdBillListPlugin extends HRCoreBaseBillList {

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        // Cancels the default link handling so only the page opened below is shown.
        args.setCancel(true);
        IListView listview = (IListView) this.getView();
        // The focused row's primary key is cast to Long and unboxed; it is the id the bill number
        // is looked up by and the page is opened with.
        long preOnBrdBillId = (Long) listview.getFocusRowPkId();
        String billNo = this.getBillNoByBillId(preOnBrdBillId);
        Map<String, Object> customParams = new HashMap<>(16);
        // If no bill number was found the caption is built with an empty string in place of the
        // number.
        String caption = ResManager.loadKDString("预入职申请-%s", "PreOnBrdBillListPlugin_0", "hr-hom-formplugin", new Object[]{billNo});
        PreOnBrdCommonUtil.showPage(this.getView(), "hom_preonbrdbasebill", preOnBrdBillId, caption, customParams);
    }

    /**
     * 根据id查询单据编号
     */
    private String getBillNoByBillId(final long preOnBrdBillId) {
        // Returned unchanged when the query finds no bill or the bill's billno is empty.
        String billNo = "";
        DynamicObject bill = IPreOnBrdService.getInstance().queryOne("billno", preOnBrdBillId);
        if (!ObjectUtils.isEmpty(bill)) {
            if (!ObjectUtils.isEmpty(bill.getString("billno"))) {
                billNo = bill.getString("billno");
            }
        }
        return billNo;
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();
        // Only a Yes answer runs anything here; the callback id is used directly as the operation
        // key.
        if (messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
            OperateOption operateOption = OperateOption.create();
            operateOption.setVariableValue("currbizappid", this.getView().getFormShowParameter().getAppId());
            // Only the unsubmit operation gets the extra unsubmitconfirm variable; every other
            // operation receives just currbizappid.
            if ("unsubmit".equals(callBackId)) {
                operateOption.setVariableValue("unsubmitconfirm", "true");
            }
            this.getView().invokeOperation(callBackId, operateOption);
        }
    }

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args){
        // Every list load uses this provider.
        args.setListDataProvider(new PreOnBrdListProvider());
    }
}
