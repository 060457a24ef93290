/*
 * Opens an onboarding bill's sub-page inside a container of the current view and passes the bill
 * id both as the primary key and as the onbrdid custom parameter. The child page id comes from
 * HOMObjectUtils.getUniquePageId, built from the page number, the bill id and the parent page id,
 * and it is cached under pageIdName when one is given.
 */
package kd.hr.hom.business.application.impl.page;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.application.page.IShowEmbedPageService;
import kd.hr.hom.common.util.HOMObjectUtils;

public class ShowEmbedPageServiceImpl implements IShowEmbedPageService {

    @Override
    public void showEmbedPage(String pageNumber, String targetKey, String pageIdName, Long onbrdId,
            OperationStatus status, IFormView view) {
        BillShowParameter showParameter = new BillShowParameter();
        showParameter.setFormId(pageNumber);
        showParameter.setPkId(onbrdId);
        showParameter.setStatus(status);
        showParameter.setCustomParam("onbrdid", onbrdId);
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.getOpenStyle().setTargetKey(targetKey);
        // 同一容器中的同一页面使用固定的页面id，重新打开时替换原页面
        showParameter.setPageId(HOMObjectUtils.getUniquePageId(pageNumber, onbrdId, view.getPageId()));
        // A null or empty pageIdName skips only the caching; the page still opens.
        if (HRStringUtils.isNotEmpty(pageIdName)) {
            view.getPageCache().put(pageIdName, showParameter.getPageId());
        }
        view.showForm(showParameter);
    }
}
