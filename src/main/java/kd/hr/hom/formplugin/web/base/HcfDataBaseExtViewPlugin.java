/*
 * Base for pages that show candidate-file multi-row records. It reloads the page when an edit
 * popup closes, can show an empty-state page, and can delete all attachments of one record. The
 * edit popup may report back under the fixed action id mutilrow_editCallBack or under the id
 * passed in the editinfo parameter, and either one triggers the refresh operation.
 */
package kd.hr.hom.formplugin.web.base;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hom.business.application.impl.page.OnbrdNullPageServiceImpl;

/**
 * 候选人档案扩展信息（多行对象）的查看页面基类：卡片页面、列表页面及单张卡片。
 * <p>
 * 参数 editinfo 为编辑弹窗；编辑弹窗关闭后（回调标识为 editinfo 或 mutilrow_editCallBack）页面刷新，
 * 按最新的档案数据重新显示。
 */
public class HcfDataBaseExtViewPlugin extends HRDataBaseEdit {

    /** 列表页面打开编辑弹窗的回调标识 */
    private static final String MUTIL_ROW_EDIT_CALLBACK = "mutilrow_editCallBack";

    /** 附件表 */
    private static final HRBaseServiceHelper ATTACHMENT_HELPER = new HRBaseServiceHelper("bos_attachment");

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        String editInfo = getView().getFormShowParameter().getCustomParam("editinfo");
        if (HRStringUtils.equals(MUTIL_ROW_EDIT_CALLBACK, actionId) || HRStringUtils.equals(editInfo, actionId)) {
            getView().invokeOperation("refresh");
        }
    }

    /**
     * 没有数据时显示空页面
     */
    protected void loadOnbrdNullPage() {
        new OnbrdNullPageServiceImpl().loadOnbrdNullPage(getView());
    }

    /**
     * 删除档案记录的全部附件
     */
    protected void delAllAttachment(Long recordId, String entityNumber) {
        // Attachment rows keep the record id as text in finterid, so the id is turned into a
        // string for both the query and the removal.
        String interId = String.valueOf(recordId);
        // Matches on entity number and record id and loads only fnumber. Each fnumber names one
        // attachment to remove, and when no rows match nothing is removed.
        DynamicObject[] attachments = ATTACHMENT_HELPER.query("fnumber",
                new QFilter[]{new QFilter("fbilltype", "=", entityNumber).and("finterid", "=", interId)});
        for (DynamicObject attachment : attachments) {
            AttachmentServiceHelper.remove(entityNumber, interId, attachment.getString("fnumber"));
        }
    }
}
