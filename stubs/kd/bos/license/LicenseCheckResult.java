// Stand-in for the low-code platform's licence service: the answer to a licence check.
package kd.bos.license;

public class LicenseCheckResult {
    private final boolean success;
    private final String message;

    public LicenseCheckResult(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
