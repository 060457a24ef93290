/*
 * Checks the unsubmit action on the wait-to-onboard list. When all selected bills are in status 2,
 * they go from bill status B back to A, with a success notice and one refresh. If any selected
 * bill has another status, the whole selection is refused with a tip, nothing is saved and the
 * list is not refreshed.
 */
package kd.hr.hom.formplugin.web.personmange;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.Driver;
import kd.bos.standin.ListView;
import kd.bos.standin.Store;

public class UnSubmitPluginTest {

    private ListView list;

    @Before
    public void setUp() {
        Driver.reset();
        list = Driver.openList("hom_personwaitonbrd");
    }

    /** A submitted bill in an onboarding status. */
    private static Object bill(String name, String enrollStatus) {
        DynamicObject bill = Store.newObject("hom_onbrdinfo");
        bill.set("name", name);
        bill.set("enrollstatus", enrollStatus);
        bill.set("billstatus", "B");
        return Store.save(bill)[0];
    }

    private static String billStatus(Object id) {
        return Store.loadOne("hom_onbrdinfo", id).getString("billstatus");
    }

    @Test
    public void billsWaitingToOnboardAreUnsubmittedAndTheListRefreshes() {
        Object first = bill("张三", "2");
        Object second = bill("李四", "2");
        list.select(first, second);

        list.invokeOperation("unsubmit");

        assertEquals("A", billStatus(first));
        assertEquals("A", billStatus(second));
        assertEquals("success: 撤销成功", list.getNotifications().get(0));
        assertEquals(1, list.getRefreshCount());
    }

    @Test
    public void aSelectionHoldingABillInAnotherStatusIsRefused() {
        Object waiting = bill("张三", "2");
        // A single status 3 bill in the selection also blocks the waiting bill.
        Object onboarded = bill("李四", "3");
        list.select(waiting, onboarded);

        list.invokeOperation("unsubmit");

        assertEquals(List.of("tip: 单据状态不在入职流程中，请刷新页面重试。"), list.getNotifications());
        // A refusal causes no refresh.
        assertEquals(0, list.getRefreshCount());
        assertEquals("B", billStatus(waiting));
        assertEquals("B", billStatus(onboarded));
    }
}
