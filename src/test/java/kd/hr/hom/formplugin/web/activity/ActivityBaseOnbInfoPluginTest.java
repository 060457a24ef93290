/*
 * Tests the bill page that opens from the list's onbrdid_name hyperlink. The bill panel is
 * read-only and the position type picks the shown position field. An embedded header form receives
 * the bill id, the activity id and the status text. While the page is open it holds the
 * hom_activebase lock with "donothing_tran", and closing it releases that lock. A second user
 * opening the same row gets the page in VIEW status, and closing it leaves the first lock in
 * place.
 */
package kd.hr.hom.formplugin.web.activity;

import static kd.hr.hom.formplugin.web.activity.ActivityFixtures.activity;
import static kd.hr.hom.formplugin.web.activity.ActivityFixtures.bill;
import static kd.hr.hom.formplugin.web.activity.ActivityFixtures.body;
import static kd.hr.hom.formplugin.web.activity.ActivityFixtures.ins;
import static kd.hr.hom.formplugin.web.activity.ActivityFixtures.locked;
import static kd.hr.hom.formplugin.web.activity.ActivityFixtures.openList;
import static kd.hr.hom.formplugin.web.activity.ActivityFixtures.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.Driver;
import kd.bos.standin.FormView;
import kd.bos.standin.ListView;
import kd.bos.standin.Store;

public class ActivityBaseOnbInfoPluginTest {

    private DynamicObject prepare;
    private DynamicObject row;

    @Before
    public void setUp() {
        Driver.reset();
        user(1L, "管理员", "001");
        prepare = activity("入职材料准备");
        DynamicObject bill = bill("张三", "2");
        bill.set("apositiontype", "1");
        Store.save(bill);
        // The single list row whose hyperlink both tests click; its instance is in status "2" and
        // handled by user 1.
        row = body(bill, prepare, ins("2", 1L), null);
    }

    private FormView openFromTheList() {
        ListView list = openList("hom_activeinhandleinglist");
        // The link is clicked by field key and row pk; the opened page is the first form the list
        // shows.
        list.clickHyperLink("onbrdid_name", row.getPkValue());
        return list.getShownForms().get(0);
    }

    @Test
    public void thePageShowsTheBillReadOnlyWithTheHeaderAndReleasesTheActivityLockOnClose() {
        FormView page = openFromTheList();

        // The base panel is disabled, the model is not marked changed after loading, and type "1"
        // shows aposition.
        assertFalse(page.isEnabled("basepanelap"));
        assertEquals("2", page.getModel().getValue("enrollstatus"));
        assertTrue(page.isVisible("aposition"));
        assertFalse(page.isVisible("stdposition"));
        assertTrue(page.isVisible("bar_saveandnew"));
        assertFalse(page.getModel().getDataChanged());
        FormView head = page.getEmbeddedForm("onbrdcheckinhead");
        assertEquals("hom_onbrdactivityhead", head.getFormShowParameter().getFormId());
        Map<String, Object> params = head.getFormShowParameter().getCustomParams();
        assertEquals(row.getDynamicObject("onbrdid").getPkValue(), params.get("id"));
        assertEquals(prepare.getPkValue(), params.get("activity.id"));
        // The instance's task status "2" reaches the header as statusNumber "1" with the text 处理中.
        assertEquals("处理中", params.get("activitystatusdesc"));
        assertEquals("1", params.get("statusNumber"));
        assertTrue(locked("hom_activebase", row, "donothing_tran"));

        page.close();

        assertFalse(locked("hom_activebase", row, "donothing_tran"));
    }

    @Test
    public void anActivityOpenElsewhereOpensForViewingAndClosingItLeavesTheOtherLock() {
        FormView first = openFromTheList();
        Driver.setUser(2L, "李四");
        FormView second = openFromTheList();

        // The first opening takes the lock and edits; the second finds the lock held and only
        // views.
        assertEquals(OperationStatus.EDIT, first.getFormShowParameter().getStatus());
        assertEquals(OperationStatus.VIEW, second.getFormShowParameter().getStatus());
        second.close();
        // Closing the viewing page does not release the lock taken by the editing page.
        assertTrue(locked("hom_activebase", row, "donothing_tran"));
    }
}
