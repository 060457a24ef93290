// Stand-in for the low-code platform's HR image url helper.
package kd.hr.hbp.common.util;

import kd.bos.url.UrlService;

public class HRImageUrlUtil {
    public static String getImageFullUrl(String path) {
        return UrlService.getImageFullUrl(path);
    }
}
