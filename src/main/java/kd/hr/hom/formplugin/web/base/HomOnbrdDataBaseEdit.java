/*
 * Base for onboarding pages made of embedded child pages. showInContainer opens each child in a
 * container and records its page id in the page cache under the form id. getEmbedPageView reads
 * that id back, so every child lookup, operation and status switch depends on the page having been
 * shown first. Switching between view and edit reopens the child in the new status and toggles the
 * modify, save and close buttons. Leaving edit with unsaved changes stores the switch arguments as
 * JSON and asks for confirmation; the callback reads them back, reopens the child in view status
 * and releases the onboarding bill lock.
 */
package kd.hr.hom.formplugin.web.base;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hom.business.application.onbrd.IOnbrdCommonAppService;
import kd.hr.hom.common.enums.HomPageToHcfPageEnum;
import kd.hr.hom.common.util.HOMObjectUtils;

/**
 * 入职办理页面基类：入职单页面、候选人信息页面由若干内嵌页面组成。
 * 内嵌页面的页面 id 按页面编码记在页面缓存中；提供内嵌页面的打开、查看与编辑状态切换、
 * 子页面操作及结果提示、有未保存修改时退出编辑前的确认。
 */
public abstract class HomOnbrdDataBaseEdit extends HRDataBaseEdit implements ItemClickListener {

    /** 内嵌的入职单页面 */
    private static final String ONBRD_INFO_PAGE = "hom_onbrdinfo";

    /** 退出编辑时有未保存修改的确认 */
    private static final String CLOSE_CHANGE_CALLBACK = "homonbrd_closechange";

