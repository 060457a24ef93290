/*
 * Tests the mobile onboarding handle page opened over a saved hom_onbrdinfo bill. The first test
 * checks that the position type picks which one of the three position fields is shown, and that
 * the leader and responsible saved for the bill's admin org fill the page. The second test checks
 * that the expanded or collapsed state of the "more" panel is kept per user across openings. It
 * also checks that the state is stored again after the softly held cache is cleared. Every bill
 * points at the org saved in setUp.
 */
package kd.hr.hom.formplugin.mobile.onbrd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.ref.SoftReference;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.Driver;
import kd.bos.standin.FormView;
import kd.bos.standin.Store;

public class OnbrdHandleMobileBillPluginTest {

    /**
     * The admin org saved in setUp; bills, leader rows and responsible rows all point at it, which
     * is how the page finds the leader and responsible for a bill.
     */
    private DynamicObject org;

    @Before
    public void setUp() {
        Driver.reset();
        org = Store.newObject("haos_adminorg");
        Store.save(org);
    }

    private static DynamicObject user(String name) {
        DynamicObject user = Store.newObject("bos_user");
        user.set("name", name);
        Store.save(user);
        return user;
    }

    private Object bill(String positionType) {
        DynamicObject bill = Store.newObject("hom_onbrdinfo");
        bill.set("apositiontype", positionType);
        bill.set("aadminorg", org);
        // save returns the saved keys in an array; the first one is the bill id that open() passes
        // to the page.
        return Store.save(bill)[0];
    }

    private FormView open(Object id) {
        return Driver.openBill("hom_mobonbrdhandle", id, null);
    }

    @Test
    public void onlyThePositionFieldOfTheTypeShowsAndTheManagerAndAdminAreFilled() {
        DynamicObject leader = Store.newObject("haos_orgleader");
        leader.set("adminorg", org);
        leader.set("leader", user("王经理"));
        Store.save(leader);
        DynamicObject responsible = Store.newObject("hpfs_orgresponsible");
        responsible.set("adminorg", org);
        responsible.set("responsible", user("李管理员"));
        Store.save(responsible);

        // Position type "3" must show only ajob, while type "1" further down must show only
        // aposition; stdposition stays hidden in both cases.
        FormView job = open(bill("3"));

        // The two fields are joined with ||, so the assertion fails if either of them is visible.
        assertFalse(job.isVisible("aposition") || job.isVisible("stdposition"));
        assertTrue(job.isVisible("ajob"));
        // The page holds the leader and responsible as user objects, and the test reads each one's
        // name to match the users saved above.
        assertEquals("王经理", ((DynamicObject) job.getModel().getValue("leader")).getString("name"));
        assertEquals("李管理员", ((DynamicObject) job.getModel().getValue("responsible")).getString("name"));
        FormView position = open(bill("1"));
        assertFalse(position.isVisible("ajob") || position.isVisible("stdposition"));
        assertTrue(position.isVisible("aposition"));
    }

    /**
     * Expands with lbl_down and collapses with vectorap_up, reopening the same bill after each
     * step. A fresh view shows the stored state, so the state is not held by the view object.
     */
    @Test
    public void morePanelCollapsesAndExpandsAndIsRememberedForTheUser() throws Exception {
        Object id = bill("1");
        Driver.setUser(501L, "甲");
        FormView page = open(id);
        assertFalse(page.isVisible("hiddenflex"));

        page.click("lbl_down");
        assertTrue(page.isVisible("hiddenflex") && page.isVisible("panel_up"));
        assertFalse(page.isVisible("panel_down"));
        // A new view of the same bill for the same user opens expanded, so the click stored the
        // state outside the view.
        assertTrue(open(id).isVisible("hiddenflex"));

        Driver.setUser(502L, "乙");
        // User 502 still sees the panel collapsed, so the stored state is keyed on the user.
        assertFalse(open(id).isVisible("hiddenflex"));

        Driver.setUser(501L, "甲");
        // The earlier view is reused after switching back to user 501; collapsing it is also
        // stored, and the next opening is collapsed.
        page.click("vectorap_up");
        assertFalse(open(id).isVisible("hiddenflex"));

        // the collector clears the softly held states: the page opens collapsed and remembers again
        Field cache = OnbrdHandleMobileBillPlugin.class.getDeclaredField("CACHE");
        // CACHE is read through reflection with get(null), so it is a static field; setAccessible
        // lets the test reach it whatever its access modifier.
        cache.setAccessible(true);
        ((SoftReference<?>) cache.get(null)).clear();
        open(id).click("lbl_down");
        assertTrue(open(id).isVisible("hiddenflex"));
    }
}
