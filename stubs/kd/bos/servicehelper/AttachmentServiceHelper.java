// Stand-in for the low-code platform's attachment service: the attachments of a bill's attachment
// panel are rows of store entity bos_attachment (fbilltype: form id, finterid: the bill's id,
// fattachmentpanel: panel key, fnumber: uid, fattachmentname, furl), handed out as the panel's maps.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Store;

public class AttachmentServiceHelper {
    public static final String ENTITY = "bos_attachment";

    public static List<Map<String, Object>> getAttachments(String formId, Object pkId, String attachKey) {
        QFilter[] filters = {new QFilter("fbilltype", "=", formId), new QFilter("finterid", "=", pkId),
                new QFilter("fattachmentpanel", "=", attachKey)};
        List<Map<String, Object>> attachments = new ArrayList<>();
        for (DynamicObject row : Store.load(ENTITY, filters, null, -1)) {
            Map<String, Object> attachment = new LinkedHashMap<>();
            attachment.put("uid", row.getString("fnumber"));
            attachment.put("name", row.getString("fattachmentname"));
            attachment.put("url", row.getString("furl"));
            attachments.add(attachment);
        }
        return attachments;
    }
}
