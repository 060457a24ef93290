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

    /** Saves attachments (the panel's maps: uid, name, url) to a bill's attachment panel. */
    public static void upload(String formId, Object pkId, String attachKey, List<Map<String, Object>> attachments) {
        for (Map<String, Object> attachment : attachments) {
            DynamicObject row = Store.newObject(ENTITY);
            row.set("fbilltype", formId);
            row.set("finterid", pkId);
            row.set("fattachmentpanel", attachKey);
            row.set("fnumber", String.valueOf(attachment.get("uid")));
            row.set("fattachmentname", attachment.get("name"));
            row.set("furl", attachment.get("url"));
            Store.save(row);
        }
    }

    /** Removes one attachment (by its uid) of a bill's attachment panels. */
    public static void remove(String formId, Object pkId, Object uid) {
        Store.delete(ENTITY, new QFilter[]{new QFilter("fbilltype", "=", formId), new QFilter("finterid", "=", pkId),
                new QFilter("fnumber", "=", uid)});
    }
}
