/*
 * Tests the audit page of a collect, opened through its embedded group form or directly. Clicking
 * an approval mark swaps it for its off control. Pass asks for confirmation while a field is
 * marked, and closes the page only after Yes. Fail goes through a dialog: on OK it writes a log,
 * sets the collect's approval status and modifier, messages the collect activity's handler and
 * sets the audit instance to "3". Closing the dialog changes nothing. A bill whose enrollstatus is
 * "3" stops pass with an error.
 */
package kd.hr.hom.formplugin.web.activity;

import static kd.hr.hom.formplugin.web.activity.ActivityFixtures.body;
import static kd.hr.hom.formplugin.web.activity.ActivityFixtures.ins;
import static kd.hr.hom.formplugin.web.activity.ActivityFixtures.user;
import static kd.hr.hom.formplugin.web.collectconfig.CollectFixtures.GENDER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.MessageBoxResult;
import kd.bos.standin.Driver;
import kd.bos.standin.FormView;
import kd.bos.standin.Store;
import kd.hr.hom.common.enums.ActivityNumberEnum;
import kd.hr.hom.formplugin.web.collectconfig.CollectFixtures;

public class CollectApprovingPluginTest {

    private DynamicObject collect;

    @Before
    public void setUp() {
        Driver.reset();
        // The current user is 7, and a matching user record lets the log name the approver and
        // lets the audit instance below belong to that user.
        Driver.setUser(7L, "审核员");
        user(7L, "审核员", "u7");
        collect = CollectFixtures.collect();
    }

    /**
     * Dialogs are appended to the shown-forms list, so the newest one is the last entry.
     */
    private static FormView lastShown(FormView page) {
        return page.getShownForms().get(page.getShownForms().size() - 1);
    }

    @Test
    public void passingWithFieldsMarkedForRejectionAsksFirst() {
        FormView dyn = CollectFixtures.openDyn("hom_collectapproveing", collect);
        FormView page = (FormView) dyn.getParentView();
        // The mark toggles: after the click the approveoff control of the same field is visible.
        dyn.click("approveon" + GENDER);
        assertTrue(dyn.isVisible("approveoff" + GENDER));

        page.invokeOperation("donothing_approvepass");
        assertEquals(List.of("检测到有标记需要驳回的信息，请确认审核通过？"), page.getConfirmMessages());
        // Until the confirmation is answered, pass does nothing visible, and the page stays open.
        assertFalse(page.isClosed());

        page.answerConfirm(MessageBoxResult.Yes);
        assertTrue(page.isClosed());
        assertEquals(List.of("success: 操作成功"), page.getNotifications());
    }

    @Test
    public void rejectAndFailOpenTheirDialogs() {
        FormView dyn = CollectFixtures.openDyn("hom_collectapproveing", collect);
        FormView page = (FormView) dyn.getParentView();
        dyn.click("approveon" + GENDER);

        page.invokeOperation("donothing_approvereject");
        FormView reject = lastShown(page);
        assertEquals("hom_collectrejectdialog", reject.getFormShowParameter().getFormId());
        assertTrue(reject.getFormShowParameter().<String>getCustomParam("approveList").contains(String.valueOf(GENDER)));

        page.invokeOperation("donothing_approvefail");
        assertEquals("hom_collectfaildialog", lastShown(page).getFormShowParameter().getFormId());
    }

    @Test
    public void aFailIsLoggedSetsTheStatusSendsTheMessageAndConsentsTheAuditTask() {
        DynamicObject bill = collect.getDynamicObject("onboard");
        user(11L, "采集人", "u11");
        // The collection activity is handled by user 11, who receives the fail message. The audit
        // activity's instance belongs to user 7, the current approver, and is the one set to "3".
        body(bill, ActivityFixtures.activity("信息采集", ActivityNumberEnum.INFOCOLLECTION.getId()), ins("2", 11L), null);
        DynamicObject audit = ins("2", 7L);
        body(bill, ActivityFixtures.activity("信息审核", ActivityNumberEnum.INFOAUDIT.getId()), audit, null);
        FormView page = Driver.openBill("hom_collectapproveing", collect.getPkValue(), null);
        page.invokeOperation("donothing_approvefail");
        FormView fail = lastShown(page);

        fail.getModel().setValue("remark", "照片不清晰");
        fail.click("btnok");

        DynamicObject log = Store.load("hom_collectlog", null, null, -1).get(0);
        // A fail is logged with operatetype "3" and the dialog's remark; the approver is the
        // current user.
        assertEquals("3", log.getString("operatetype"));
        assertEquals("照片不清晰", log.getString("remark"));
        assertEquals("审核员", log.getString("approve.name"));
        DynamicObject stored = Store.loadOne("hom_collect", collect.getPkValue());
        // The collect's approvestatus becomes "4" and approvemodifier the current user's id.
        assertEquals("4", stored.getString("approvestatus"));
        assertEquals(7L, stored.getLong("approvemodifier"));
        DynamicObject message = Store.load("wf_msg_message", null, null, -1).get(0);
        assertEquals("11", message.getString("receivers"));
        assertEquals("张三的入职资料审核不通过，请重新采集。", message.getString("content"));
        assertEquals("3", Store.loadOne("hrcs_activityins", audit.getPkValue()).getString("taskstatus"));
        assertTrue(page.isClosed());
    }

    @Test
    public void closingTheFailDialogWithoutOkChangesNothing() {
        FormView page = Driver.openBill("hom_collectapproveing", collect.getPkValue(), null);
        page.invokeOperation("donothing_approvefail");
        FormView fail = lastShown(page);
        fail.getModel().setValue("remark", "照片不清晰");

        fail.close();

        assertTrue(Store.load("hom_collectlog", null, null, -1).isEmpty());
        // Without OK no log is written and approvestatus keeps the fixture's "1".
        assertEquals("1", Store.loadOne("hom_collect", collect.getPkValue()).getString("approvestatus"));
        assertFalse(page.isClosed());
    }

    @Test
    public void aBillThatHasOnboardedCannotBeApproved() {
        DynamicObject bill = collect.getDynamicObject("onboard");
        // The enrollstatus "3" must be saved so that the page reads it when it loads the bill.
        bill.set("enrollstatus", "3");
        Store.save(bill);
        FormView page = Driver.openBill("hom_collectapproveing", collect.getPkValue(), null);

        page.invokeOperation("donothing_approvepass");

        assertEquals(List.of("error: 该待入职人员入职流程已结束，请核对入职状态。"), page.getNotifications());
        assertFalse(page.isClosed());
    }
}
