/*
 * Checks the to-do page that embeds one activity list per status tab. setUp creates two users and
 * several activity bodies of one activity, varying each instance's task status and handler. It
 * also adds one instance with taskswitch "3". shownIn reads the bill names from the list embedded
 * in a panel, so each bill name labels the case it covers.
 */
package kd.hr.hom.formplugin.web.activity.handle;

import static kd.hr.hom.formplugin.web.activity.ActivityFixtures.activity;
import static kd.hr.hom.formplugin.web.activity.ActivityFixtures.bill;
import static kd.hr.hom.formplugin.web.activity.ActivityFixtures.body;
import static kd.hr.hom.formplugin.web.activity.ActivityFixtures.ins;
import static kd.hr.hom.formplugin.web.activity.ActivityFixtures.shownBills;
import static kd.hr.hom.formplugin.web.activity.ActivityFixtures.user;
import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.container.Tab;
import kd.bos.standin.Driver;
import kd.bos.standin.FormView;
import kd.bos.standin.ListView;
import kd.bos.standin.Store;

public class ActivityListPluginTest {

    @Before
    public void setUp() {
        Driver.reset();
        user(1L, "管理员", "001");
        user(2L, "李四", "002");
        DynamicObject prepare = activity("入职材料准备");
        // The arguments are the bill name, the activity, an instance with a task status and
        // handler, and a null last argument. The same shape repeats for each status below.
        body(bill("处理中", "2"), prepare, ins("2", 1L), null);
        body(bill("已驳回", "2"), prepare, ins("4", 1L), null);
        body(bill("已完成", "2"), prepare, ins("3", 1L), null);
        body(bill("已终止", "4"), prepare, ins("5", 1L), null);
        body(bill("待分配", "2"), prepare, ins("1", 1L), null);
        // This row is handled by user 2 and is expected in no tab.
        body(bill("他人的", "2"), prepare, ins("2", 2L), null);
        // This instance is saved again after taskswitch is set, so the stored copy already has the
        // switch when body links it.
        DynamicObject inSsc = ins("2", 1L);
        inSsc.set("taskswitch", "3");
        Store.save(inSsc);
        body(bill("共享中心的", "2"), prepare, inSsc, null);
    }

    private static List<String> shownIn(FormView page, String panel) {
        return shownBills((ListView) page.getEmbeddedForm(panel));
    }

    @Test
    public void eachTabOpensTheListOfTheUsersActivitiesInItsStatus() {
        FormView page = Driver.openList("hom_activehandlelist");

        assertEquals("通用协作列表", page.getFormShowParameter().getCaption());
        // The "all" tab expects exactly these four rows in this order. It leaves out the status
        // "1" row, user 2's row and the taskswitch "3" row.
        assertEquals(List.of("处理中", "已完成", "已终止", "已驳回"), shownIn(page, "flexpanelapall"));
        assertEquals("all", page.getEmbeddedForm("flexpanelapall").getFormShowParameter().getCustomParam("status"));
        // Each tab's list is read from the panel named "flexpanelap" plus the tab key after the
        // tab is activated.
        Tab tab = page.getControl("tabap");
        tab.activeTab("processing");
        assertEquals(List.of("处理中"), shownIn(page, "flexpanelapprocessing"));
        tab.activeTab("rejected");
        assertEquals(List.of("已驳回"), shownIn(page, "flexpanelaprejected"));
        tab.activeTab("completed");
        assertEquals(List.of("已完成"), shownIn(page, "flexpanelapcompleted"));
        tab.activeTab("terminated");
        assertEquals(List.of("已终止"), shownIn(page, "flexpanelapterminated"));
    }

    @Test
    public void openedForProcessingTheProcessingTabIsActive() {
        // Opening with taskstatus "2" makes tabap start on "processing", and the processing panel
        // shows only the "2" row.
        FormView page = Driver.openForm("hom_activehandlelist", Map.of("taskstatus", "2"));

        assertEquals("processing", page.getControlValue("tabap"));
        assertEquals(List.of("处理中"), shownIn(page, "flexpanelapprocessing"));
    }
}
