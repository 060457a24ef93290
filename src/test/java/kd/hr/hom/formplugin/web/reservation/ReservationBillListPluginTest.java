/*
 * Checks the reservation management page: which embedded list each tab shows, and when the
 * waitconfirm tab is visible. bill stores an onboarding record with a reservation status, an
 * enroll status and an activity instance whose handlers carry user ids. The body test reuses it.
 * shownNames reads the form the page showed last, so after each tab switch it sees the list that
 * switch opened.
 */
package kd.hr.hom.formplugin.web.reservation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.container.Tab;
import kd.bos.standin.Driver;
import kd.bos.standin.FormView;
import kd.bos.standin.ListView;
import kd.bos.standin.Store;

public class ReservationBillListPluginTest {

    @Before
    public void setUp() {
        Driver.reset();
    }

    /** An onboarding bill; with handler ids, its reservation activity lists them as handlers. */
    static Object bill(String name, String preStatus, String enrollStatus, long... handlers) {
        DynamicObject bill = Store.newObject("hom_onbrdinfo");
        bill.set("name", name);
        bill.set("preenrollstatus", preStatus);
        bill.set("enrollstatus", enrollStatus);
        // Handlers are added as entries whose fbasedataid holds a user id. With no ids the
        // instance has no handlers.
        DynamicObject ins = Store.newObject("hrcs_activityins");
        for (long handler : handlers) {
            ins.getDynamicObjectCollection("handlers").addNew().set("fbasedataid", handler);
        }
        bill.set("preins", ins);
        return Store.save(bill)[0];
    }

    /**
     * Stores one key/value row of hom_appparam. The confirm-tab test uses it to turn on
     * "reservationconfirm".
     */
    static void appParam(String key, Object value) {
        DynamicObject param = Store.newObject("hom_appparam");
        param.set("key", key);
        param.set("value", value);
        Store.save(param);
    }

    private static List<String> shownNames(FormView page) {
        // Each tab switch shows a new list, so the last shown form is the current one. Names are
        // sorted so the query order does not matter.
        ListView list = (ListView) page.getShownForms().get(page.getShownForms().size() - 1);
        return list.getRows().stream().map(row -> row.getString("name")).sorted().toList();
    }

    @Test
    public void eachTabShowsItsListByStatus() {
        // Each bill's pair of reservation and enroll status puts it in one tab: "1"/"2" in the
        // opening list, "2"/"2" in hasreservation, "2"/"4" in breakup and "3"/"2" in waitconfirm.
        // "1"/"3" appears only under all.
        bill("甲", "1", "2");
        bill("乙", "1", "3");
        bill("丙", "2", "2");
        bill("丁", "2", "4");
        bill("戊", "3", "2");

        ListView page = Driver.openList("hom_reservationmanage");

        ListView opened = (ListView) page.getShownForms().get(0);
        assertEquals("hom_waitreservation", opened.getBillFormId());
        assertEquals("waitreservationlist", opened.getFormShowParameter().getOpenStyle().getTargetKey());
        assertEquals(List.of("甲"), shownNames(page));
        Tab tab = page.getControl("tabap");
        tab.activeTab("hasreservation");
        assertEquals(List.of("丙"), shownNames(page));
        tab.activeTab("breakup");
        assertEquals(List.of("丁"), shownNames(page));
        tab.activeTab("waitconfirm");
        assertEquals(List.of("戊"), shownNames(page));
        tab.activeTab("all");
        // All five bills are listed, in natural String order, because shownNames sorts them.
        assertEquals(List.of("丁", "丙", "乙", "戊", "甲"), shownNames(page));
    }

    @Test
    public void theHrConfirmTabShowsOnlyWithTheParameterOnOrPendingItemsOfTheUser() {
        // The waitconfirm tab stays hidden for the starting user. It shows for user 2, a handler
        // of a bill in status "3", and for user 1 once the parameter is on.
        bill("甲", "3", "2", 2L);
        assertFalse(Driver.openList("hom_reservationmanage").isVisible("waitconfirm"));

        Driver.setUser(2L, "hr");
        assertTrue(Driver.openList("hom_reservationmanage").isVisible("waitconfirm"));

        Driver.setUser(1L, "admin");
        appParam("reservationconfirm", Boolean.TRUE);
        assertTrue(Driver.openList("hom_reservationmanage").isVisible("waitconfirm"));
    }
}
