/*
 * Immutable carrier for the outcome of an OCR call: the code, message and payload are set once in
 * the constructor. Check errorCode before reading data.
 */
package kd.hr.hom.common.entity.ocr;

/**
 * 文本识别（OCR）结果
 */
public class AlgoResultData {

    /** 错误码，0 为识别成功 */
    private final int errorCode;

    private final String description;

    /** 识别出的字段（JSON 文本），未识别到文本时为 null */
    private final Object data;

    public AlgoResultData(int errorCode, String description, Object data) {
        this.errorCode = errorCode;
        this.description = description;
        this.data = data;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getDescription() {
        return description;
    }

    public Object getData() {
        return data;
    }
}
