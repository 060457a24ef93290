package kd.hr.hom.business.application.cvp;

import kd.hr.hom.business.domain.service.ServiceFactory;
import kd.hr.hom.common.entity.ocr.AlgoResultData;

/**
 * 入职对接图像识别（OCR、人脸检测）的应用服务
 */
public interface IHomToCvpAppService {

    /**
     * Resolved through ServiceFactory. Both enable checks give the same value, because isEnableOcr
     * only delegates to ocrIsEnable.
     */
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

    /**
     * 识别上传图片中的文本
     *
     * @param entityNumber 识别结果所填的实体
     * @param scene        识别场景（如离职证明 OPM-CertificateOfResignation）
     * @param imageUrl     上传文件的地址
     */
    AlgoResultData distinguishOcrImage(String entityNumber, String scene, String imageUrl);
}
