/*
 * Checks that the hom application license can cover count more people before onboarding
 * confirmation goes ahead. When it cannot, the license service's message is shown as a tip and
 * false is returned.
 */
package kd.hr.hom.business.application.impl.rule;

import kd.bos.form.IFormView;
import kd.bos.license.LicenseCheckResult;
import kd.bos.license.LicenseServiceHelper;

/**
 * 确认入职前的校验
 */
public class OnbrdConfirmValidatorService {

    private static final String APP_ID = "hom";

    /**
     * 校验许可数量是否足够本次确认入职的人数：不够时提示并返回 false，可以继续确认时返回 true
     */
    public boolean checkCertCountForOnbrdConfirm(IFormView view, int count, String opKey) {
        LicenseCheckResult checkResult = LicenseServiceHelper.checkLicenseCount(APP_ID, count);
        if (!checkResult.isSuccess()) {
            view.showTipNotification(checkResult.getMessage());
        }
        return checkResult.isSuccess();
    }
}
