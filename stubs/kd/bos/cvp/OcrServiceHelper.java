// Stand-in for the low-code platform's computer-vision service: text recognition (OCR) of an
// uploaded file for a recognition scene. Nothing here can read a picture, so it reads the file
// itself as text: each line "label：value" whose label the scene knows gives that field; a file with
// none of the scene's labels (such as a picture) gives no data.
package kd.bos.cvp;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.standin.TempFiles;

public class OcrServiceHelper {
    /** Per scene: the label printed on the document, and the result field it gives. */
    private static final Map<String, Map<String, String>> SCENES = Map.of("OPM-CertificateOfResignation",
            Map.of("单位名称", "company", "职位", "position", "入职日期", "startDate", "离职日期", "exitDate",
                    "离职原因", "leaveReason"));

    /** errorCode (0 when the file could be read), description, data (the fields found as JSON text, or null). */
    public static Map<String, Object> recognize(String scene, String fileUrl) {
        Map<String, Object> result = new HashMap<>();
        Map<String, String> labels = SCENES.get(scene);
        byte[] content = TempFiles.read(fileUrl);
        if (labels == null || content == null) {
            result.put("errorCode", labels == null ? 1003 : 1002);
            result.put("description", labels == null ? "scene not supported: " + scene : "the file cannot be read");
            return result;
        }
        Map<String, String> fields = new LinkedHashMap<>();
        for (String line : new String(content, StandardCharsets.UTF_8).split("\\R")) {
            String[] parts = line.split("[：:]", 2);
            String field = parts.length == 2 ? labels.get(parts[0].trim()) : null;
            if (field != null) {
                fields.put(field, parts[1].trim());
            }
        }
        result.put("errorCode", 0);
        result.put("description", "success");
        result.put("data", fields.isEmpty() ? null : JSON.toJSONString(fields));
        return result;
    }
}
