/*
 * Turns a relative image path into a full access URL by handing it to the platform UrlService.
 */
package kd.hr.hom.common.util;

import kd.bos.url.UrlService;

/**
 * 文件服务工具
 */
public class FileServiceUtils {

    private FileServiceUtils() {
    }

    /**
     * 图片的完整访问地址
     */
    public static String getImageFullUrl(String relativeUrl) {
        return UrlService.getImageFullUrl(relativeUrl);
    }
}
