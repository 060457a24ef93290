/*
 * Tests the list of activities being handled and the to-do page that embeds it. It checks the
 * time-left and time-used columns with their cell colours, and role data permission limits on rows
 * and filter options. It also checks the transfer operation, which locks every selected row on
 * hom_collaborationdetail with operation "donothing_tran" before showing its dialog. The transfer
 * then runs through a client callback and finishes on a pool thread. So the tests go invoke,
 * dialog, btnok, runClientCallBacks, then await the lock release. setUp saves users 1, 5 and 6 and
 * one activity.
 */
package kd.hr.hom.formplugin.web.activity;

import static kd.hr.hom.formplugin.web.activity.ActivityFixtures.HOUR;
import static kd.hr.hom.formplugin.web.activity.ActivityFixtures.activity;
import static kd.hr.hom.formplugin.web.activity.ActivityFixtures.await;
import static kd.hr.hom.formplugin.web.activity.ActivityFixtures.bill;
import static kd.hr.hom.formplugin.web.activity.ActivityFixtures.body;
import static kd.hr.hom.formplugin.web.activity.ActivityFixtures.fromNow;
import static kd.hr.hom.formplugin.web.activity.ActivityFixtures.handlerIds;
import static kd.hr.hom.formplugin.web.activity.ActivityFixtures.ins;
import static kd.hr.hom.formplugin.web.activity.ActivityFixtures.locked;
import static kd.hr.hom.formplugin.web.activity.ActivityFixtures.openList;
import static kd.hr.hom.formplugin.web.activity.ActivityFixtures.save;
import static kd.hr.hom.formplugin.web.activity.ActivityFixtures.shownBills;
import static kd.hr.hom.formplugin.web.activity.ActivityFixtures.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.filter.CommonBaseDataFilterColumn;
import kd.bos.form.container.Tab;
import kd.bos.form.field.ComboItem;
import kd.bos.list.BillList;
import kd.bos.mutex.DataMutex;
import kd.bos.standin.Driver;
import kd.bos.standin.FormView;
import kd.bos.standin.ListView;
import kd.bos.standin.Store;
import kd.hr.hom.common.enums.ActivityNumberEnum;

public class ActivityBaseListPluginTest {

    /**
     * Lock entity of the transfer; locks are keyed by the row's pk as a string together with the
     * operation.
     */
    private static final String LOCK = "hom_collaborationdetail";

    /**
     * The activity that every row made by row() refers to.
     */
    private DynamicObject prepare;

    @Before
    public void setUp() {
        Driver.reset();
        user(1L, "管理员", "001");
        user(5L, "李四", "005");
        user(6L, "王五", "006");
        prepare = activity("入职材料准备");
    }

    private DynamicObject row(String name, String status) {
        // Bill in enroll status "2", instance handled by user 1, no deadline; tests set
        // latestdeadline themselves where they need one.
        return body(bill(name, "2"), prepare, ins(status, 1L), null);
    }

    private static ListView openWith(DynamicObject... selected) {
        ListView list = openList("hom_activeinhandleinglist");
        // Rows are selected by pk value, so the operation acts on exactly these rows.
        list.select(Arrays.stream(selected).map(DynamicObject::getPkValue).toArray());
        return list;
    }

    /** The bills of the current user's to-do page, processing tab. */
    private static List<String> processingTab() {
        // The processing tab's list is embedded in flexpanelapprocessing; it is read after the tab
        // is activated. shownBills sorts the names by string order, which fixes the order the
        // assertions expect.
        FormView page = Driver.openList("hom_activehandlelist");
        ((Tab) page.getControl("tabap")).activeTab("processing");
        return shownBills((ListView) page.getEmbeddedForm("flexpanelapprocessing"));
    }