    /**
     * Page-cache key for the JSON arguments that the confirm callback needs to finish switching
     * the child back to view.
     */
    private static final String CLOSE_CHANGE_CACHE = "homonbrd_closechange_args";

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        // Keys other than the three listed fall through to default and do nothing.
        String key = ((Control) evt.getSource()).getKey();
        switch (key) {
            case "lblcheckagain":
                // 重新校验：刷新内嵌的入职单页面，由其重新执行校验
                invokeChildOperation(ONBRD_INFO_PAGE, "refresh");
                break;
            case "viewreason":
                // 查看黑名单放行原因
                showBillReason("ignorereason");
                break;
            case "viewreasonerr":
                // 查看命中黑名单的原因
                showBillReason("blacklistreason");
                break;
            default:
                break;
        }
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        // Only a Yes on this confirmation continues. On any other answer the child stays in edit
        // with its changes.
        if (!HRStringUtils.equals(CLOSE_CHANGE_CALLBACK, messageBoxClosedEvent.getCallBackId())
                || messageBoxClosedEvent.getResult() != MessageBoxResult.Yes) {
            return;
        }
        // 不保存直接退出：内嵌页面回到查看状态并释放修改锁
        Map<String, Object> args = JSON.parseObject(getPageCache().get(CLOSE_CHANGE_CACHE));
        getPageCache().remove(CLOSE_CHANGE_CACHE);
        Tuple<String, String> ids = Tuple.create((String) args.get("onbrdid"), (String) args.get("candidateid"));
        boolean isHcf = Boolean.TRUE.equals(args.get("ishcf"));
        updatePageStatusToView((String) args.get("formid"), (String) args.get("targetkey"), ids,
                (String) args.get("btnmodify"), (String) args.get("btnsave"), (String) args.get("btnclose"), isHcf);
        // The lock is released by the onboarding id converted to Long, together with the
        // onboarding-info page key.
        IOnbrdCommonAppService.getInstance().releaseLockWithOnbrdBill(HOMObjectUtils.getLongValOfCustomParam(ids.item1),
                ONBRD_INFO_PAGE);
    }

    /**
     * 内嵌页面的视图，页面尚未加载（或已关闭）时返回 null
     */
    public IFormView getEmbedPageView(String formId) {
        String pageId = getPageCache().get(formId);
        // Returns null when this form id was never shown from this page, because no page id is
        // cached for it.
        return pageId == null ? null : getView().getView(pageId);
    }

    /**
     * 关闭时取内嵌页面的视图，页面已关闭时返回 null
     */
    public IFormView getEmbedPageViewOfClose(String formId) {
        return getEmbedPageView(formId);
    }

    /**
     * 在容器中打开入职单页面；ids 为（入职单 id，候选人 id），入职单 id 为 0 时新建，
     * 新建单据带上单据编号和入职类型（本页面参数 viewtype）
     */
    public void showEmbedBillPage(String formId, String targetKey, Tuple<String, String> ids, OperationStatus status,
            String billNo) {
        BillShowParameter showParameter = new BillShowParameter();
        Long onbrdId = HOMObjectUtils.getLongValOfCustomParam(ids.item1);
        // When ids.item1 converts to 0, no primary key is set and the bill page opens without
        // loading an existing bill.
        if (onbrdId != 0L) {
            showParameter.setPkId(onbrdId);
        }
        showParameter.setCustomParam("billno", billNo);
        showInContainer(showParameter, formId, targetKey, ids, status);
        // The child is looked up after showForm, so it resolves the page id that was just
        // recorded.
        IFormView childView = getEmbedPageView(formId);
        // Defaults are written only for a new bill whose view was found. billno is set only when
        // non-empty, and viewtype only when this page has that parameter.
        if (OperationStatus.ADDNEW == status && childView != null) {
            DynamicObject bill = childView.getModel().getDataEntity();
            if (HRStringUtils.isNotEmpty(billNo)) {
                bill.set("billno", billNo);
            }
            Object viewType = getView().getFormShowParameter().getCustomParam("viewtype");
            if (viewType != null) {
                bill.set("viewtype", viewType);
            }
        }
    }

    /**
     * 在卡片对应的容器中打开页面，isHcf 表示页面展示候选人档案信息
     */
    public void showEmbedPage(String formId, HomPageToHcfPageEnum page, Tuple<String, String> ids, OperationStatus status,
            boolean isHcf) {
        FormShowParameter showParameter = new FormShowParameter();
        // The flag is passed to the child as the ishcf parameter, and the target key comes from
        // the enum value.
        showParameter.setCustomParam("ishcf", isHcf);
        showInContainer(showParameter, formId, page.getTargetKey(), ids, status);
    }

    /**
     * 在容器中打开页面
     */
    public void showEmbedPage(String formId, String targetKey, Tuple<String, String> ids, OperationStatus status) {
        showInContainer(new FormShowParameter(), formId, targetKey, ids, status);
    }

    private void showInContainer(FormShowParameter showParameter, String formId, String targetKey,
            Tuple<String, String> ids, OperationStatus status) {
        showParameter.setFormId(formId);
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.getOpenStyle().setTargetKey(targetKey);
        showParameter.setStatus(status);
        // 信息集页面以 id 读取入职单 id，其余页面以 onbrdid 读取
        showParameter.setCustomParam("id", ids.item1);
        showParameter.setCustomParam("onbrdid", ids.item1);
        showParameter.setCustomParam("candidateid", ids.item2);
        // 页面 id 记在页面缓存中，之后按页面编码找到该页面
        getPageCache().put(formId, showParameter.getPageId());
        getView().showForm(showParameter);
    }

    /**
     * 执行内嵌页面的操作，失败时提示，返回是否成功
     */
    public boolean invokeChildOperation(String formId, String opKey) {
        // Returns false when the child is not loaded yet or when the operation failed.
        return invokeChildOperationResult(formId, opKey).item1;
    }

    /**
     * 执行内嵌页面的操作，失败时提示；返回（是否成功，操作的提示信息）
     */
    public Tuple<Boolean, String> invokeChildOperationResult(String formId, String opKey) {
        OperationResult result = getInvokeChildOperationResult(formId, opKey);
        if (result == null) {
            // A null result means the child was not loaded. The tip is already shown, so this only
            // returns false with an empty message.
            return Tuple.create(Boolean.FALSE, "");
        }
        String message = result.getMessage() == null ? "" : result.getMessage();
        // A result that reports success but still carries error or validation entries is treated
        // as a failure, and each entry is shown.
        if (!result.isSuccess() || !result.getAllErrorOrValidateInfo().isEmpty()) {
            showOperationResult(getView(), result);
            return Tuple.create(Boolean.FALSE, message);
        }
        return Tuple.create(Boolean.TRUE, message);
    }

    /**
     * 执行内嵌页面的操作并返回其结果；页面尚未加载时提示并返回 null
     */
    public OperationResult getInvokeChildOperationResult(String formId, String opKey) {
        IFormView childView = getEmbedPageView(formId);
        if (childView == null) {
            getView().showTipNotification(ResManager.loadKDString("页面加载中，请稍后重试。", "HomOnbrdDataBaseEdit_0",
                    "hr-hom-formplugin"));
            return null;
        }
        OperationResult result = childView.invokeOperation(opKey);
        getView().sendFormAction(childView);
        return result;
    }

    /**
     * 内嵌页面切换为编辑状态：隐藏修改按钮，显示保存、关闭按钮
     */
    public void updatePageStatusToEdit(String formId, String targetKey, Tuple<String, String> ids, String btnModify,
            String btnSave, String btnClose, boolean isHcf) {
        // The child is reopened in EDIT status instead of being switched in place, and the buttons
        // are toggled afterwards.
        reshowEmbedPage(formId, targetKey, ids, OperationStatus.EDIT, isHcf);
        getView().setVisible(Boolean.FALSE, btnModify);
        getView().setVisible(Boolean.TRUE, btnSave, btnClose);
    }

    /**
     * 内嵌页面切换为查看状态：显示修改按钮，隐藏保存、关闭按钮
     */
    public void updatePageStatusToView(String formId, String targetKey, Tuple<String, String> ids, String btnModify,
            String btnSave, String btnClose, boolean isHcf) {
        reshowEmbedPage(formId, targetKey, ids, OperationStatus.VIEW, isHcf);
        getView().setVisible(Boolean.TRUE, btnModify);
        getView().setVisible(Boolean.FALSE, btnSave, btnClose);
    }

    private void reshowEmbedPage(String formId, String targetKey, Tuple<String, String> ids, OperationStatus status,
            boolean isHcf) {
        // Candidate-file pages reopen as plain forms with ishcf set. Other pages reopen as bill
        // pages with an empty bill number, so no billno is written.
        if (isHcf) {
            FormShowParameter showParameter = new FormShowParameter();
            showParameter.setCustomParam("ishcf", Boolean.TRUE);
            showInContainer(showParameter, formId, targetKey, ids, status);
        } else {
            showEmbedBillPage(formId, targetKey, ids, status, "");
        }
    }

    /**
     * 退出内嵌页面的编辑：有未保存的修改时先确认（确认退出后回到查看状态并释放修改锁）并返回 false；
     * 没有修改时直接回到查看状态并返回 true
     */
    public boolean checkCloseChange(String formId, String targetKey, Tuple<String, String> ids, String btnModify,
            String btnClose, String btnSave, boolean isHcf, String hcfEntity) {
        IFormView childView = getEmbedPageView(formId);
        // Changes are detected only when the child view and its model exist. In that case the
        // method returns false, and the switch to view happens later in confirmCallBack.
        if (childView != null && childView.getModel() != null && childView.getModel().getDataChanged()) {
            // These keys must match the ones read back in confirmCallBack.
            Map<String, Object> args = new HashMap<>(10);
            args.put("formid", formId);
            args.put("targetkey", targetKey);
            args.put("onbrdid", ids.item1);
            args.put("candidateid", ids.item2);
            args.put("btnmodify", btnModify);
            args.put("btnsave", btnSave);
            args.put("btnclose", btnClose);
            args.put("ishcf", isHcf);
            getPageCache().put(CLOSE_CHANGE_CACHE, JSON.toJSONString(args));
            getView().showConfirm(ResManager.loadKDString("检测到您有更改内容，是否不保存直接退出？", "HomOnbrdDataBaseEdit_1",
                    "hr-hom-formplugin"), MessageBoxOptions.OKCancel, new ConfirmCallBackListener(CLOSE_CHANGE_CALLBACK, this));
            return false;
        }
        // With no changes, or with no loaded child, the page switches to view immediately.
        updatePageStatusToView(formId, targetKey, ids, btnModify, btnSave, btnClose, isHcf);
        return true;
    }

    /**
     * 提示操作结果：有错误时逐条提示错误
     */
    public void showOperationResult(IFormView view, OperationResult result) {
        if (result == null) {
            return;
        }
        // Without error entries the platform's standard result display is used. Otherwise each
        // message appears as its own error notification.
        if (result.getAllErrorOrValidateInfo().isEmpty()) {
            view.showOperationResult(result);
            return;
        }
        for (IOperateInfo info : result.getAllErrorOrValidateInfo()) {
            view.showErrorNotification(info.getMessage());
        }
    }

    private void showBillReason(String reasonField) {
        IFormView childView = getEmbedPageView(ONBRD_INFO_PAGE);
        if (childView == null) {
            return;
        }
        // The reason is read from the embedded bill's field, and an empty reason shows nothing.
        String reason = childView.getModel().getDataEntity().getString(reasonField);
        if (HRStringUtils.isNotEmpty(reason)) {
            getView().showTipNotification(reason);
        }
    }
}
