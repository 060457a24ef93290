/*
 * Immutable result of a face detection call: all three values are set once in the constructor and
 * are exposed only through getters. errorCode tells whether detection ran; rightFacePhoto tells
 * whether the picture passed.
 */
package kd.hr.hom.common.entity.ocr;

/**
 * 人脸检测结果
 */
public class FaceDetectResult {

    /** 错误码，0 为识别成功 */
    private final int errorCode;

    private final String description;

    /** 是否为合格的人像照片 */
    private final boolean rightFacePhoto;

    public FaceDetectResult(int errorCode, String description, boolean rightFacePhoto) {
        this.errorCode = errorCode;
        this.description = description;
        this.rightFacePhoto = rightFacePhoto;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getDescription() {
        return description;
    }

    public boolean isRightFacePhoto() {
        return rightFacePhoto;
    }
}
