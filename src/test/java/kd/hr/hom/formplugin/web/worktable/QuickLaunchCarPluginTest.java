/*
 * Drives form hom_wbquicklaunch through the driver and checks that its gonewadd operation shows
 * form hom_persononbrdhandlebody in ADDNEW status, with custom parameter onbrdid set to "0".
 */
package kd.hr.hom.formplugin.web.worktable;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.standin.Driver;
import kd.bos.standin.FormView;

public class QuickLaunchCarPluginTest {

    @Before
    public void setUp() {
        Driver.reset();
    }

    @Test
    public void goNewAddOpensANewBillPage() {
        FormView card = Driver.openForm("hom_wbquicklaunch", null);

        card.invokeOperation("gonewadd");

        FormView page = card.getShownForms().get(0);
        assertEquals("hom_persononbrdhandlebody", page.getFormShowParameter().getFormId());
        assertEquals(OperationStatus.ADDNEW, page.getFormShowParameter().getStatus());
        // assertEquals compares with equals, so the parameter must be the string "0"; a numeric
        // zero would not match.
        assertEquals("0", page.getFormShowParameter().getCustomParam("onbrdid"));
    }
}
