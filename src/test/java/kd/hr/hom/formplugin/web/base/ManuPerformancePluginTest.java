/*
 * Checks a data-generating tool form. buttonap creates "num" candidates, each with an onboarding
 * bill, an invite and a collect record. That work finishes in the background, so the test polls
 * the row counts with await. buttonactivity builds activity overviews for the newest "onbrdnum"
 * onboarding bills that have a started workflow. Each overview copies the entries of the enabled
 * activity scheme for hom_onbrdinfo, and the tool's label then shows "end...".
 */
package kd.hr.hom.formplugin.web.base;

import static kd.hr.hom.formplugin.web.activity.ActivityFixtures.await;
import static kd.hr.hom.formplugin.web.activity.ActivityFixtures.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.bos.standin.Driver;
import kd.bos.standin.FormView;
import kd.bos.standin.Store;

public class ManuPerformancePluginTest {

    private FormView tool;

    @Before
    public void setUp() {
        Driver.reset();
        tool = Driver.openForm("hom_manuperformance", null);
    }

    private static int count(String entity) {
        // Counts the rows Store.load returns for an entity. The same call is used below to fetch
        // every stored row.
        return Store.load(entity, null, null, -1).size();
    }

    @Test
    public void buttonapCreatesCandidatesWithBillsInvitesAndCollectActivities() throws InterruptedException {
        tool.getModel().setValue("num", 3);

        tool.click("buttonap");
        // Waits until all four entities hold 3 rows, one set per requested candidate.
        await(() -> count("hcf_candidate") == 3 && count("hom_onbrdinfo") == 3 && count("hom_invitesendbill") == 3
                && count("hom_collect") == 3);

        List<DynamicObject> bills = Store.load("hom_onbrdinfo", null, null, -1);
        // Every bill's candidate id must point to a stored candidate, so 3 of 3 resolve.
        assertEquals(3, bills.stream().map(bill -> bill.getLong("candidate")).filter(id -> Store.loadOne("hcf_candidate", id) != null).count());
        assertTrue(bills.stream().allMatch(bill -> bill.getString("billno") != null && bill.getString("name").startsWith("cgx")));
        for (DynamicObject bill : bills) {
            // Each bill is paired with its collect by matching onboard to the bill id. get()
            // throws if a bill has no collect.
            DynamicObject collect = Store.load("hom_collect", null, null, -1).stream()
                    .filter(row -> row.getLong("onboard") == bill.getLong("id")).findFirst().get();
            assertEquals("3", collect.getString("collectstatus"));
            assertEquals("5", collect.getString("approvestatus"));
        }
        // The sorted bill ids equal the sorted invite onbrd ids, so there is exactly one invite
        // per bill.
        assertEquals(bills.stream().map(bill -> bill.getLong("id")).sorted().collect(Collectors.toList()),
                Store.load("hom_invitesendbill", null, null, -1).stream().map(invite -> invite.getLong("onbrd")).sorted().collect(Collectors.toList()));
    }

    @Test
    public void buttonactivityBuildsOverviewsOfTheNewestBillsWhoseWorkflowHasAScheme() {
        DynamicObject collectActivity = save("hrcs_activity", "name", "信息采集");
        DynamicObject scheme = save("hrcs_activityscheme", "entitynumber", "hom_onbrdinfo", "enable", "1");
        // The first scheme entry links the collect activity with the parameter onbrdlink =
        // hom_collect. The second entry, 报到, has no parameters, so its onbrdlink is expected as
        // "null".
        DynamicObject entry = scheme.getDynamicObjectCollection("actschemeentry").addNew();
        entry.set("activity", collectActivity);
        DynamicObject param = entry.getDynamicObjectCollection("paramconfig").addNew();
        param.set("paramnumber", "onbrdlink");
        param.set("paramvalue", "hom_collect");
        scheme.getDynamicObjectCollection("actschemeentry").addNew().set("activity", save("hrcs_activity", "name", "报到"));
        // The scheme is saved again because the entries were added after the first save.
        Store.save(scheme);
        DynamicObject old = save("hom_onbrdinfo", "name", "老员工");
        DynamicObject running = save("hom_onbrdinfo", "name", "张三");
        // This bill is never given a workflow.
        save("hom_onbrdinfo", "name", "没有流程");
        WorkflowServiceHelper.startProcess("hom_onbrdinfo", old.getPkValue());
        WorkflowServiceHelper.startProcess("hom_onbrdinfo", running.getPkValue());
        // With 2, the newest two bills are 没有流程 and 张三. Only 张三 has a started process, so one
        // overview is expected. 老员工 has a process but falls outside the newest two.
        tool.getModel().setValue("onbrdnum", 2);

        tool.click("buttonactivity");

        List<DynamicObject> overviews = Store.load("hom_activityoverview", null, null, -1);
        assertEquals(List.of(running.getLong("id")), overviews.stream().map(o -> o.getLong("onbrd")).collect(Collectors.toList()));
        DynamicObject overview = overviews.get(0);
        assertEquals(scheme.getLong("id"), overview.getLong("activityscheme"));
        // The activity total equals the scheme's 2 entries.
        assertEquals(2, overview.getInt("totalactivitnum"));
        assertEquals(List.of("信息采集:hom_collect", "报到:null"), overview.getDynamicObjectCollection("entryentity").stream()
                .map(row -> row.getString("activity.name") + ":" + row.getString("onbrdlink")).collect(Collectors.toList()));
        assertEquals("end...", tool.getControlValue("labelap"));
    }
}
