/*
 * Checks which toolbar buttons the pre-onboarding bill form shows for each bill status, form
 * status and workflow flag. Every case goes through buttonsShown. It stores a bill when a status
 * is given, opens the form through Driver and keeps the entries of BUTTONS that are visible.
 * Because of that, each expected list follows the order of BUTTONS. setUp resets Driver so that
 * bills stored in one test never reach another.
 */
package kd.hr.hom.formplugin.web.preonbrd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.Driver;
import kd.bos.standin.FormView;
import kd.bos.standin.Store;

public class PreOnBrdButtonEditTest {

    /**
     * The order here fixes the order of every returned list. A button missing from this list is
     * never checked.
     */
    private static final List<String> BUTTONS = Arrays.asList("bar_modify", "bar_save", "bar_submit", "bar_unsubmit", "bar_viewflowchart", "bar_close");

    @Before
    public void setUp() {
        // Clears the stored bills and opened views before each test, so each case sees only the
        // bill it stores itself.
        Driver.reset();
    }

    /** Opens a stored bill of that status (or a new bill when status is null) and lists the buttons shown. */
    static List<String> buttonsShown(String billStatus, OperationStatus formStatus, boolean workflow) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId("hom_preonbrdbasebill");
        parameter.setStatus(formStatus);
        // With a null status no pk is set, so the form opens an unsaved bill, as in the ADDNEW
        // case below.
        if (billStatus != null) {
            DynamicObject bill = Store.newObject("hom_preonbrdbasebill");
            bill.set("billstatus", billStatus);
            bill.set("isexistsworkflow", workflow);
            // save returns the keys of what it stored. Element 0 is this bill's key, and setting
            // it makes the form load the stored bill.
            parameter.setPkId(Store.save(bill)[0]);
        }
        FormView view = Driver.open(parameter, null);
        // Filtering the fixed list, instead of collecting the visible controls, keeps the order
        // stable and ignores controls outside the list.
        return BUTTONS.stream().filter(view::isVisible).collect(Collectors.toList());
    }

    @Test
    public void eachBillStatusShowsItsButtons() {
        assertEquals(Arrays.asList("bar_save", "bar_close"), buttonsShown(null, OperationStatus.ADDNEW, false));
        assertEquals(Arrays.asList("bar_modify", "bar_submit", "bar_close"), buttonsShown("A", OperationStatus.VIEW, true));
        assertEquals(Arrays.asList("bar_save", "bar_submit", "bar_close"), buttonsShown("A", OperationStatus.EDIT, true));
        assertEquals(Arrays.asList("bar_unsubmit", "bar_viewflowchart", "bar_close"), buttonsShown("B", OperationStatus.VIEW, true));
        assertEquals(Arrays.asList("bar_viewflowchart", "bar_close"), buttonsShown("C", OperationStatus.VIEW, true));
        assertEquals(Arrays.asList("bar_unsubmit", "bar_viewflowchart", "bar_close"), buttonsShown("D", OperationStatus.VIEW, true));
        assertEquals(Arrays.asList("bar_viewflowchart", "bar_close"), buttonsShown("E", OperationStatus.VIEW, true));
        assertEquals(Arrays.asList("bar_viewflowchart", "bar_close"), buttonsShown("F", OperationStatus.VIEW, true));
        // Status G in VIEW shows modify and submit like status A, and adds the flowchart button.
        assertEquals(Arrays.asList("bar_modify", "bar_submit", "bar_viewflowchart", "bar_close"), buttonsShown("G", OperationStatus.VIEW, true));
        assertEquals(Arrays.asList("bar_save", "bar_submit", "bar_close"), buttonsShown("G", OperationStatus.EDIT, true));
    }

    @Test
    public void theFlowchartIsHiddenForSubmittedAuditedAndAbandonedBillsWithNoWorkflow() {
        // With the workflow flag false, B, C and F lose bar_viewflowchart, but D keeps it, so the
        // flag alone does not decide that button.
        assertEquals(Arrays.asList("bar_unsubmit", "bar_close"), buttonsShown("B", OperationStatus.VIEW, false));
        assertEquals(Arrays.asList("bar_close"), buttonsShown("C", OperationStatus.VIEW, false));
        assertEquals(Arrays.asList("bar_close"), buttonsShown("F", OperationStatus.VIEW, false));
        assertEquals(Arrays.asList("bar_unsubmit", "bar_viewflowchart", "bar_close"), buttonsShown("D", OperationStatus.VIEW, false));
    }

    @Test
    public void aBillToResubmitInEditHidesTheStatusLabelTheHeaderShows() {
        DynamicObject bill = Store.newObject("hom_preonbrdbasebill");
        bill.set("billstatus", "G");
        // Opens with no explicit form status. For status G the test only requires lblbillstatus to
        // be hidden.
        FormView view = Driver.openBill("hom_preonbrdbasebill", Store.save(bill)[0], null);

        assertFalse(view.isVisible("lblbillstatus"));
    }
}
