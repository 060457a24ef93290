/*
 * Tests the collaboration detail page opened on one activity body row. The page embeds the task
 * form for that same row and opens in view status. Its transfer operation opens a dialog and holds
 * an operation lock on the row while the dialog is open. Confirming the dialog replaces the
 * handler and writes an assignment record. Closing the dialog leaves the handler unchanged. In
 * both paths the lock is released afterwards.
 */
package kd.hr.hom.formplugin.web.activity;

import static kd.hr.hom.formplugin.web.activity.ActivityFixtures.activity;
import static kd.hr.hom.formplugin.web.activity.ActivityFixtures.bill;
import static kd.hr.hom.formplugin.web.activity.ActivityFixtures.body;
import static kd.hr.hom.formplugin.web.activity.ActivityFixtures.handlerIds;
import static kd.hr.hom.formplugin.web.activity.ActivityFixtures.ins;
import static kd.hr.hom.formplugin.web.activity.ActivityFixtures.locked;
import static kd.hr.hom.formplugin.web.activity.ActivityFixtures.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.Driver;
import kd.bos.standin.FormView;
import kd.bos.standin.Store;

public class ActivityManagePluginTest {

    /**
     * Body row shared by both tests, rebuilt in setUp so that each test starts with user 1 as the
     * only handler.
     */
    private DynamicObject row;

    @Before
    public void setUp() {
        // Driver.reset must come first so that users, rows and locks from an earlier test do not
        // leak into this one.
        Driver.reset();
        user(1L, "管理员", "001");
        user(5L, "李四", "005");
        // The instance has status "2" and lists only user 1, so the transfer to user 5 shows up as
        // [1] changing to [5]; the last argument to body is null here.
        row = body(bill("张三", "2"), activity("入职材料准备"), ins("2", 1L), null);
    }

    @Test
    public void thePageEmbedsTheTaskAndTransfersItThroughTheDialogReleasingTheLock() {
        FormView page = Driver.openBill("hom_collaborationdetail", row.getPkValue(), null);

        FormView task = page.getEmbeddedForm("taskplane");
        assertEquals("hom_activeinfotask", task.getFormShowParameter().getFormId());
        assertEquals(row.getPkValue(), ((BillShowParameter) task.getFormShowParameter()).getPkId());
        assertEquals(OperationStatus.VIEW, page.getFormShowParameter().getStatus());
        assertTrue(page.isVisible("bar_saveandnew"));

        page.invokeOperation("donothing_tran");
        // The transfer dialog is the form shown most recently, so it is taken from the end of the
        // shown-forms list.
        FormView dialog = page.getShownForms().get(page.getShownForms().size() - 1);
        assertEquals("hom_activitytransfer", dialog.getFormShowParameter().getFormId());
        // The lock is checked while the dialog is still open, so the release asserted after btnok
        // is a real change and not a lock that was never taken.
        assertTrue(locked("hom_collaborationdetail", row, "donothing_tran"));
        dialog.getModel().setValue("person", new Object[]{5L});
        dialog.getModel().setValue("remark", "请协助");
        dialog.click("btnok");

        assertEquals(List.of(5L), handlerIds(row));
        assertFalse(locked("hom_collaborationdetail", row, "donothing_tran"));
        // The stored body's modifier stays user 1 and does not become the new handler 5.
        assertEquals(1L, Store.loadOne("hom_activeinfobody", row.getPkValue()).getLong("modifier"));
        // The remark typed into the dialog ends up as the auditmessage of the first
        // hrcs_actassignrec record.
        assertEquals("请协助", Store.load("hrcs_actassignrec", null, null, -1).get(0).getString("auditmessage"));
    }

    @Test
    public void closingTheDialogWithoutDeterminingKeepsTheHandlerAndReleasesTheLock() {
        FormView page = Driver.openBill("hom_collaborationdetail", row.getPkValue(), null);

        page.invokeOperation("donothing_tran");
        FormView dialog = page.getShownForms().get(page.getShownForms().size() - 1);
        dialog.getModel().setValue("person", new Object[]{5L});
        dialog.close();

        // Without btnok the person picked in the dialog is discarded, so the handler list is still
        // [1].
        assertEquals(List.of(1L), handlerIds(row));
        assertFalse(locked("hom_collaborationdetail", row, "donothing_tran"));
    }
}
