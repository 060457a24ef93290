/*
 * Sends a message-center notice about a collect record to the handlers of the
 * information-collection activity on its onboarding bill, using the title, content and tag of the
 * given rule-engine scene.
 */
package kd.hr.hom.business.domain.service.impl.common;

import java.util.ArrayList;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.hr.hom.business.application.hrcs.IHomToHrcsAppService;
import kd.hr.hom.business.domain.repository.common.HomCommonRepository;
import kd.hr.hom.business.domain.service.common.ISendMessageService;
import kd.hr.hom.common.enums.ActivityNumberEnum;
import kd.hr.hom.common.enums.RuleEngineSceneNumberEnum;

public class SendMessageServiceImpl implements ISendMessageService {

    @Override
    public void sendMessageNew(DynamicObject collect, RuleEngineSceneNumberEnum scene) {
        // The collect record must carry its onboarding bill id in onboard; the bill is read only
        // for its name.
        long onboardId = collect.getLong("onboard");
        DynamicObject bill = HomCommonRepository.queryDynamicObjectByPk("hom_onbrdinfo", "id,name", onboardId);
        // 收件人：入职单信息采集活动实例的处理人
        List<Long> receivers = new ArrayList<>();
        QFilter filter = new QFilter("onbrdid", "=", onboardId).and("activity", "=", ActivityNumberEnum.INFOCOLLECTION.getId());
        // Every activity body of the bill for the collection activity adds the handlers of its
        // activity instance; a body whose instance is not found adds none.
        for (DynamicObject body : HomCommonRepository.queryDynamicObjects("hom_activeinfobody", "id,activityins", filter.toArray())) {
            DynamicObject activityIns = IHomToHrcsAppService.getInstance().getActivityInsById("id,handlers", body.getLong("activityins"));
            if (activityIns != null) {
                activityIns.getDynamicObjectCollection("handlers").forEach(handler -> receivers.add(handler.getLong("fbasedataid_id")));
            }
        }
        // When there are no handlers, no message is sent.
        if (receivers.isEmpty()) {
            return;
        }
        MessageInfo message = new MessageInfo();
        message.setTitle(scene.getTitle());
        // The scene content is a format string; its placeholder gets the bill name, or an empty
        // string when the bill is not found.
        message.setContent(String.format(scene.getContent(), bill == null ? "" : bill.getString("name")));
        message.setTag(scene.getNumber());
        message.setEntityNumber("hom_collect");
        // The message points at the hom_collect record through that record's id.
        message.setBizDataId(collect.getLong("id"));
        // The sender is the user of the current request.
        message.setSenderId(RequestContext.get().getCurrUserId());
        message.setUserIds(receivers);
        MessageCenterServiceHelper.sendMessage(message);
    }
}
