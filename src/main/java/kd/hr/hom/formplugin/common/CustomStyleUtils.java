/*
 * Encodes CSS text as UTF-8 Base64 for use as a control's custom style.
 */
package kd.hr.hom.formplugin.common;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * 控件自定义样式
 */
public class CustomStyleUtils {

    private CustomStyleUtils() {
    }

    /**
     * 样式规则按控件自定义样式的格式编码（Base64）
     */
    public static String getStyleToBase64(String css) {
        // Uses standard Base64 with padding; "a" becomes "YQ==". A null css throws
        // NullPointerException.
        return Base64.getEncoder().encodeToString(css.getBytes(StandardCharsets.UTF_8));
    }
}
