/*
 * Keeps an edit page's attachment panel in step with the attachment table for one record, keyed by
 * entity number, record id as text and the panel key. On creation the panel is loaded for an
 * existing id. saveAttachment takes the id and entity number from its caller, compares the panel's
 * uids with the stored fnumber values, removes dropped attachments and inserts new ones.
 */
package kd.hr.hom.formplugin.web.base;

import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

/**
 * 候选人档案扩展信息编辑页面的附件：附件面板 attachmentpanelap 中的附件按档案实体（参数 obj，没有时为表单的实体）与记录 id 保存。
 */
public class HcfDataBaseExtAttachmentPlugin extends HRDataBaseEdit {

    /** 附件面板 */
    protected static final String KEY_ATTACHMENTPANEL = "attachmentpanelap";

    /** 附件表 */
    private static final HRBaseServiceHelper ATTACHMENT_HELPER = new HRBaseServiceHelper("bos_attachment");

    /**
     * 打开时在附件面板中显示所编辑记录的附件
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        Long id = getDataId();
        // An id of null or 0 means a new record, so nothing is loaded.
        if (id != null && id != 0L) {
            loadAttachments(id);
        }
    }

    /**
     * 编辑的档案记录 id：参数 id，新增时为空
     */
    protected Long getDataId() {
        Object id = getView().getFormShowParameter().getCustomParam("id");
        return id == null ? null : HRJSONUtils.getLongValOfCustomParam(id);
    }

    /**
     * 把附件面板中的附件保存到记录下：新上传的附件写入，面板中已移除的附件删除
     */
    protected void saveAttachment(Long id, String entityNumber) {
        AttachmentPanel panel = getView().getControl(KEY_ATTACHMENTPANEL);
        List<Map<String, Object>> attachments = panel.getAttachmentData();
        Set<Object> uids = attachments.stream().map(attachment -> attachment.get("uid")).collect(Collectors.toSet());
        // The record id is stored as text in finterid, so the same string is used for the query,
        // the removal and the new rows.
        String interId = String.valueOf(id);
        QFilter recordFilter = new QFilter("fbilltype", "=", entityNumber).and("finterid", "=", interId)
                .and("fattachmentpanel", "=", KEY_ATTACHMENTPANEL);
        DynamicObject[] saved = ATTACHMENT_HELPER.query("fnumber", new QFilter[]{recordFilter});
        Set<String> savedUids = Arrays.stream(saved).map(row -> row.getString("fnumber")).collect(Collectors.toSet());
        // Stored rows whose uid is no longer in the panel are deleted; for example, panel uids {a,
        // b} with stored {a, c} remove c here and insert b below.
        for (DynamicObject row : saved) {
            if (!uids.contains(row.getString("fnumber"))) {
                AttachmentServiceHelper.remove(entityNumber, interId, row.getString("fnumber"));
            }
        }
        for (Map<String, Object> attachment : attachments) {
            // Stored numbers are strings, so the panel uid is turned into text before the lookup;
            // a null uid becomes the text null.
            if (savedUids.contains(String.valueOf(attachment.get("uid")))) {
                continue;
            }
            DynamicObject row = ATTACHMENT_HELPER.generateEmptyDynamicObject();
            row.set("fbilltype", entityNumber);
            row.set("finterid", interId);
            row.set("fattachmentpanel", KEY_ATTACHMENTPANEL);
            row.set("fnumber", attachment.get("uid"));
            row.set("fattachmentname", attachment.get("name"));
            row.set("furl", attachment.get("url"));
            // Each new attachment is saved in its own call, one row per uid.
            ATTACHMENT_HELPER.save(new DynamicObject[]{row});
        }
    }

    /**
     * 档案实体：参数 obj，没有时为表单的实体
     */
    protected String getEntityNumber() {
        String obj = getView().getFormShowParameter().getCustomParam("obj");
        return obj == null ? getView().getEntityId() : obj;
    }

    /**
     * 在附件面板中显示记录的附件
     */
    protected void loadAttachments(Long id) {
        String entityNumber = getEntityNumber();
        AttachmentPanel panel = getView().getControl(KEY_ATTACHMENTPANEL);
        // Loading always uses getEntityNumber, while saving uses the entity number its caller
        // passes, so both must match for saved attachments to show again.
        panel.bindData(AttachmentServiceHelper.getAttachments(entityNumber, String.valueOf(id), KEY_ATTACHMENTPANEL));
    }
}
