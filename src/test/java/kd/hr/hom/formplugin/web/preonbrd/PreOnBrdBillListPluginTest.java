/*
 * Tests the pre-onboarding bill list: per-row employee counts, the bill-number link and the
 * confirmation before unsubmit. bill saves a bill header. entry appends an entry row and
 * optionally links it to a saved onboarding record with an enroll status, then saves the bill
 * again.
 */
package kd.hr.hom.formplugin.web.preonbrd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.MessageBoxResult;
import kd.bos.standin.Driver;
import kd.bos.standin.FormView;
import kd.bos.standin.ListView;
import kd.bos.standin.Store;

public class PreOnBrdBillListPluginTest {

    private ListView list;

    @Before
    public void setUp() {
        Driver.reset();
        list = Driver.openList("hom_preonbrdbilllist");
    }

    static DynamicObject bill(String billNo, String billStatus) {
        DynamicObject bill = Store.newObject("hom_preonbrdbasebill");
        bill.set("billno", billNo);
        bill.set("billstatus", billStatus);
        Store.save(bill);
        return bill;
    }

    private static void entry(DynamicObject bill, String enrollStatus) {
        // The entry row is added to the bill's collection. It persists only because the whole bill
        // is saved again below.
        DynamicObject entry = bill.getDynamicObjectCollection("entryentity").addNew();
        // A null status leaves the entry with no linked onboarding record.
        if (enrollStatus != null) {
            DynamicObject onbrd = Store.newObject("hom_onbrdinfo");
            onbrd.set("enrollstatus", enrollStatus);
            Store.save(onbrd);
            entry.set("onbrd", onbrd);
        }
        Store.save(bill);
    }

    @Test
    public void eachRowCountsItsEmployeesAndThoseOnboarded() {
        DynamicObject withEntries = bill("PRE001", "C");
        bill("PRE002", "A");
        entry(withEntries, "3");
        entry(withEntries, "2");
        entry(withEntries, null);

        List<DynamicObject> rows = list.getRows();

        // The three entries have statuses "3", "2" and none. All three count as employees, but
        // only one counts as onboarded.
        assertEquals(3, rows.get(0).getInt("employees"));
        assertEquals(1, rows.get(0).getInt("hademployees"));
        // A bill with no entries reports zero for both counts.
        assertEquals(0, rows.get(1).getInt("employees"));
        assertEquals(0, rows.get(1).getInt("hademployees"));
    }

    @Test
    public void theBillNoLinkOpensTheBillWithItsCaption() {
        DynamicObject bill = bill("PRE001", "A");

        list.clickHyperLink("billno", bill.getPkValue());

        FormView opened = list.getShownForms().get(0);
        BillShowParameter parameter = (BillShowParameter) opened.getFormShowParameter();
        assertEquals("hom_preonbrdbasebill", parameter.getFormId());
        assertEquals(bill.getPkValue(), parameter.getPkId());
        // The caption joins a fixed prefix, a hyphen and the bill number. The bill opens in VIEW.
        assertEquals("预入职申请-PRE001", parameter.getCaption());
        assertEquals(OperationStatus.VIEW, parameter.getStatus());
    }

    @Test
    public void unsubmitRunsOnlyAfterTheUserAnswersYes() {
        DynamicObject bill = bill("PRE001", "B");
        list.select(bill.getPkValue());

        list.invokeOperation("unsubmit");
        assertEquals(1, list.getConfirmMessages().size());
        list.answerConfirm(MessageBoxResult.Cancel);
        // Cancelling leaves the status at "B".
        assertEquals("B", Store.loadOne("hom_preonbrdbasebill", bill.getPkValue()).getString("billstatus"));

        list.invokeOperation("unsubmit");
        list.answerConfirm(MessageBoxResult.Yes);

        // Answering clears the pending confirmation, and after Yes the status goes back to "A".
        assertTrue(list.getConfirmMessages().isEmpty());
        assertEquals("A", Store.loadOne("hom_preonbrdbasebill", bill.getPkValue()).getString("billstatus"));
    }
}
