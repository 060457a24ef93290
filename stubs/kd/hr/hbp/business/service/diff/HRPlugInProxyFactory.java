// Stand-in for the low-code platform's HR extension points: makes the proxy over the extensions of
// an extension interface (the stand-in holds none).
package kd.hr.hbp.business.service.diff;

public class HRPlugInProxyFactory {
    public static <T> HRPluginProxy<T> create(Object defaultPlugin, Class<T> type, String extName, Object filter) {
        return new HRPluginProxy<>();
    }
}
