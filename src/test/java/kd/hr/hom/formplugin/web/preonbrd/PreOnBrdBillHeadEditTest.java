/*
 * Tests the header labels of the pre-onboarding bill: bill number, creation date, creator name and
 * a status label, each read from the stored bill.
 */
package kd.hr.hom.formplugin.web.preonbrd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.GregorianCalendar;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.Driver;
import kd.bos.standin.FormView;
import kd.bos.standin.Store;

public class PreOnBrdBillHeadEditTest {

    @Before
    public void setUp() {
        Driver.reset();
    }

    @Test
    public void theHeaderShowsTheStoredBill() {
        DynamicObject creator = Store.newObject("bos_user");
        creator.set("name", "张三");
        Store.save(creator);
        DynamicObject bill = Store.newObject("hom_preonbrdbasebill");
        bill.set("billno", "PRE001");
        // GregorianCalendar months are zero-based, so month 4 is May and the label shows
        // 2024-05-06.
        bill.set("createtime", new GregorianCalendar(2024, 4, 6, 9, 30).getTime());
        bill.set("creator", creator);
        bill.set("billstatus", "B");
        bill.set("isexistsworkflow", true);
        Store.save(bill);

        FormView view = Driver.openBill("hom_preonbrdbasebill", bill.getPkValue(), null);

        assertEquals("PRE001", view.getControlValue("lblbillno"));
        assertEquals("2024-05-06", view.getControlValue("lblcreatetime"));
        assertEquals("张三", view.getControlValue("lblcreator"));
        assertEquals("已提交", view.getControlValue("lblbillstatus"));
        assertTrue(view.isVisible("lblbillstatus"));
    }

    @Test
    public void aBillWithNoCreatorOrTimeShowsBlanks() {
        DynamicObject bill = Store.newObject("hom_preonbrdbasebill");
        bill.set("billno", "PRE002");
        bill.set("billstatus", "A");
        Store.save(bill);

        FormView view = Driver.openBill("hom_preonbrdbasebill", bill.getPkValue(), null);

        // A missing creator yields an empty string, while a missing create time leaves the label
        // null.
        assertEquals("", view.getControlValue("lblcreator"));
        assertNull(view.getControlValue("lblcreatetime"));
        // Status "A" maps to a different label than "B" above.
        assertEquals("暂存", view.getControlValue("lblbillstatus"));
    }
}
