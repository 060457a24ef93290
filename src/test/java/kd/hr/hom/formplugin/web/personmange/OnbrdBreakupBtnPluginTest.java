/*
 * Covers breakup started from a hom_onbrdinfo bill form that was shown from the
 * hom_personwaitonbrd list, so the result can be checked on both the bill form and its parent
 * list. setUp saves a bill at "2" with OnbrdBreakupPluginTest.bill. It opens the bill through a
 * BillShowParameter that carries the key both as pkId and as the onbrdid custom parameter.
 */
package kd.hr.hom.formplugin.web.personmange;

import static kd.hr.hom.formplugin.web.personmange.OnbrdBreakupPluginTest.bill;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.mutex.DataMutex;
import kd.bos.standin.Driver;
import kd.bos.standin.FormView;
import kd.bos.standin.ListView;
import kd.bos.standin.Store;

public class OnbrdBreakupBtnPluginTest {

    private ListView list;
    private FormView billForm;
    private Object billId;

    @Before
    public void setUp() {
        Driver.reset();
        billId = bill("张三", "2");
        list = Driver.openList("hom_personwaitonbrd");
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId("hom_onbrdinfo");
        parameter.setPkId(billId);
        parameter.setCustomParam("onbrdid", billId);
        list.showForm(parameter);
        // The bill form is the only form the list has shown so far, so it is at index 0.
        billForm = list.getShownForms().get(0);
    }

    @Test
    public void breakupOnTheBillTerminatesItThenTheParentRefreshesAndTheFormCloses() {
        billForm.invokeOperation("breakup");

        FormView dialog = billForm.getShownForms().get(0);
        assertEquals(List.of(billId), dialog.getFormShowParameter().getCustomParam("breakup_onbrd_person_ids"));
        dialog.click("btn_confirm");

        // Confirming sets the bill to "4". The success notification then lands on the parent list,
        // the list refreshes once, and the bill form closes.
        assertEquals("4", Store.loadOne("hom_onbrdinfo", billId).getString("enrollstatus"));
        assertEquals("success: 终止入职成功", list.getNotifications().get(0));
        assertEquals(1, list.getRefreshCount());
        assertTrue(billForm.isClosed());
    }

    @Test
    public void breakupWhileAnotherOperationHoldsTheBillOpensNothing() {
        // The lock is taken as another user, and admin is restored before invoking, so admin's
        // breakup finds the bill held by someone else. The bill form then stores is_lock as
        // "false" in its page cache and shows no dialog.
        Driver.setUser(9L, "他人");
        DataMutex.create().require("hom_onbrdinfo", String.valueOf(billId), "breakup");
        Driver.setUser(1L, "admin");

        billForm.invokeOperation("breakup");

        assertEquals("false", billForm.getPageCache().get("is_lock"));
        assertTrue(billForm.getShownForms().isEmpty());
    }
}
