package kd.hr.hom.business.domain.service.common;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hom.common.enums.RuleEngineSceneNumberEnum;

/**
 * 入职消息
 */
public interface ISendMessageService {

    /**
     * 按消息场景发送信息采集的消息，收件人为入职单信息采集活动的处理人
     */
    void sendMessageNew(DynamicObject collect, RuleEngineSceneNumberEnum scene);
}
