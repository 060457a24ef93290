// Stand-in for the low-code platform's licence service. No licence can be had here, so every
// check is refused, with the service's message.
package kd.bos.license;

public class LicenseServiceHelper {
    public static LicenseCheckResult checkLicense(String appId, int type) {
        return new LicenseCheckResult(false, "当前环境没有可用的许可，请联系管理员。");
    }

    /** Whether the licence covers count more people: refused like every check. */
    public static LicenseCheckResult checkLicenseCount(String appId, int count) {
        return checkLicense(appId, count);
    }
}
