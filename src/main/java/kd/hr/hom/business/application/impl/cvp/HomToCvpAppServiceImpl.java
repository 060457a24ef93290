/*
 * Implements the image recognition service: the switch reads the enableocr application parameter,
 * and recognition passes scene and image URL to OcrServiceHelper, wrapping error code, description
 * and raw data in AlgoResultData.
 */
package kd.hr.hom.business.application.impl.cvp;

import java.util.Map;

import kd.bos.cvp.OcrServiceHelper;
import kd.hr.hom.business.application.cvp.IHomToCvpAppService;
import kd.hr.hom.business.application.utils.HomAppConfigUtil;
import kd.hr.hom.common.entity.ocr.AlgoResultData;

public class HomToCvpAppServiceImpl implements IHomToCvpAppService {

    /** 应用参数：启用图像识别 */
    private static final String PARAM_ENABLE_OCR = "enableocr";

    @Override
    public boolean ocrIsEnable() {
        // Only a Boolean TRUE enables it; a missing parameter, null or the text "true" all count
        // as disabled.
        return Boolean.TRUE.equals(HomAppConfigUtil.getHomAppParam(PARAM_ENABLE_OCR));
    }

    @Override
    public boolean isEnableOcr() {
        return ocrIsEnable();
    }

    @Override
    public AlgoResultData distinguishOcrImage(String entityNumber, String scene, String imageUrl) {
        Map<String, Object> result = OcrServiceHelper.recognize(scene, imageUrl);
        // errorCode must be a number in the map; data is passed on as returned.
        return new AlgoResultData(((Number) result.get("errorCode")).intValue(), (String) result.get("description"),
                result.get("data"));
    }
}
