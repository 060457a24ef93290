// Stand-in for the low-code platform's message centre: a sent message is recorded as a row of store
// entity wf_msg_message (title, content, tag, entitynumber, bizdataid, sender, receivers: the user
// ids joined by ",", sendtime); its id is handed back.
package kd.bos.servicehelper.workflow;

import java.util.Date;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.Store;
import kd.bos.workflow.engine.msg.info.MessageInfo;

public class MessageCenterServiceHelper {
    public static final String MESSAGE = "wf_msg_message";

    public static Long sendMessage(MessageInfo message) {
        DynamicObject row = Store.newObject(MESSAGE);
        row.set("title", message.getTitle());
        row.set("content", message.getContent());
        row.set("tag", message.getTag());
        row.set("entitynumber", message.getEntityNumber());
        row.set("bizdataid", message.getBizDataId());
        row.set("sender", message.getSenderId());
        row.set("receivers", message.getUserIds().stream().map(String::valueOf).collect(Collectors.joining(",")));
        row.set("sendtime", new Date());
        return (Long) Store.save(row)[0];
    }
}
