/*
 * Checks the in-process activity list: its filter, its bill hyperlink, and its commit and exit
 * operations. On commit, every selected row is validated first. Finish dates are then stamped and
 * the list refreshes once. The tasks are completed only after the client runs the queued callback,
 * under locks on the LOCK entity that are released afterwards. row creates one body of the shared
 * prepare activity. taskStatus reads the stored instance back so the test sees what the commit
 * wrote.
 */
package kd.hr.hom.formplugin.web.activity.handle;

import static kd.hr.hom.formplugin.web.activity.ActivityFixtures.activity;
import static kd.hr.hom.formplugin.web.activity.ActivityFixtures.await;
import static kd.hr.hom.formplugin.web.activity.ActivityFixtures.bill;
import static kd.hr.hom.formplugin.web.activity.ActivityFixtures.body;
import static kd.hr.hom.formplugin.web.activity.ActivityFixtures.ins;
import static kd.hr.hom.formplugin.web.activity.ActivityFixtures.locked;
import static kd.hr.hom.formplugin.web.activity.ActivityFixtures.openList;
import static kd.hr.hom.formplugin.web.activity.ActivityFixtures.shownBills;
import static kd.hr.hom.formplugin.web.activity.ActivityFixtures.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.Driver;
import kd.bos.standin.FormView;
import kd.bos.standin.ListView;
import kd.bos.standin.Store;
import kd.hr.hom.common.enums.ActivityNumberEnum;

public class HandleBillLinkListPluginTest {

    /**
     * The locks are checked on this entity, keyed by the activity body and the operation
     * "donothing_tran".
     */
    private static final String LOCK = "hom_collaborationdetail";

    private DynamicObject prepare;

    @Before
    public void setUp() {
        Driver.reset();
        user(1L, "管理员", "001");
        user(2L, "李四", "002");
        prepare = activity("入职材料准备");
    }

    private DynamicObject row(String name, String status, long handler) {
        return body(bill(name, "2"), prepare, ins(status, handler), null);
    }

    private static String taskStatus(DynamicObject body) {
        // The instance is loaded again from Store, because the in-memory body still holds the
        // instance as it was before the commit.
        return Store.loadOne("hrcs_activityins", body.getDynamicObject("activityins").getPkValue()).getString("taskstatus");
    }

    @Test
    public void theListShowsOnlyTheUsersActivitiesWithoutThoseHavingTheirOwnPages() {
        row("甲", "2", 1L);
        row("乙", "2", 2L);
        // An info-collection activity is left out even though its status "2" and handler 1 match,
        // so only 甲 remains.
        body(bill("丙", "2"), activity("信息采集", ActivityNumberEnum.INFOCOLLECTION.getId()), ins("2", 1L), null);

        assertEquals(List.of("甲"), shownBills(openList("hom_activeinhandleinglist")));
    }

    @Test
    public void theBillLinkOpensTheHandlePageOfTheRow() {
        DynamicObject row = row("甲", "2", 1L);
        ListView list = openList("hom_activeinhandleinglist");

        // The link is clicked on the onbrdid_name column with the row's key. The handle page must
        // open as a bill with that same key.
        list.clickHyperLink("onbrdid_name", row.getPkValue());

        FormView page = list.getShownForms().get(0);
        assertEquals("hom_activehandle", page.getFormShowParameter().getFormId());
        assertEquals(row.getPkValue(), ((BillShowParameter) page.getFormShowParameter()).getPkId());
    }

    @Test
    public void commitSetsTheFinishDateRefreshesAndThenCompletesTheTasksAndReleasesTheLocks() throws InterruptedException {
        DynamicObject first = row("甲", "2", 1L);
        DynamicObject second = row("乙", "2", 1L);
        ListView list = openList("hom_activeinhandleinglist");
        list.select(first.getPkValue(), second.getPkValue());

        list.invokeOperation("donothing_commit");

        assertNotNull(Store.loadOne("hom_activeinfobody", first.getPkValue()).getDate("finishdate"));
        assertNotNull(Store.loadOne("hom_activeinfobody", second.getPkValue()).getDate("finishdate"));
        // Exactly one refresh happens after the finish dates are set, before any task is
        // completed.
        assertEquals(1, list.getRefreshCount());
        assertEquals(List.of("asynActivityCommit"), list.getClientCallBacks());
        // Running the asynActivityCommit callback starts the background completion. await polls
        // until both locks are gone, and only then is status "3" checked.
        list.runClientCallBacks();
        await(() -> !locked(LOCK, first, "donothing_tran") && !locked(LOCK, second, "donothing_tran"));
        assertEquals("3", taskStatus(first));
        assertEquals("3", taskStatus(second));
        assertFalse(locked(LOCK, first, "donothing_tran") || locked(LOCK, second, "donothing_tran"));
    }

    @Test
    public void committingAnActivityNotInProcessShowsTheErrorAndChangesNothing() {
        DynamicObject processing = row("甲", "2", 1L);
        // This row has task status "4" and is expected to block the commit.
        DynamicObject rejected = row("乙", "4", 1L);
        ListView list = openList("hom_activeinhandleinglist");
        list.select(processing.getPkValue(), rejected.getPkValue());

        list.invokeOperation("donothing_commit");

        // Validation is all-or-nothing: one row that cannot be submitted stops the whole batch.
        // The processing row gets no finish date, keeps status "2", no callback is queued and no
        // lock is left.
        assertEquals(List.of("error: 乙的协作活动不是可提交的状态，不能提交。"), list.getNotifications());
        assertNull(Store.loadOne("hom_activeinfobody", processing.getPkValue()).getDate("finishdate"));
        assertEquals("2", taskStatus(processing));
        assertTrue(list.getClientCallBacks().isEmpty());
        assertFalse(locked(LOCK, processing, "donothing_tran") || locked(LOCK, rejected, "donothing_tran"));
    }

    @Test
    public void exitClosesTheToDoPage() {
        FormView page = Driver.openList("hom_activehandlelist");

        // Running exit from the embedded "all" list closes the outer page.
        page.getEmbeddedForm("flexpanelapall").invokeOperation("donothing_exit");

        assertTrue(page.isClosed());
    }
}
