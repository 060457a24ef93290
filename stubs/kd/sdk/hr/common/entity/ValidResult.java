// Stand-in for the low-code platform's SDK: one validation result, an error or a warning.
package kd.sdk.hr.common.entity;

public class ValidResult {
    private final String tipType;
    private final String message;

    public ValidResult(String tipType, String message) {
        this.tipType = tipType;
        this.message = message;
    }

    public String getTipType() {
        return tipType;
    }

    public String getMessage() {
        return message;
    }
}