    @Test
    public void rowsShowStatusColoursTimeUsedAndTimeLeftWithOverdueRowsRed() {
        // A deadline 51.5 hours ahead shows as "2天3小时": 51 hours is 2 days and 3 hours, and the
        // half hour is dropped.
        DynamicObject toAssign = row("甲", "1");
        toAssign.set("latestdeadline", fromNow(51 * HOUR + HOUR / 2));
        Store.save(toAssign);
        DynamicObject overdue = row("乙", "2");
        // 49.5 hours past the deadline shows as "-2天1小时" and its time-left cell is red.
        overdue.set("latestdeadline", fromNow(-49 * HOUR - HOUR / 2));
        Store.save(overdue);
        DynamicObject done = row("丙", "3");
        DynamicObject doneIns = done.getDynamicObject("activityins");
        // Created 72 hours ago and handled 24 hours ago, so the time used is 48 hours, shown as
        // "2天0小时".
        doneIns.set("createtime", fromNow(-72 * HOUR));
        doneIns.set("handletime", fromNow(-24 * HOUR));
        Store.save(doneIns);
        // Finished 24 hours ago against a deadline 48 hours ago; the assertions expect a red
        // time-left cell on this row although its text is empty.
        done.set("finishdate", doneIns.getDate("handletime"));
        done.set("latestdeadline", fromNow(-48 * HOUR));
        Store.save(done);
        // Status "5" with no deadline and no handle time shows both time columns empty.
        row("丁", "5");

        ListView list = openList("hom_activeinhandleinglist");
        List<DynamicObject> rows = list.getRows();

        assertEquals(List.of("甲", "乙", "丙", "丁"), rows.stream().map(r -> r.getString("onbrdid.name")).collect(Collectors.toList()));
        // Only rows in status "1" and "2" show time left, and only the status "3" row shows time
        // used.
        assertEquals(List.of("2天3小时", "-2天1小时", "", ""), rows.stream().map(r -> r.getString("daysremaining")).collect(Collectors.toList()));
        assertEquals(List.of("", "", "2天0小时", ""), rows.stream().map(r -> r.getString("timeconsuming")).collect(Collectors.toList()));
        List<String> styles = ((BillList) list.getControl("billlistap")).getCellStyles().stream()
                .map(s -> s.getFieldKey() + "/" + s.getRow() + "/" + s.getForeColor()).distinct().collect(Collectors.toList());
        // Status colours by row: "1" red, "2" orange, "3" green, "5" red. distinct drops repeated
        // style entries; the order follows the rows.
        assertEquals(List.of("activityins_taskstatus/0/red", "activityins_taskstatus/1/orange", "daysremaining/1/red",
                "activityins_taskstatus/2/green", "daysremaining/2/red", "activityins_taskstatus/3/red"), styles);
    }

    /**
     * Transfers two processing rows to user 5 and checks that the handlers change, the locks are
     * released, the list refreshes once and the to-do tabs move.
     */
    @Test
    public void transferOfTwoRowsMovesBothToTheChosenUserAndReleasesTheLocks() throws InterruptedException {
        DynamicObject first = row("甲", "2");
        DynamicObject second = row("乙", "2");
        ListView list = openWith(first, second);

        list.invokeOperation("donothing_transfer");
        FormView dialog = list.getShownForms().get(list.getShownForms().size() - 1);
        assertEquals("hom_handletransfer", dialog.getFormShowParameter().getFormId());
        // Both locks are taken when the operation opens the dialog, before any person is chosen.
        assertTrue(locked(LOCK, first, "donothing_tran") && locked(LOCK, second, "donothing_tran"));
        // The person field is set with an array of user ids.
        dialog.getModel().setValue("person", new Object[]{5L});
        dialog.getModel().setValue("remark", "请协助");
        dialog.click("btnok");
        // btnok only queues the asynDealTransfer callback; nothing changes until
        // runClientCallBacks runs it.
        assertEquals(List.of("asynDealTransfer"), list.getClientCallBacks());
        list.runClientCallBacks();
        // await gives up after 100 polls without failing, so the assertion further down is what
        // fails the test if a lock is still held.
        await(() -> !locked(LOCK, first, "donothing_tran") && !locked(LOCK, second, "donothing_tran"));

        assertEquals(List.of(5L), handlerIds(first));
        assertEquals(List.of(5L), handlerIds(second));
        assertFalse(locked(LOCK, first, "donothing_tran") || locked(LOCK, second, "donothing_tran"));
        // The row's modifier is recorded as user 1.
        assertEquals(1L, Store.loadOne("hom_activeinfobody", first.getPkValue()).getLong("modifier"));
        assertEquals(1, list.getRefreshCount());
        // The current user no longer sees the bills in the processing tab; user 5 sees both of
        // them.
        assertEquals(List.of(), processingTab());
        Driver.setUser(5L, "李四");
        assertEquals(List.of("乙", "甲"), processingTab());
    }

