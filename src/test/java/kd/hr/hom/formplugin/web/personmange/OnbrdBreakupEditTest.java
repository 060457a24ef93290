/*
 * Tests the hom_onbrdbreakup dialog opened from the hom_personwaitonbrd list. It covers how the
 * reason field depends on the chosen type, what btn_confirm writes to each selected bill, and how
 * confirm refuses when a bill is already onboarded or locked. setUp opens the list and saves two
 * bills at "2". openDialog selects bills, runs breakup and returns the dialog it opened.
 */
package kd.hr.hom.formplugin.web.personmange;

import static kd.hr.hom.formplugin.web.personmange.OnbrdBreakupPluginTest.bill;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.field.BasedataEdit;
import kd.bos.mutex.DataMutex;
import kd.bos.standin.Driver;
import kd.bos.standin.FormView;
import kd.bos.standin.ListView;
import kd.bos.standin.Store;

public class OnbrdBreakupEditTest {

    private ListView list;
    private Object first;
    private Object second;

    @Before
    public void setUp() {
        Driver.reset();
        list = Driver.openList("hom_personwaitonbrd");
        first = bill("张三", "2");
        second = bill("李四", "2");
    }

    /**
     * Saves a named row of the given entity with an optional breakuptype link and returns the row
     * itself, so tests can use getPkValue. Types pass null, and reasons pass their type.
     */
    private static DynamicObject basedata(String entity, String name, DynamicObject type) {
        DynamicObject row = Store.newObject(entity);
        row.set("name", name);
        row.set("breakuptype", type);
        Store.save(row);
        return row;
    }

    private FormView openDialog(Object... ids) {
        list.select(ids);
        list.invokeOperation("breakup");
        // Shown forms accumulate, so the last one is the dialog this breakup call just opened.
        return list.getShownForms().get(list.getShownForms().size() - 1);
    }

    @Test
    public void theReasonFollowsTheChosenType() {
        DynamicObject personal = basedata("hom_breakuptype", "个人原因", null);
        DynamicObject company = basedata("hom_breakuptype", "公司原因", null);
        DynamicObject family = basedata("hom_breakupreason", "家庭原因", personal);
        basedata("hom_breakupreason", "薪资不符", personal);
        DynamicObject budget = basedata("hom_breakupreason", "编制取消", company);
        FormView dialog = openDialog(first, second);
        // The reason field stays disabled until a type is chosen.
        assertFalse(dialog.isEnabled("breakupreason"));

        dialog.getModel().setValue("breakuptype", personal.getPkValue());
        assertTrue(dialog.isEnabled("breakupreason"));
        dialog.getModel().setValue("breakupreason", family.getPkValue());
        // openF7 offers only reasons of the chosen type, minus the one already selected. Of the
        // two personal reasons, with 家庭原因 chosen, only 薪资不符 remains.
        List<DynamicObject> offered = ((BasedataEdit) dialog.getControl("breakupreason")).openF7();
        assertEquals(List.of("薪资不符"), offered.stream().map(r -> r.getString("name")).toList());

        // Switching to the company type clears the reason and narrows the offer to the single
        // company reason.
        dialog.getModel().setValue("breakuptype", company.getPkValue());
        assertNull(dialog.getModel().getValue("breakupreason"));
        offered = ((BasedataEdit) dialog.getControl("breakupreason")).openF7();
        assertEquals(List.of(budget.getPkValue()), offered.stream().map(DynamicObject::getPkValue).toList());
    }

    @Test
    public void confirmTerminatesTheBillsReturnsAndCloses() {
        DynamicObject personal = basedata("hom_breakuptype", "个人原因", null);
        FormView dialog = openDialog(first, second);
        dialog.getModel().setValue("breakuptype", personal.getPkValue());
        dialog.getModel().setValue("breakupremarks", "另有安排");

        dialog.click("btn_confirm");

        // Each selected bill gets status "4", the chosen type, the remarks and a non-null
        // breakupdate.
        for (Object id : new Object[]{first, second}) {
            DynamicObject bill = Store.loadOne("hom_onbrdinfo", id);
            assertEquals("4", bill.getString("enrollstatus"));
            assertEquals("个人原因", bill.getString("breakuptype.name"));
            assertEquals("另有安排", bill.getString("breakupremarks"));
            assertTrue(bill.getDate("breakupdate") != null);
        }
        // The dialog hands breakup_opkey btn_confirm back to the list, which is the return data
        // that makes the list refresh.
        assertEquals(Map.of("breakup_opkey", "btn_confirm"), dialog.getReturnData());
        assertTrue(dialog.isClosed());
        assertTrue(list.getRefreshCount() > 0);
    }

    @Test
    public void confirmOnAnOnboardedBillShowsTheErrorAndTerminatesNothing() {
        // One bill at "3" in the selection blocks the whole batch. The error names that bill, the
        // other bill stays at "2", and the dialog stays open.
        Object onboarded = bill("王五", "3");
        FormView dialog = openDialog(first, onboarded);

        dialog.click("btn_confirm");

        assertEquals("error: 王五已入职，不能终止入职。", dialog.getNotifications().get(0));
        assertEquals("2", Store.loadOne("hom_onbrdinfo", first).getString("enrollstatus"));
        assertFalse(dialog.isClosed());
    }

    @Test
    public void confirmWhileABillIsLockedShowsTheTipAndLeavesNoLockBehind() {
        // Another user locks the second bill. Confirm then shows the tip naming that bill and
        // leaves the first bill at "2", and no breakup lock remains on the first bill afterwards.
        Driver.setUser(9L, "他人");
        DataMutex.create().require("hom_onbrdinfo", String.valueOf(second), "breakup");
        Driver.setUser(1L, "admin");
        FormView dialog = openDialog(first, second);

        dialog.click("btn_confirm");

        assertEquals("tip: 李四的信息正在被编辑，不能终止入职，请稍后重试。", dialog.getNotifications().get(0));
        assertEquals("2", Store.loadOne("hom_onbrdinfo", first).getString("enrollstatus"));
        assertFalse(DataMutex.create().isLocked("hom_onbrdinfo", String.valueOf(first), "breakup"));
        assertFalse(dialog.isClosed());
    }
}
