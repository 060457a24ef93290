/*
 * Tests the onboarding activity overview of one bill. The grid has four rows: one finished, one
 * due in about a day, one due in ten days and one with no activity instance. From these rows the
 * page derives handler names, task status, elapsed and remaining time, a completion ratio, an
 * early-warning count and cell colours. view_details opens the handle page only for a row whose
 * instance lists the current user. retry is shown instead of refresh when flowworkschemestatus is
 * "3". A retry restarts the workflow and marks the bill "C" unless the overview has no activity
 * scheme.
 */
package kd.hr.hom.formplugin.web.activity;

import static kd.hr.hom.formplugin.web.activity.ActivityFixtures.HOUR;
import static kd.hr.hom.formplugin.web.activity.ActivityFixtures.activity;
import static kd.hr.hom.formplugin.web.activity.ActivityFixtures.bill;
import static kd.hr.hom.formplugin.web.activity.ActivityFixtures.body;
import static kd.hr.hom.formplugin.web.activity.ActivityFixtures.fromNow;
import static kd.hr.hom.formplugin.web.activity.ActivityFixtures.ins;
import static kd.hr.hom.formplugin.web.activity.ActivityFixtures.save;
import static kd.hr.hom.formplugin.web.activity.ActivityFixtures.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.control.EntryGrid;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Driver;
import kd.bos.standin.FormView;
import kd.bos.standin.Store;

public class ActivityOverViewPluginTest {

    /**
     * Shared fixtures built in setUp: the bill, the activity that has a body row, and the saved
     * overview that open() loads.
     */
    private DynamicObject bill;
    private DynamicObject prepare;
    private DynamicObject overview;

    @Before
    public void setUp() {
        Driver.reset();
        user(1L, "管理员", "001");
        user(2L, "李四", "002");
        bill = bill("张三", "2");
        prepare = activity("入职材料准备");
        // The instance named done has status "3" and handlers 1 and 2. It was created 72 hours ago
        // and handled 24 hours ago, so the grid shows 72 − 24 = 48 hours as 2天0小时.
        DynamicObject done = ins("3", 1L, 2L);
        done.set("createtime", fromNow(-72 * HOUR));
        done.set("handletime", fromNow(-24 * HOUR));
        Store.save(done);
        DynamicObject dueSoon = ins("2", 1L);
        // Only dueSoon gets a body row, which is the row view_details later finds in
        // hom_activeinfobody.
        body(bill, prepare, dueSoon, null);
        overview = Store.newObject("hom_activityoverview");
        overview.set("onbrd", bill);
        overview.set("flowworkschemestatus", "2");
        overview.set("activityscheme", save("hom_activityscheme", "name", "标准方案"));
        DynamicObjectCollection rows = overview.getDynamicObjectCollection("entryentity");
        // Rows in order: finished (deadline 48 hours ago), dueSoon (24.5 hours ahead), an instance
        // of user 2 only (240 hours ahead), and a row with no instance or deadline. Only row 1
        // falls inside 72 hours, giving the early-warning count of 1.
        entryRow(rows, activity("入职体检"), done, fromNow(-48 * HOUR));
        // The extra half hour keeps the remaining time above one full day while the test runs, and
        // the grid shows it as 1天0小时.
        entryRow(rows, prepare, dueSoon, fromNow(24 * HOUR + HOUR / 2));
        entryRow(rows, activity("工卡办理"), ins("2", 2L), fromNow(240 * HOUR));
        entryRow(rows, activity("签订合同"), null, null);
        Store.save(overview);
    }

    private static void entryRow(DynamicObjectCollection rows, DynamicObject activity, DynamicObject ins, Object deadline) {
        DynamicObject row = rows.addNew();
        row.set("activity", activity);
        row.set("activityins", ins);
        row.set("latestdeadline", deadline);
    }

    private FormView open() {
        // The bill id is also passed as the onbrdid custom parameter, alongside the overview's
        // primary key.
        return Driver.openBill("hom_activityoverview", overview.getPkValue(), Map.of("onbrdid", bill.getPkValue()));
    }

