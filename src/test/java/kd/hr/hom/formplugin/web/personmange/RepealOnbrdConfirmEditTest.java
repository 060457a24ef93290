/*
 * Checks the withdraw-onboarding dialog reached from the onboarded list. setUp saves an onboarded,
 * synced bill together with a personnel-file change record, a current employment row and a running
 * task. It then selects the bill, confirms the sync warning and fills in type, reason and remarks.
 * Confirm should set the bill to status 4 with those values, delete the change record and mark the
 * task 5. It should also report success, refresh the list once, close the dialog and release its
 * lock. The employment status changes only later, so that test polls for it. The failure tests
 * check that a sync in progress, a missing permission or another user's lock leaves everything
 * unchanged.
 */
package kd.hr.hom.formplugin.web.personmange;

import static kd.hr.hom.formplugin.web.personmange.RepealOnbrdConfirmPluginTest.bill;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.MessageBoxResult;
import kd.bos.mutex.DataMutex;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.standin.Driver;
import kd.bos.standin.FormView;
import kd.bos.standin.ListView;
import kd.bos.standin.Store;

public class RepealOnbrdConfirmEditTest {

    private ListView list;
    private Object billId;
    private FormView dialog;

    /**
     * values alternate field name and value; an odd count would reach past the end of the array at
     * values[i + 1].
     */
    private static DynamicObject save(String entity, Object... values) {
        DynamicObject row = Store.newObject(entity);
        for (int i = 0; i < values.length; i += 2) {
            row.set((String) values[i], values[i + 1]);
        }
        Store.save(row);
        return row;
    }

    /** A synced, onboarded bill with its personnel-file change record, employment and a running task; the dialog filled in. */
    @Before
    public void setUp() {
        Driver.reset();
        // Status 3 means onboarded and sync status 2 means synced. The synced state is why the
        // list asks a question before the dialog opens.
        billId = bill("RZ001", "3", "2");
        // The change record and the employment row are linked through the same employee value,
        // 9001.
        save("hpfs_chgrecord", "billid", billId, "chgaction", 0L, "employee", 9001L);
        save("hrpi_depemp", "employee_id", 9001L, "iscurrentversion", "1", "businessstatus", "1");
        DynamicObject task = save("hrcs_activityins", "taskstatus", "2");
        // The task is linked to the bill through hom_activeinfobody, keyed by the bill id.
        save("hom_activeinfobody", "onbrdid", billId, "activityins", task);
        DynamicObject type = save("hom_breakuptype", "name", "撤回入职");
        DynamicObject reason = save("hom_breakupreason", "name", "录用取消", "breakuptype", type);
        list = Driver.openList("hom_personhasonbrd");
        list.select(billId);
        list.invokeOperation("repealconfirm");
        // Yes answers the synced-bill warning; the dialog opens only after this answer.
        list.answerConfirm(MessageBoxResult.Yes);
        dialog = list.getShownForms().get(0);
        dialog.getModel().setValue("repealtype", type.getPkValue());
        dialog.getModel().setValue("repealreason", reason.getPkValue());
        dialog.getModel().setValue("repealremarks", "候选人放弃");
    }

    /**
     * Returns the first row of an entity; every entity it is used on here holds a single row.
     */
    private static DynamicObject stored(String entity) {
        return Store.load(entity, null, null, -1).get(0);
    }

    @Test
    public void confirmRollsTheBillBackTerminatesItAndRefreshesTheList() throws InterruptedException {
        dialog.click("btn_confirm");

        DynamicObject bill = Store.loadOne("hom_onbrdinfo", billId);
        assertEquals("4", bill.getString("enrollstatus"));
        assertEquals("撤回入职", bill.getString("breakuptype.name"));
        assertEquals("录用取消", bill.getString("breakupreason.name"));
        assertEquals("候选人放弃", bill.getString("breakupremarks"));
        assertTrue(Store.load("hpfs_chgrecord", null, null, -1).isEmpty());
        // The task status moves from 2 to 5.
        assertEquals("5", stored("hrcs_activityins").getString("taskstatus"));
        assertEquals(List.of("success: 操作成功"), list.getNotifications());
        assertEquals(1, list.getRefreshCount());
        assertTrue(dialog.isClosed());
        // The lock uses the dialog's form id as its action name.
        assertFalse(DataMutex.create().isLocked("hom_onbrdinfo", String.valueOf(billId), "hom_repealonbrdconfirm"));
        // The employment status is updated after confirm returns, so the test polls every 20 ms
        // for up to 100 tries, about two seconds, before the final assert.
        for (int i = 0; i < 100 && !"0".equals(stored("hrpi_depemp").getString("businessstatus")); i++) {
            Thread.sleep(20);
        }
        assertEquals("0", stored("hrpi_depemp").getString("businessstatus"));
    }

    private void assertNothingChanged() {
        assertEquals("3", Store.loadOne("hom_onbrdinfo", billId).getString("enrollstatus"));
        // Counts records by bill id, so the change record must still exist.
        assertEquals(1, Store.load("hpfs_chgrecord", new QFilter[]{new QFilter("billid", "=", billId)}, null, -1).size());
        assertEquals("2", stored("hrcs_activityins").getString("taskstatus"));
        assertFalse(dialog.isClosed());
    }

    @Test
    public void aBillThatStartedSyncingShowsTheErrorAndChangesNothing() {
        DynamicObject bill = Store.loadOne("hom_onbrdinfo", billId);
        // Sync status 1 is set after the dialog opened, so the check must happen on confirm.
        bill.set("synchstatus", "1");
        Store.save(bill);

        dialog.click("btn_confirm");

        assertEquals(List.of("error: 单据RZ001的人员信息正在同步至人事档案，请稍后重试。"), dialog.getNotifications());
        assertNothingChanged();
    }

    @Test
    public void withoutThePermissionNothingChanges() {
        // Withdraws one permission from user 1 on hom_personhasonbrd, using the permission id as
        // given.
        PermissionServiceHelper.withdraw(1L, "hom_personhasonbrd", "03LX7W=NY=F2");

        dialog.click("btn_confirm");

        assertEquals(List.of("tip: 无此操作的权限，请联系管理员。"), dialog.getNotifications());
        assertNothingChanged();
    }

    @Test
    public void aBillLockedElsewhereShowsTheTipAndStaysLockedOnlyThere() {
        // Another user takes the lock that the dialog would need, then the test switches back to
        // user 1.
        Driver.setUser(9L, "他人");
        DataMutex.create().require("hom_onbrdinfo", String.valueOf(billId), "hom_repealonbrdconfirm");
        Driver.setUser(1L, "admin");

        dialog.click("btn_confirm");

        assertEquals(List.of("tip: 张三的信息正在被编辑，不能入职撤回，请稍后重试。"), dialog.getNotifications());
        assertNothingChanged();
        // The lock is still held afterwards, so a failed confirm must not release a lock it never
        // acquired.
        assertTrue(DataMutex.create().isLocked("hom_onbrdinfo", String.valueOf(billId), "hom_repealonbrdconfirm"));
    }
}
