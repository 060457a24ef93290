/*
 * Declares face detection on an uploaded image, with the implementation looked up through
 * ServiceFactory.
 */
package kd.hr.hom.business.application.cvp;

import kd.hr.hom.business.domain.service.ServiceFactory;
import kd.hr.hom.common.entity.ocr.FaceDetectResult;

/**
 * 人脸检测服务
 */
public interface IHomFaceDetectService {

    static IHomFaceDetectService getInstance() {
        return ServiceFactory.getService(IHomFaceDetectService.class);
    }

    /**
     * 检测上传的照片是否为人像照片
     */
    FaceDetectResult detectFaceImage(String imageUrl);
}
