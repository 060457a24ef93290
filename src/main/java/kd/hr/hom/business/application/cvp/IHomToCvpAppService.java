package kd.hr.hom.business.application.cvp;

import kd.hr.hom.business.domain.service.ServiceFactory;

/**
 * 入职对接图像识别（OCR、人脸检测）的应用服务
 */
public interface IHomToCvpAppService {

    static IHomToCvpAppService getInstance() {
        return ServiceFactory.getService(IHomToCvpAppService.class);
    }

    /**
     * 是否启用图像识别（入职应用参数 enableocr，未配置时不启用）
     */
    boolean ocrIsEnable();

    /**
     * 同 ocrIsEnable
     */
    boolean isEnableOcr();
}
