/*
 * Runs face detection through FaceDetectServiceHelper and turns its result map into a
 * FaceDetectResult holding the error code, the description and a pass flag.
 */
package kd.hr.hom.business.application.impl.cvp;

import java.util.Map;

import kd.bos.cvp.FaceDetectServiceHelper;
import kd.hr.hom.business.application.cvp.IHomFaceDetectService;
import kd.hr.hom.common.entity.ocr.FaceDetectResult;

public class HomFaceDetectServiceImpl implements IHomFaceDetectService {

    @Override
    public FaceDetectResult detectFaceImage(String imageUrl) {
        Map<String, Object> result = FaceDetectServiceHelper.detectFace(imageUrl);
        // Both keys must hold numbers; e.g. errorCode 0 with faceCount 2 gives a result that does
        // not pass.
        int errorCode = ((Number) result.get("errorCode")).intValue();
        int faceCount = ((Number) result.get("faceCount")).intValue();
        // 识别成功且只有一张人脸才是合格的人像照片
        return new FaceDetectResult(errorCode, (String) result.get("description"), errorCode == 0 && faceCount == 1);
    }
}
