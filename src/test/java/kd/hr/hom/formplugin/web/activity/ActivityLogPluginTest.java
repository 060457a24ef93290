/*
 * Tests the log on the collaboration detail page. The page shows one hom_commonlogshow card for
 * each hrcs_actassignrec of the row's own instance, newest first and at most twenty. The cards'
 * count also matches the items in the logpanel2 control metadata. Each card gets the record's
 * message, the creator's name, the receivers as "name | number" joined by ";", and an isShowBlank
 * flag.
 */
package kd.hr.hom.formplugin.web.activity;

import static kd.hr.hom.formplugin.web.activity.ActivityFixtures.HOUR;
import static kd.hr.hom.formplugin.web.activity.ActivityFixtures.activity;
import static kd.hr.hom.formplugin.web.activity.ActivityFixtures.bill;
import static kd.hr.hom.formplugin.web.activity.ActivityFixtures.body;
import static kd.hr.hom.formplugin.web.activity.ActivityFixtures.fromNow;
import static kd.hr.hom.formplugin.web.activity.ActivityFixtures.handlers;
import static kd.hr.hom.formplugin.web.activity.ActivityFixtures.ins;
import static kd.hr.hom.formplugin.web.activity.ActivityFixtures.save;
import static kd.hr.hom.formplugin.web.activity.ActivityFixtures.user;
import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.Driver;
import kd.bos.standin.FormView;

public class ActivityLogPluginTest {

    @Before
    public void setUp() {
        Driver.reset();
    }

    @Test
    public void theLogShowsOneCardPerOperationRecordNewestFirstAtMostTwenty() {
        DynamicObject creator = user(1L, "管理员", "001");
        user(5L, "王五", "005");
        user(6L, "赵六", "006");
        // Instance handled by users 5 and 6; the records below list the same two users as
        // receivers.
        DynamicObject ins = ins("2", 5L, 6L);
        DynamicObject row = body(bill("张三", "2"), activity("入职材料准备"), ins, null);
        // Twenty-one records at (i − 30) hours from now: i = 0 is oldest at −30 h and i = 20
        // newest at −10 h. With the cap of twenty, "第0次" is left out and the cards run from "第20次"
        // down to "第1次".
        for (int i = 0; i < 21; i++) {
            save("hrcs_actassignrec", "activityins", ins, "creator", creator, "assigntype", "transfer",
                    "createtime", fromNow((i - 30) * HOUR), "auditmessage", "第" + i + "次", "mulhandler", handlers(5L, 6L));
        }
        // Newest record of all, but it belongs to another instance, so it must not become the
        // first card.
        save("hrcs_actassignrec", "activityins", ins("2", 1L), "creator", creator, "createtime", fromNow(0));

        FormView page = Driver.openBill("hom_collaborationdetail", row.getPkValue(), null);

        List<FormView> cards = page.getShownForms().stream()
                .filter(form -> "hom_commonlogshow".equals(form.getFormShowParameter().getFormId())).collect(Collectors.toList());
        assertEquals(20, cards.size());
        assertEquals(20, ((List<?>) page.getControlMetadata("logpanel2").get("items")).size());
        Map<String, Object> newest = cards.get(0).getFormShowParameter().getCustomParams();
        // The newest card is shown into the panel keyed logpanel20.
        assertEquals("logpanel20", cards.get(0).getFormShowParameter().getOpenStyle().getTargetKey());
        assertEquals("第20次", newest.get("description"));
        assertEquals("管理员", newest.get("handlerName"));
        assertEquals("王五 | 005;赵六 | 006", newest.get("receivorName"));
        // isShowBlank is "1" on the newest card and "0" on the last card shown.
        assertEquals("1", newest.get("isShowBlank"));
        assertEquals("第1次", cards.get(19).getFormShowParameter().getCustomParams().get("description"));
        assertEquals("0", cards.get(19).getFormShowParameter().getCustomParams().get("isShowBlank"));
    }
}
