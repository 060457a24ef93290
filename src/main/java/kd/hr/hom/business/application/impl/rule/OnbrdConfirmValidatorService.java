package kd.hr.hom.business.application.impl.rule;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;

/**
 * 确认入职前的校验
 */
public class OnbrdConfirmValidatorService {

    /**
     * 校验本次确认入职的人数：没有要确认的人员时提示并返回 false，可以继续确认时返回 true
     */
    public boolean checkCertCountForOnbrdConfirm(IFormView view, int count, String opKey) {
        if (count <= 0) {
            view.showTipNotification(ResManager.loadKDString("请选择要确认入职的人员。", "OnbrdConfirmValidatorService_0",
                    "hr-hom-business"));
            return false;
        }
        return true;
    }
}
