/*
 * Builds the modal open parameters for hom_collectrejectdialog. It forwards the collect id, the
 * caller's page id and the approveList value read from that page's cache.
 */
package kd.hr.hom.business.domain.service.impl.ssc;

import java.util.Map;

import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.mvc.cache.PageCache;
import kd.hr.hom.business.domain.service.ssc.IBuildShowFormStrategyService;

/**
 * 资料审核驳回弹窗：带审批页面上标记为需驳回的字段（审批页面缓存 approveList）
 */
public class BuildApproveRejectFormStrategy implements IBuildShowFormStrategyService {

    @Override
    public FormShowParameter buildFormShowParameter(long collectId, Map<String, Object> params) {
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("hom_collectrejectdialog");
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setCustomParam("collectId", collectId);
        // This strategy needs a non-null params map that holds the approval page's id under
        // pageId; a null map throws NullPointerException here.
        String pageId = (String) params.get("pageId");
        formShowParameter.setCustomParam("pageId", pageId);
        // Reads the list from the caller page's cache when the dialog is built, so later cache
        // changes do not reach the dialog.
        formShowParameter.setCustomParam("approveList", new PageCache(pageId).get("approveList"));
        return formShowParameter;
    }
}
