/*
 * Checks the right-hand approval panel of the pre-onboarding bill: when it is visible and which
 * approval records it lists. bill stores a bill with the workflow flag set and returns its key.
 * approvalRecord stores a wf_approvalrecord whose businesskey is that key as a string.
 * recordsShown reads the opinions from the approvalrecordap control.
 */
package kd.hr.hom.formplugin.web.preonbrd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.Driver;
import kd.bos.standin.FormView;
import kd.bos.standin.Store;
import kd.bos.workflow.component.ApprovalRecord;

public class SideWorkflowPluginTest {

    @Before
    public void setUp() {
        Driver.reset();
    }

    private static Object bill(String billStatus) {
        DynamicObject bill = Store.newObject("hom_preonbrdbasebill");
        bill.set("billstatus", billStatus);
        bill.set("isexistsworkflow", true);
        return Store.save(bill)[0];
    }

    private static void approvalRecord(Object billId, String opinion) {
        DynamicObject record = Store.newObject("wf_approvalrecord");
        // The panel matches records by this string form of the bill id, so a record of another
        // bill stays out of the list.
        record.set("businesskey", String.valueOf(billId));
        record.set("opinion", opinion);
        record.set("createtime", new Date());
        Store.save(record);
    }

    private static List<String> recordsShown(FormView view) {
        return ((ApprovalRecord) view.getControl("approvalrecordap")).getRecords().stream()
                .map(r -> r.getString("opinion")).collect(Collectors.toList());
    }

    @Test
    public void thePanelIsHiddenForANewOrDraftBill() {
        BillShowParameter newBill = new BillShowParameter();
        newBill.setFormId("hom_preonbrdbasebill");
        // A new bill, with no pk and no form status set, keeps the panel hidden, as does a stored
        // bill in status A.
        assertFalse(Driver.open(newBill, null).isVisible("rightmainpanel"));

        assertFalse(Driver.openBill("hom_preonbrdbasebill", bill("A"), null).isVisible("rightmainpanel"));
    }

    @Test
    public void aSubmittedBillShowsThePanelWithItsApprovalRecords() {
        Object billId = bill("B");
        approvalRecord(billId, "提交");
        // This record belongs to a second bill in status B and must not appear in the first bill's
        // panel.
        approvalRecord(bill("B"), "别的单据");

        FormView view = Driver.openBill("hom_preonbrdbasebill", billId, null);

        assertTrue(view.isVisible("rightmainpanel"));
        assertEquals(List.of("提交"), recordsShown(view));
    }

    @Test
    public void refreshPointsTheRecordsAtTheBillAndSubmitAtKeyZero() {
        Object billId = bill("A");
        FormView view = Driver.openBill("hom_preonbrdbasebill", billId, null);
        ApprovalRecord records = view.getControl("approvalrecordap");

        // After submit, the records control points at business key "0". Only refresh points it
        // back at the bill's id and shows the panel, even though the bill was in status A when
        // opened.
        view.invokeOperation("submit");
        assertEquals("0", records.getBusinessKey());

        view.invokeOperation("refresh");
        assertEquals(String.valueOf(billId), records.getBusinessKey());
        assertTrue(view.isVisible("rightmainpanel"));
    }
}
