/*
 * Checks the start-onboarding-flow action on the wait-to-start list. Selecting bills and invoking
 * startupflow opens a confirmation page that states the count and lists the names. Pressing OK
 * moves each still-waiting bill from status 1 to 2 and starts one workflow instance per bill,
 * keyed by the bill id. It then closes the page and refreshes the list once. Bills whose status
 * changed after the page opened are skipped, and an empty selection stops with an error.
 */
package kd.hr.hom.formplugin.web.personmange;

import static kd.hr.hom.formplugin.web.personmange.OnbrdBreakupPluginTest.bill;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.Driver;
import kd.bos.standin.FormView;
import kd.bos.standin.ListView;
import kd.bos.standin.Store;

public class OnbrdStartupPluginTest {

    private ListView list;

    @Before
    public void setUp() {
        Driver.reset();
        list = Driver.openList("hom_personwaitstart");
    }

    /**
     * Reads the stored bill's enrollstatus each time it is called, so it reflects what the action
     * saved.
     */
    private static String status(Object id) {
        return Store.loadOne("hom_onbrdinfo", id).getString("enrollstatus");
    }

    /**
     * Collects the businesskey of every workflow instance in load order; the tests expect each key
     * to be a bill id as a string.
     */
    private static List<String> startedFlows() {
        return Store.load("wf_processinstance", null, null, -1).stream().map(p -> p.getString("businesskey")).toList();
    }

    /**
     * Selects the given bills, runs startupflow and returns the first shown form, which is the
     * confirmation page.
     */
    private FormView startup(Object... ids) {
        list.select(ids);
        list.invokeOperation("startupflow");
        return list.getShownForms().get(0);
    }

    @Test
    public void confirmingTheStartPageStartsTheFlowOfEveryBillAndRefreshes() {
        Object first = bill("张三", "1");
        Object second = bill("李四", "1");
        FormView page = startup(first, second);
        assertEquals("hom_onbrdstartupconfirm", page.getFormShowParameter().getFormId());
        assertEquals("确定为以下2人发起入职流程吗？张三、李四", page.getControlValue("lbl_tips"));

        page.click("btn_ok");

        assertEquals("2", status(first));
        assertEquals("2", status(second));
        assertEquals(List.of(String.valueOf(first), String.valueOf(second)), startedFlows());
        assertTrue(page.isClosed());
        // One refresh for the whole batch, not one per bill.
        assertEquals(1, list.getRefreshCount());
    }

    @Test
    public void startupWithNothingSelectedShowsAnErrorAndNoPage() {
        list.invokeOperation("startupflow");

        assertEquals("error: 请选择需要启动入职流程的人员。", list.getNotifications().get(0));
        assertTrue(list.getShownForms().isEmpty());
    }

    @Test
    public void aBillNoLongerWaitingToStartIsLeftAsItIs() {
        Object first = bill("张三", "1");
        Object second = bill("李四", "1");
        FormView page = startup(first, second);
        // The status is changed in the store after the confirmation page was built, so the check
        // on OK has to read current data.
        DynamicObject broken = Store.loadOne("hom_onbrdinfo", second);
        broken.set("enrollstatus", "4");
        Store.save(broken);

        page.click("btn_ok");

        assertEquals("2", status(first));
        assertEquals("4", status(second));
        // Only the first bill gets a flow, and the second keeps status 4.
        assertEquals(List.of(String.valueOf(first)), startedFlows());
    }
}
