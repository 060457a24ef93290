/*
 * Opens a new onboarding application form in a new main tab when the "gonewadd" operation
 * completes.
 */
package kd.hr.hom.formplugin.web.worktable;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

public class QuickLaunchCarPlugin extends HRDynamicFormBasePlugin {
    private static final String GO_NEW_ADD = "gonewadd";

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        final String key = args.getOperateKey();
        // The form opens only after this operation key completes; every other operation only goes
        // through the parent handling.
        if (GO_NEW_ADD.equals(key)) {
            this.showOnboardInfo();
        }

    }

    public void showOnboardInfo() {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setCaption(ResManager.loadKDString("新增入职申请", "QuickLaunchCarPlugin_0", "hr-hom-formplugin"));
        showParameter.setFormId("hom_persononbrdhandlebody");
        // 新增
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParameter.setStatus(OperationStatus.ADDNEW);
        // 以下是自定义参数
        showParameter.setCustomParam("onbrdid", "0");
        showParameter.setCustomParam("candidateid", "0");
        this.getView().showForm(showParameter);
    }

}