    @Test
    public void theGridShowsHandlersStatusCompletionAndTheCountDueWithin72Hours() {
        FormView page = open();

        DynamicObjectCollection rows = page.getModel().getEntryEntity("entryentity");
        // Row 0 joins both handler names with ";".
        assertEquals(List.of("管理员;李四", "管理员", "李四"), rows.subList(0, 3).stream().map(r -> r.getString("handlersshow")).collect(Collectors.toList()));
        // The row without an instance reports status "0". Only row 0 has "3", so
        // completionschedule reads 1/4.
        assertEquals(List.of("3", "2", "2", "0"), rows.stream().map(r -> r.getString("taskstatus")).collect(Collectors.toList()));
        assertEquals("2天0小时", rows.get(0).getString("activitytime"));
        assertEquals("1天0小时", rows.get(1).getString("dayremaining"));
        assertEquals("1/4", page.getModel().getValue("completionschedule"));
        assertEquals(1, page.getModel().getValue("earlywarnactivitnum"));
        EntryGrid grid = page.getControl("entryentity");
        // Row 0, the finished one, gets one fore colour; rows 1 to 3 share another.
        assertEquals(List.of("0/#26B175", "1/#FC8555", "2/#FC8555", "3/#FC8555"),
                grid.getCellStyles().stream().map(s -> s.getRow() + "/" + s.getForeColor()).collect(Collectors.toList()));
        // view_details is hidden on row 3 alone, since that row has no instance to open.
        assertEquals(List.of("view_details"), grid.getHiddenOperateItems(3));
        // With flowworkschemestatus "2" from setUp, refresh is visible and retry is hidden; the
        // retry tests flip this by saving "3".
        assertTrue(page.isVisible("refresh"));
        assertFalse(page.isVisible("retry"));
    }

    @Test
    public void viewDetailsOpensTheHandlePageOfTheRowsActivityForItsHandlerOnly() {
        FormView page = open();
        // Row 1's instance lists user 1, while row 2's lists only user 2. The first call therefore
        // opens the handle page and the second is refused with a tip.
        page.getModel().setEntryCurrentRowIndex("entryentity", 1);

        page.invokeOperation("view_details");

        FormView handle = page.getShownForms().get(0);
        assertEquals("hom_activehandle", handle.getFormShowParameter().getFormId());
        DynamicObject row = Store.load("hom_activeinfobody", null, null, -1).get(0);
        assertEquals(row.getPkValue(), ((BillShowParameter) handle.getFormShowParameter()).getPkId());

        page.getModel().setEntryCurrentRowIndex("entryentity", 2);
        page.invokeOperation("view_details");
        assertEquals(List.of("tip: 查看详情失败，您不是当前协作活动（工卡办理）的处理人，请前往“核心人力云>入职管理>入职协作管理”进行处理。"),
                page.getNotifications());
        // The shown-forms count is still 1, so the refused call opened no form.
        assertEquals(1, page.getShownForms().size());
    }

    @Test
    public void retryResendsThePlanToTheWorkflowAndTheBillTakesEffect() {
        overview.set("flowworkschemestatus", "3");
        Store.save(overview);
        FormView page = open();
        assertTrue(page.isVisible("retry"));
        assertFalse(page.isVisible("refresh"));

        page.invokeOperation("retry");

        // The new process instance points back to the overview by entity number, with its primary
        // key as a string business key.
        DynamicObject process = Store.load("wf_processinstance", null, null, -1).get(0);
        assertEquals("hom_activityoverview", process.getString("entitynumber"));
        assertEquals(String.valueOf(overview.getPkValue()), process.getString("businesskey"));
        // After the retry the status is back to "2", and the onboarding bill's billstatus and
        // auditstatus both become "C".
        assertEquals("2", Store.loadOne("hom_activityoverview", overview.getPkValue()).getString("flowworkschemestatus"));
        DynamicObject stored = Store.loadOne("hom_onbrdinfo", bill.getPkValue());
        assertEquals("C", stored.getString("billstatus"));
        assertEquals("C", stored.getString("auditstatus"));
    }

    @Test
    public void retryWithoutAnActivitySchemeShowsTheTipAndChangesNothing() {
        overview.set("flowworkschemestatus", "3");
        // With the scheme removed, retry stops at the tip before any workflow or bill change.
        overview.set("activityscheme", null);
        Store.save(overview);
        FormView page = open();

        page.invokeOperation("retry");

        assertEquals(List.of("tip: 该待入职人员未匹配到入职活动方案，请检查活动方案后重试。"), page.getNotifications());
        // Filtered by entity number so that only process instances started for the overview count.
        assertTrue(Store.load("wf_processinstance", new QFilter[]{new QFilter("entitynumber", "=", "hom_activityoverview")}, null, -1).isEmpty());
        // billstatus is still null, so the bill was never saved by the retry.
        assertEquals(null, Store.loadOne("hom_onbrdinfo", bill.getPkValue()).getString("billstatus"));
    }
}
