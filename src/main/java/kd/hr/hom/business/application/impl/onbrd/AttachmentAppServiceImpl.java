/*
 * Moves attachment data between attachment-panel rows and bos_attachment. Reading builds panel
 * items from attachment rows. Saving writes new panel entries under the bill type and panel key of
 * the configured attachment type, and skips entries already stored. A panel entry's uid is the
 * row's fnumber in both directions, and that is what links the two sides.
 */
package kd.hr.hom.business.application.impl.onbrd;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hom.business.application.onbrd.IAttachmentAppService;
import kd.hr.hom.business.domain.service.base.IUploadConfigDomainService;
import kd.hr.hom.common.enums.AttachmentTypeEnum;

public class AttachmentAppServiceImpl implements IAttachmentAppService {

    /** 附件表 */
    private static final HRBaseServiceHelper ATTACHMENT_HELPER = new HRBaseServiceHelper("bos_attachment");

    @Override
    public void bindAttachmentInfo(List<DynamicObject> attachments, IFormView view, String panelKey) {
        List<Map<String, Object>> panelData = attachments.stream().map(attachment -> {
            // LinkedHashMap keeps uid, name and url in that order for the panel; the capacity of 4
            // covers the three keys.
            Map<String, Object> item = new LinkedHashMap<>(4);
            item.put("uid", attachment.getString("fnumber"));
            item.put("name", attachment.getString("fattachmentname"));
            item.put("url", attachment.getString("furl"));
            return item;
        }).collect(Collectors.toList());
        // The control found under panelKey must be an AttachmentPanel, or the assignment fails
        // with a cast error.
        AttachmentPanel panel = view.getControl(panelKey);
        panel.bindData(panelData);
    }

    @Override
    public void saveAttachmentToHcf(List<Map<String, Object>> attachmentData, Long pkId, long attachType) {
        // The upload config turns the numeric attachType into an enum that supplies the bill type
        // stored in fbilltype and the panel key stored in fattachmentpanel.
        AttachmentTypeEnum type = IUploadConfigDomainService.getInstance().getAttachmentType(attachType);
        String interId = String.valueOf(pkId);
        for (Map<String, Object> attachment : attachmentData) {
            // A stored row is matched on bill type, bill id as text and uid together, so the same
            // uid under another bill counts as new.
            QFilter saved = new QFilter("fbilltype", "=", type.getEntityNumber()).and("finterid", "=", interId)
                    .and("fnumber", "=", attachment.get("uid"));
            // 已保存的附件（打开时已显示的）不再重复保存
            if (ATTACHMENT_HELPER.queryOne("id", saved) != null) {
                continue;
            }
            // Each row is saved before the next entry is checked, so a uid repeated in
            // attachmentData is saved once and its later copies are skipped.
            DynamicObject row = ATTACHMENT_HELPER.generateEmptyDynamicObject();
            row.set("fbilltype", type.getEntityNumber());
            row.set("finterid", interId);
            row.set("fattachmentpanel", type.getPanelKey());
            row.set("fnumber", attachment.get("uid"));
            row.set("fattachmentname", attachment.get("name"));
            row.set("furl", attachment.get("url"));
            // Rows are saved one at a time; if a save fails, the rows saved before it stay stored.
            ATTACHMENT_HELPER.save(new DynamicObject[]{row});
        }
    }
}
