// Stand-in for the low-code platform's url service: the full url of a stored image.
package kd.bos.url;

public class UrlService {
    private static final String IMAGE_SERVER = "http://localhost/image/";

    public static String getImageFullUrl(String path) {
        if (path == null || path.startsWith("http")) {
            return path;
        }
        return IMAGE_SERVER + (path.startsWith("/") ? path.substring(1) : path);
    }
}
