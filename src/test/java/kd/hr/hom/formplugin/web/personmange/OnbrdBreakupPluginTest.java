/*
 * Tests the breakup button on the hom_personwaitonbrd list: which dialog it opens and with what
 * parameters, the error when nothing is selected, and when the list refreshes after the dialog
 * closes. bill is static and package-visible, and the other two breakup test classes import it.
 */
package kd.hr.hom.formplugin.web.personmange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.Driver;
import kd.bos.standin.FormView;
import kd.bos.standin.ListView;
import kd.bos.standin.Store;

public class OnbrdBreakupPluginTest {

    private ListView list;

    @Before
    public void setUp() {
        Driver.reset();
        list = Driver.openList("hom_personwaitonbrd");
    }

    /**
     * Sets only name and enrollstatus, and returns the first key from Store.save.
     */
    static Object bill(String name, String enrollStatus) {
        DynamicObject bill = Store.newObject("hom_onbrdinfo");
        bill.set("name", name);
        bill.set("enrollstatus", enrollStatus);
        return Store.save(bill)[0];
    }

    @Test
    public void breakupOpensTheDialogForTheSelectedBills() {
        Object first = bill("张三", "2");
        Object second = bill("李四", "2");
        list.select(first, second);

        list.invokeOperation("breakup");

        FormView dialog = list.getShownForms().get(0);
        assertEquals("hom_onbrdbreakup", dialog.getFormShowParameter().getFormId());
        // The selected keys reach the dialog as a list in selection order, and label_tips includes
        // the count of people.
        assertEquals(Arrays.asList(first, second), dialog.getFormShowParameter().getCustomParam("breakup_onbrd_person_ids"));
        assertTrue(String.valueOf(dialog.getControlValue("label_tips")).contains("（2人）"));
    }

    @Test
    public void breakupWithNothingSelectedShowsAnErrorAndNoDialog() {
        list.invokeOperation("breakup");

        assertEquals("error: 请选择需要终止入职的人员。", list.getNotifications().get(0));
        assertTrue(list.getShownForms().isEmpty());
    }

    @Test
    public void theListRefreshesOnlyWhenTheDialogReturnsData() {
        list.select(bill("张三", "2"));
        list.invokeOperation("breakup");
        // Closing the first dialog without return data leaves the refresh count at 0. The second
        // dialog sits at index 1 because shown forms accumulate.
        list.getShownForms().get(0).close();
        assertEquals(0, list.getRefreshCount());

        list.invokeOperation("breakup");
        FormView dialog = list.getShownForms().get(1);
        // Returning breakup_opkey before the close is what produces the single refresh.
        dialog.returnDataToParent(Map.of("breakup_opkey", "btn_confirm"));
        dialog.close();
        assertEquals(1, list.getRefreshCount());
    }
}
