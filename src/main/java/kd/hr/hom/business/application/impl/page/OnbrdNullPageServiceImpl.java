/*
 * Switches an info tab to its empty state: it hides the data panel, shows the empty-page
 * container, and opens the empty-page form inside that container in view mode.
 */
package kd.hr.hom.business.application.impl.page;

import kd.bos.bill.OperationStatus;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;

/**
 * 信息页签无数据时的空页面
 */
public class OnbrdNullPageServiceImpl {

    /** 空页面 */
    private static final String FORM_NULL_PAGE = "hom_onbrdnullpage";

    /** 空页面容器 */
    private static final String KEY_ONBRDNULLPAGE = "onbrdnullpage";

    /** 数据面板 */
    private static final String KEY_FLEXPANELAP1 = "flexpanelap1";

    /**
     * 隐藏数据面板，在空页面容器中显示空页面
     */
    public void loadOnbrdNullPage(IFormView view) {
        view.setVisible(Boolean.FALSE, KEY_FLEXPANELAP1);
        view.setVisible(Boolean.TRUE, KEY_ONBRDNULLPAGE);
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(FORM_NULL_PAGE);
        showParameter.setStatus(OperationStatus.VIEW);
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        // The target key is the container made visible above, so the empty form renders in the
        // container that was just shown.
        showParameter.getOpenStyle().setTargetKey(KEY_ONBRDNULLPAGE);
        view.showForm(showParameter);
    }
}
