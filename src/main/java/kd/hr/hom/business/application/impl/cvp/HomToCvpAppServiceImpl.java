package kd.hr.hom.business.application.impl.cvp;

import kd.hr.hom.business.application.cvp.IHomToCvpAppService;
import kd.hr.hom.business.application.utils.HomAppConfigUtil;

public class HomToCvpAppServiceImpl implements IHomToCvpAppService {

    /** 应用参数：启用图像识别 */
    private static final String PARAM_ENABLE_OCR = "enableocr";

    @Override
    public boolean ocrIsEnable() {
        return Boolean.TRUE.equals(HomAppConfigUtil.getHomAppParam(PARAM_ENABLE_OCR));
    }

    @Override
    public boolean isEnableOcr() {
        return ocrIsEnable();
    }
}
