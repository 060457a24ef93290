/*
 * Checks the license of the hom application through LicenseServiceHelper and reports the outcome
 * as the string map the interface describes.
 */
package kd.hr.hom.business.application.impl.hbp;

import java.util.HashMap;
import java.util.Map;

import kd.bos.license.LicenseCheckResult;
import kd.bos.license.LicenseServiceHelper;
import kd.hr.hom.business.application.hbp.IHrCertCommonAppService;
import kd.hr.hom.common.enums.VerifyCertTypeEnum;

public class HrCertCommonAppServiceImpl implements IHrCertCommonAppService {

    private static final String APP_ID = "hom";

    @Override
    public Map<String, String> validate(int type) {
        LicenseCheckResult checkResult = LicenseServiceHelper.checkLicense(APP_ID, type);
        Map<String, String> result = new HashMap<>(4);
        // Success maps to PASS with showMessage "false", failure to FORBIDDEN with "true", so the
        // message is shown only on failure; the message itself is put in both cases.
        if (checkResult.isSuccess()) {
            result.put("infoType", VerifyCertTypeEnum.PASS.getValue());
            result.put("showMessage", Boolean.FALSE.toString());
        } else {
            result.put("infoType", VerifyCertTypeEnum.FORBIDDEN.getValue());
            result.put("showMessage", Boolean.TRUE.toString());
        }
        result.put("message", checkResult.getMessage());
        return result;
    }
}
