/*
 * Checks the re-entry confirmation dialog, which receives the matched people as a JSON array under
 * data and shows them one at a time. Prev and next move through the array and are disabled at its
 * ends. OK opens a new handling page in ADDNEW for the person currently shown, with the re-entry
 * view type set on its child forms.
 */
package kd.hr.hom.formplugin.web.personmange;

import static kd.hr.hom.formplugin.web.personmange.OnbrdBodyHandleInfoPluginTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.bill.OperationStatus;
import kd.bos.standin.Driver;
import kd.bos.standin.FormView;

public class ReentryPersonnelConfirmEditTest {

    private FormView dialog;

    @Before
    public void setUp() {
        Driver.reset();
        // The two matches share a name but have different numbers. Only the first has a nested
        // contact map, so its phone should fill the dialog.
        String data = JSON.toJSONString(List.of(
                Map.of("personindexid", 11L, "name", "张三", "number", "E001", "hrpi_percontact", Map.of("phone", "13800000001")),
                Map.of("personindexid", 22L, "name", "张三", "number", "E002")));
        dialog = Driver.openForm("hom_reentrypersonconfirm", Map.of("data", data));
    }

    private String shownNumber() {
        // oemployeeno holds the shown person's number, which tells the tests which match is
        // current.
        return dialog.getModel().getDataEntity().getString("oemployeeno");
    }

    @Test
    public void prevAndNextPageBetweenTheMatchedPeople() {
        assertEquals("E001", shownNumber());
        assertEquals("13800000001", dialog.getModel().getDataEntity().getString("phone"));
        // On the first match, prev is disabled and btntrue is hidden.
        assertFalse(dialog.isEnabled("btnprev"));
        assertFalse(dialog.isVisible("btntrue"));

        dialog.click("btnnext");
        assertEquals("E002", shownNumber());
        // At the last of the two matches, next becomes disabled and prev becomes enabled.
        assertFalse(dialog.isEnabled("btnnext"));
        assertTrue(dialog.isEnabled("btnprev"));

        dialog.click("btnprev");
        assertEquals("E001", shownNumber());
    }

    @Test
    public void confirmOpensANewReentryBillWithTheChosenPerson() {
        // Moves to the second match, so the new bill must carry personindexid 22 rather than 11.
        dialog.click("btnnext");

        dialog.click("btnok");

        FormView page = shown(dialog, "hom_persononbrdhandlebody");
        assertEquals(OperationStatus.ADDNEW, page.getFormShowParameter().getStatus());
        assertEquals(22L, (long) page.getFormShowParameter().getCustomParam("personindexid"));
        assertEquals("再入职", shown(page, "hom_onbrddetailhead").getControlValue("viewtypename"));
        // The bill's viewtype is stored as 1, while the header shows the re-entry label.
        assertEquals("1", shown(page, "hom_onbrdinfo").getModel().getDataEntity().getString("viewtype"));
    }
}
