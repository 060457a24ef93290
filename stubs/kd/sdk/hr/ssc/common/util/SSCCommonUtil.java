// Stand-in for the low-code platform's HR SDK: whether a form was opened from the HR shared-service
// task centre (application hstc).
package kd.sdk.hr.ssc.common.util;

import kd.bos.form.IFormView;

public class SSCCommonUtil {
    public static boolean showParameterAppIdIsHstc(IFormView view) {
        return "hstc".equals(view.getFormShowParameter().getAppId());
    }
}
