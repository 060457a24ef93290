/*
 * Checks the repealconfirm action on the onboarded list, before the withdraw dialog opens. It
 * requires exactly one selected bill in status 3. Two bills, or a bill that is not onboarded, give
 * an error and no dialog. A synced bill first asks for confirmation and opens the dialog only on
 * Yes. The static bill helper is also used by the dialog test.
 */
package kd.hr.hom.formplugin.web.personmange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.MessageBoxResult;
import kd.bos.standin.Driver;
import kd.bos.standin.FormView;
import kd.bos.standin.ListView;
import kd.bos.standin.Store;

public class RepealOnbrdConfirmPluginTest {

    private ListView list;

    @Before
    public void setUp() {
        Driver.reset();
        list = Driver.openList("hom_personhasonbrd");
    }

    /** A bill with its number, onboarding status and sync status. */
    static Object bill(String billNo, String enrollStatus, String synchStatus) {
        DynamicObject bill = Store.newObject("hom_onbrdinfo");
        bill.set("billno", billNo);
        bill.set("name", "张三");
        bill.set("enrollstatus", enrollStatus);
        bill.set("synchstatus", synchStatus);
        return Store.save(bill)[0];
    }

    @Test
    public void oneOnboardedBillOpensTheWithdrawDialog() {
        Object id = bill("RZ001", "3", "0");
        list.select(id);

        list.invokeOperation("repealconfirm");

        FormView dialog = list.getShownForms().get(0);
        assertEquals("hom_repealonbrdconfirm", dialog.getFormShowParameter().getFormId());
        // The dialog receives the bill id under the custom parameter id.
        assertEquals(id, dialog.getFormShowParameter().getCustomParam("id"));
    }

    @Test
    public void twoBillsAreRefusedWithAnError() {
        // Each bill is valid on its own, so only the count of two triggers the refusal.
        list.select(bill("RZ001", "3", "0"), bill("RZ002", "3", "0"));

        list.invokeOperation("repealconfirm");

        assertEquals(List.of("error: 为防止误操作，撤回不支持批量操作"), list.getNotifications());
        assertTrue(list.getShownForms().isEmpty());
    }

    @Test
    public void aBillThatIsNotOnboardedShowsTheErrorAndNoDialog() {
        // Status 2 rather than 3; the message names the bill by its number.
        list.select(bill("RZ001", "2", "0"));

        list.invokeOperation("repealconfirm");

        assertEquals(List.of("error: 单据RZ001不是已入职状态，不能撤回。"), list.getNotifications());
        assertTrue(list.getShownForms().isEmpty());
    }

    @Test
    public void aSyncedBillAsksFirstAndOpensTheDialogOnYes() {
        // Sync status 2 triggers the question, whereas 0 in the tests above does not.
        list.select(bill("RZ001", "3", "2"));

        list.invokeOperation("repealconfirm");
        assertEquals(List.of("单据RZ001的人员信息已同步至人事档案，撤回将回滚人事档案数据，是否继续？"), list.getConfirmMessages());
        // No dialog is shown until the question is answered.
        assertTrue(list.getShownForms().isEmpty());

        list.answerConfirm(MessageBoxResult.Yes);
        assertEquals("hom_repealonbrdconfirm", list.getShownForms().get(0).getFormShowParameter().getFormId());
    }
}
