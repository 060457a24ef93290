// Stand-in for the low-code platform's resource texts: one language here, so the given text is
// returned, with its arguments filled in (%s-style, or else {0}-style).
package kd.bos.dataentity.resource;

import java.text.MessageFormat;

import kd.bos.dataentity.entity.LocaleString;

public class ResManager {
    public static String loadKDString(String text, String key, String resource) {
        return text;
    }

    public static String loadKDString(String text, String key, String resource, Object... args) {
        if (args == null || args.length == 0) {
            return text;
        }
        return text.contains("%") ? String.format(text, args) : MessageFormat.format(text, args);
    }

    public static LocaleString getLocaleString(String text, String key, String resource) {
        return new LocaleString(text);
    }

    public static String loadResFormat(String text, String key, String resource, Object... args) {
        return loadKDString(text, key, resource, args);
    }
}