    @Test
    public void activitiesToAssignAreAssignedToAllChosenUsersAndStartProcessingButNotToNobody() throws InterruptedException {
        DynamicObject first = row("甲", "1");
        DynamicObject second = row("乙", "1");
        ListView list = openWith(first, second);

        list.invokeOperation("donothing_transfer");
        list.getShownForms().get(list.getShownForms().size() - 1).click("btnok");
        list.runClientCallBacks();
        await(() -> !locked(LOCK, first, "donothing_tran") && !locked(LOCK, second, "donothing_tran"));
        assertEquals(List.of(1L), handlerIds(first));
        assertEquals("1", Store.loadOne("hrcs_activityins", second.getDynamicObject("activityins").getPkValue()).getString("taskstatus"));
        assertTrue(Store.load("hrcs_actassignrec", null, null, -1).isEmpty());

        list.invokeOperation("donothing_transfer");
        FormView dialog = list.getShownForms().get(list.getShownForms().size() - 1);
        dialog.getModel().setValue("person", new Object[]{5L, 6L});
        dialog.click("btnok");
        list.runClientCallBacks();
        await(() -> !locked(LOCK, first, "donothing_tran") && !locked(LOCK, second, "donothing_tran"));

        assertEquals(List.of(5L, 6L), handlerIds(first));
        assertEquals(List.of(5L, 6L), handlerIds(second));
        assertEquals("2", Store.loadOne("hrcs_activityins", second.getDynamicObject("activityins").getPkValue()).getString("taskstatus"));
        assertFalse(locked(LOCK, first, "donothing_tran") || locked(LOCK, second, "donothing_tran"));
    }

    @Test
    public void aRowLockedElsewhereStopsTheTransferAndLeavesNoLockOfOurs() {
        DynamicObject free = row("甲", "2");
        DynamicObject busy = row("乙", "2");
        Driver.setUser(9L, "他人");
        // User 9 holds the busy row's lock before the list opens; the test then switches back to
        // user 1 to run the transfer.
        DataMutex.create().require(LOCK, String.valueOf(busy.getPkValue()), "donothing_tran");
        Driver.setUser(1L, "admin");
        ListView list = openWith(free, busy);

        list.invokeOperation("donothing_transfer");

        // The tip names the bill of the locked row, no dialog opens, and the free row is left
        // without a lock.
        assertEquals(List.of("tip: 乙的协作活动正在被处理，不能转交，请稍后重试。"), list.getNotifications());
        assertTrue(list.getShownForms().isEmpty());
        assertFalse(locked(LOCK, free, "donothing_tran"));
    }

    @Test
    public void aCancelledTransferReleasesTheLocksAndTheNextDialogGetsTheChosenPeopleBack() {
        DynamicObject first = row("甲", "2");
        ListView list = openWith(first);

        list.invokeOperation("donothing_transfer");
        FormView dialog = list.getShownForms().get(0);
        dialog.getModel().setValue("person", new Object[]{6L});
        dialog.click("btncancel");

        assertFalse(locked(LOCK, first, "donothing_tran"));
        assertEquals(List.of(1L), handlerIds(first));
        list.invokeOperation("donothing_transfer");
        FormView next = list.getShownForms().get(1);
        assertEquals(List.of(6), next.getFormShowParameter().getCustomParam("personid"));
        assertEquals("王五", ((DynamicObjectCollection) next.getModel().getValue("person")).get(0).getString("fbasedataid.name"));
    }

    @Test
    public void theActivityFilterOffersEnabledGenericActivitiesAndRoleDataPermissionLimitsTheRows() {
        activity("信息采集", ActivityNumberEnum.INFOCOLLECTION.getId());
        // The app object was saved by the first activity() call in setUp and is loaded here.
        save("hrcs_activity", "name", "停用的", "enable", "0", "app", Store.loadOne("bos_devportal_bizapp", "1WXB5G9/BL46"));
        DynamicObject mine = row("甲", "2");
        mine.getDynamicObject("onbrdid").set("aadminorg", 11L);
        Store.save(mine.getDynamicObject("onbrdid"));
        row("乙", "2");
        save("hrcs_userorgperm", "user", 1L, "adminorg", 11L);

        ListView list = openList("hom_activeinhandleinglist");

        CommonBaseDataFilterColumn column = (CommonBaseDataFilterColumn) list.getFilterColumn("activity.name");
        assertEquals(List.of("入职材料准备"), column.getComboItems().stream().map(ComboItem::getValue).collect(Collectors.toList()));
        assertEquals(List.of("甲"), shownBills(list));
    }
}
