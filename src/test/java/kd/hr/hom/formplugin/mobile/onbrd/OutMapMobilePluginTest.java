/*
 * Tests the check-in map page hom_outmapmobile, which is opened with the bill id in the onbrdid
 * custom parameter. setUp saves a bill in check-in status "1" whose check-in city has only an
 * address. The page shows that address with a tip. btn_come confirms the check-in only while
 * checkboxfield is ticked.
 */
package kd.hr.hom.formplugin.mobile.onbrd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.Driver;
import kd.bos.standin.FormView;
import kd.bos.standin.Store;

public class OutMapMobilePluginTest {

    /**
     * Id of the bill saved in setUp; both tests open the page with it.
     */
    private Object id;

    @Before
    public void setUp() {
        Driver.reset();
        DynamicObject place = Store.newObject("hbss_onbrdtcity");
        place.set("address", "深圳市南山区科技园");
        Store.save(place);
        DynamicObject bill = Store.newObject("hom_onbrdinfo");
        bill.set("onbrdtcity", place);
        bill.set("checkinstatus", "1");
        id = Store.save(bill)[0];
    }

    @Test
    public void comeWithTheBoxTickedConfirmsTheCheckinAtTheShownAddress() {
        FormView page = Driver.openForm("hom_outmapmobile", Map.of("onbrdid", id));
        assertEquals("深圳市南山区科技园", page.getControlValue("labelaploc"));
        assertEquals("tip: 您的报到地点未配置GPS信息，请根据提示前往报到地点，完成自助报到。", page.getNotifications().get(0));

        page.getModel().setValue("checkboxfield", Boolean.TRUE);
        // Ticking the box hides flexpanelapin21; the second test sees it shown again once the box
        // is unticked.
        assertFalse(page.isVisible("flexpanelapin21"));
        page.click("btn_come");

        // Reloaded from the store so that persisted values are checked: checkinstatus moves from
        // "1" to "3" and checkintype becomes "1".
        DynamicObject bill = Store.loadOne("hom_onbrdinfo", id);
        assertEquals("3", bill.getString("checkinstatus"));
        assertEquals("1", bill.getString("checkintype"));
        assertEquals("success: 报到成功。", page.getNotifications().get(1));
    }

    @Test
    public void withoutTheBoxComeCannotBeTappedAndNothingChanges() {
        FormView page = Driver.openForm("hom_outmapmobile", Map.of("onbrdid", id));

        // One click before any tick, then a tick and an untick before a second click; neither
        // click may change the status or set checkintime.
        page.click("btn_come");
        page.getModel().setValue("checkboxfield", Boolean.TRUE);
        page.getModel().setValue("checkboxfield", Boolean.FALSE);
        page.click("btn_come");

        assertEquals("1", Store.loadOne("hom_onbrdinfo", id).getString("checkinstatus"));
        assertNull(Store.loadOne("hom_onbrdinfo", id).get("checkintime"));
        assertTrue(page.isVisible("flexpanelapin21"));
    }
}
