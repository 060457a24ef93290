// Stand-in for the low-code platform's computer-vision service: face detection on an uploaded
// file. Nothing here can see into a picture, so it answers from the file itself: an image file
// (by its type) is taken as one face, any other file is refused as not an image.
package kd.bos.cvp;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class FaceDetectServiceHelper {
    private static final Set<String> IMAGE_TYPES = Set.of("jpg", "jpeg", "png", "bmp", "gif");

    /** errorCode (0 when the file could be read as an image), description, faceCount. */
    public static Map<String, Object> detectFace(String imageUrl) {
        String path = imageUrl == null ? "" : imageUrl.replaceAll("[?#].*$", "");
        String type = path.contains(".") ? path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT) : "";
        Map<String, Object> result = new HashMap<>();
        if (IMAGE_TYPES.contains(type)) {
            result.put("errorCode", 0);
            result.put("description", "success");
            result.put("faceCount", 1);
        } else {
            result.put("errorCode", 1001);
            result.put("description", "the file is not an image");
            result.put("faceCount", 0);
        }
        return result;
    }
}
