/*
 * Exercises the onboarding handling page hom_persononbrdhandlebody, which shows a header form
 * (hom_onbrddetailhead) and the hom_onbrdinfo bill form inside it, and follows each page button
 * through to the stored bill. Each test opens the page with openPage, finds embedded or child
 * forms with shown, and then checks the stored bill, the page's notifications and confirm
 * messages, and the modify lock in DataMutex. bill, openPage and shown are static and
 * package-visible so that OnbrdHeadInfoPluginTest can reuse them.
 */
package kd.hr.hom.formplugin.web.personmange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.CloseCallBack;
import kd.bos.form.MessageBoxResult;
import kd.bos.mutex.DataMutex;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Driver;
import kd.bos.standin.FormView;
import kd.bos.standin.Store;
import kd.hr.hom.business.application.impl.onbrd.OnbrdConfirmAppServiceImpl;

public class OnbrdBodyHandleInfoPluginTest {

    @Before
    public void setUp() {
        Driver.reset();
    }

    /**
     * Each call saves a new org row and a bill linked to it, with billno RZ-001 and a fixed
     * createtime, so the header test can check the org name, number, barcode and formatted date.
     * The helper returns the bill's first saved key.
     */
    static Object bill(String name, String enrollStatus) {
        DynamicObject org = Store.newObject("haos_adminorghr");
        org.set("name", "华南人力");
        Store.save(org);
        DynamicObject bill = Store.newObject("hom_onbrdinfo");
        bill.set("name", name);
        bill.set("billno", "RZ-001");
        bill.set("enrollstatus", enrollStatus);
        bill.set("org", org);
        bill.set("createtime", java.sql.Date.valueOf("2024-03-01"));
        return Store.save(bill)[0];
    }

    /**
     * onbrdid is passed as a string. An id of 0 opens the page for a new bill, as the first test
     * shows. candidateid is "0" on every call.
     */
    static FormView openPage(Object onbrdId) {
        Map<String, Object> params = new HashMap<>();
        params.put("onbrdid", String.valueOf(onbrdId));
        params.put("candidateid", "0");
        return Driver.openForm("hom_persononbrdhandlebody", params);
    }

    /**
     * Returns the last shown form with the given form id, or null if none matches. Taking the last
     * one matters because a reload shows hom_persononbrdhandlebody again, and the tests want the
     * newest instance.
     */
    static FormView shown(FormView page, String formId) {
        List<FormView> forms = page.getShownForms().stream()
                .filter(form -> formId.equals(form.getFormShowParameter().getFormId())).toList();
        return forms.isEmpty() ? null : forms.get(forms.size() - 1);
    }

    private static DynamicObject stored(Object id) {
        return Store.loadOne("hom_onbrdinfo", id);
    }

    @Test
    public void aNewBillGetsANumberAnEmptyEmbeddedBillAndTheLicenceRefusal() {
        // The user set here is the one whose name the header shows in new_creator.
        Driver.setUser(7L, "王经理");
        FormView page = openPage(0);

        FormView head = shown(page, "hom_onbrddetailhead");
        FormView bill = shown(page, "hom_onbrdinfo");
        // A new bill's number is fourteen digits long. The embedded bill form opens in ADDNEW with
        // that same number already in its data entity.
        String billNo = (String) head.getControlValue("new_billno");
        assertTrue(billNo.matches("\\d{14}"));
        assertEquals("王经理", head.getControlValue("new_creator"));
        assertEquals(OperationStatus.ADDNEW, bill.getFormShowParameter().getStatus());
        assertEquals(billNo, bill.getModel().getDataEntity().getString("billno"));
        // Opening a new bill raises the licence message. While it is unanswered, saving, starting
        // the flow and saving the embedded bill all leave no hom_onbrdinfo row in the Store.
        assertEquals(List.of("当前环境没有可用的许可，请联系管理员。"), page.getConfirmMessages());
        page.invokeOperation("btn_billsave");
        page.invokeOperation("startupflow");
        bill.getModel().setValue("name", "张三");
        bill.invokeOperation("save");
        assertTrue(Store.load("hom_onbrdinfo", new QFilter[0], null, -1).isEmpty());

        // The page closes only after both answers, and even then no bill has been stored.
        page.answerConfirm(MessageBoxResult.Yes);
        page.answerConfirm(MessageBoxResult.Yes); // the name filled in makes the page ask "确认退出？"
        assertTrue(page.isClosed() && Store.load("hom_onbrdinfo", new QFilter[0], null, -1).isEmpty());
        // A second new page gets a different number, so the abandoned page's number is not handed
        // out again.
        assertNotEquals(billNo, shown(openPage(0), "hom_onbrddetailhead").getControlValue("new_billno"));
    }

    @Test
    public void aNewBillSavedByItselfWaitsToStartAndOpensOnTheBillPage() {
        FormView bill = Driver.openForm("hom_onbrdinfo", null);
        bill.getModel().setValue("name", "李四");
        // getSuccessPkIds on the save result gives the new key. A bill saved from its own form
        // alone gets enrollstatus "1", which the header shows as 待发起.
        Object id = bill.invokeOperation("save").getSuccessPkIds().get(0);

        assertEquals("1", stored(id).getString("enrollstatus"));
        assertEquals("待发起", shown(openPage(id), "hom_onbrddetailhead").getControlValue("view_enrollstatus"));
    }

    @Test
    public void anExistingBillShowsItsHeaderAndTheBillInView() {
        Object id = bill("张三", "1");
        FormView page = openPage(id);

        FormView head = shown(page, "hom_onbrddetailhead");
        assertEquals("张三", head.getControlValue("view_name"));
        assertEquals("RZ-001", head.getControlValue("view_billno"));
        assertEquals("华南人力", head.getControlValue("view_org"));
        assertEquals("2024-03-01", head.getControlValue("view_createtime"));
        assertEquals("RZ-001", head.getControlValue("barcode"));
        assertEquals("待发起", head.getControlValue("view_enrollstatus"));
        // In view mode the header's photo field is disabled and the activity panel is hidden. An
        // existing bill raises no licence message.
        assertFalse(head.isEnabled("picturefield"));
        FormView bill = shown(page, "hom_onbrdinfo");
        assertEquals(OperationStatus.VIEW, bill.getFormShowParameter().getStatus());
        assertEquals("张三", bill.getModel().getDataEntity().getString("name"));
        assertTrue(page.getConfirmMessages().isEmpty());
        assertFalse(page.isVisible("activitypanel"));
    }

    @Test
    public void modifyLocksTheBillAndASecondPageGetsTheLockTip() {
        Object id = bill("张三", "1");
        FormView page = openPage(id);

        // modify switches the embedded bill to EDIT, enables the photo, replaces the modify button
        // with barsave, and takes a DataMutex lock keyed by the bill id as a string and the
        // operation modify.
        page.invokeOperation("modify");

        assertEquals(OperationStatus.EDIT, shown(page, "hom_onbrdinfo").getFormShowParameter().getStatus());
        assertTrue(shown(page, "hom_onbrddetailhead").isEnabled("picturefield"));
        assertFalse(page.isVisible("modify"));
        assertTrue(page.isVisible("barsave"));
        assertTrue(DataMutex.create().isLocked("hom_onbrdinfo", String.valueOf(id), "modify"));

        // A second user's modify is refused with the tip, and the bill stays in VIEW. Closing that
        // page leaves the first user's lock in place, so a third user is refused as well.
        Driver.setUser(2L, "李四");
        FormView second = openPage(id);
        second.invokeOperation("modify");
        assertEquals(List.of("tip: 张三的信息正在被编辑，不能修改，请稍后重试。"), second.getNotifications());
        assertEquals(OperationStatus.VIEW, shown(second, "hom_onbrdinfo").getFormShowParameter().getStatus());
        second.close();
        assertTrue(second.isClosed() && DataMutex.create().isLocked("hom_onbrdinfo", String.valueOf(id), "modify"));
        Driver.setUser(3L, "王五");
        FormView third = openPage(id);
        third.invokeOperation("modify");
        assertEquals(OperationStatus.VIEW, shown(third, "hom_onbrdinfo").getFormShowParameter().getStatus());
    }

    @Test
    public void billSaveSavesTheEmbeddedBillAndReloadsThePage() {
        Object id = bill("张三", "1");
        FormView page = openPage(id);
        page.invokeOperation("modify");
        // The phone set on the embedded model reaches the Store only through btn_billsave. That
        // button then shows the page again with the same onbrdid and a caption built from the bill
        // name.
        shown(page, "hom_onbrdinfo").getModel().setValue("phone", "13800000000");

        page.invokeOperation("btn_billsave");

        assertEquals("13800000000", stored(id).getString("phone"));
        assertEquals(List.of("success: 保存成功!"), page.getNotifications());
        FormView reloaded = shown(page, "hom_persononbrdhandlebody");
        assertEquals(String.valueOf(id), reloaded.getFormShowParameter().getCustomParam("onbrdid"));
        assertEquals("入职办理单-张三", reloaded.getFormShowParameter().getCaption());
    }

    @Test
    public void doconfirmIsRefusedByTheLicenceAndConfirmsNothing() {
        Object id = bill("张三", "2");
        FormView page = openPage(id);

        // doconfirm on a bill at "2" is stopped by the licence tip before any confirm page opens,
        // so enrollstatus stays "2".
        page.invokeOperation("doconfirm");

        assertEquals(List.of("tip: 当前环境没有可用的许可，请联系管理员。"), page.getNotifications());
        assertNull(shown(page, "hom_onbrdconfirmsingle"));
        assertEquals("2", stored(id).getString("enrollstatus"));
    }

    /** Behind the licence check: the confirm page as doconfirm opens it once the licence allows. */
    private static FormView confirmPage(FormView page, Object id) {
        // The close callback is bound to the page's OnbrdBodyHandleInfoPlugin and tagged
        // hom_onbrdconfirmsingle, so closing the confirm form reports back to the handling page.
        // The last argument is null.
        new OnbrdConfirmAppServiceImpl().showOnBrdConfirmPageWithOneData(page, stored(id),
                new CloseCallBack(page.getPlugin(OnbrdBodyHandleInfoPlugin.class), "hom_onbrdconfirmsingle"), null);
        return shown(page, "hom_onbrdconfirmsingle");
    }

    @Test
    public void confirmingOnTheConfirmPageOnboardsTheBill() {
        Object id = bill("张三", "2");
        FormView page = openPage(id);

        // btn_ok moves the bill from "2" to "3", sets synchstatus to "0", and adds the success
        // notification to the handling page.
        confirmPage(page, id).click("btn_ok");

        assertEquals("3", stored(id).getString("enrollstatus"));
        assertEquals("0", stored(id).getString("synchstatus"));
        assertTrue(page.getNotifications().contains("success: 确认入职成功"));
    }

    @Test
    public void confirmingABillThatIsNoLongerWaitingReloadsThePageWithTheReason() {
        Object id = bill("张三", "2");
        FormView page = openPage(id);
        FormView confirm = confirmPage(page, id);
        // The stored status is changed to "4" after the confirm page has opened. btn_ok then
        // refuses, the status stays "4", and the error is carried by the reloaded page rather than
        // the original one.
        DynamicObject bill = stored(id);
        bill.set("enrollstatus", "4");
        Store.save(bill);

        confirm.click("btn_ok");

        assertEquals("4", stored(id).getString("enrollstatus"));
        FormView reloaded = shown(page, "hom_persononbrdhandlebody");
        assertEquals(List.of("error: 入职单不是待入职状态，不能确认入职。"), reloaded.getNotifications());
    }

    @Test
    public void breakupReachesTheTerminateDialog() {
        Object id = bill("张三", "2");
        FormView page = openPage(id);

        page.invokeOperation("breakup");

        FormView dialog = shown(page, "hom_onbrdbreakup");
        // The dialog receives the bill key as a one-element list of Long, converted through its
        // string form. btn_confirm sets the bill to "4" and reloads the page with the same
        // onbrdid.
        assertEquals(List.of(Long.valueOf(String.valueOf(id))), dialog.getFormShowParameter().getCustomParam("breakup_onbrd_person_ids"));
        dialog.click("btn_confirm");
        assertEquals("4", stored(id).getString("enrollstatus"));
        assertEquals(String.valueOf(id), shown(page, "hom_persononbrdhandlebody").getFormShowParameter().getCustomParam("onbrdid"));
    }

    @Test
    public void unsubmitUnsubmitsTheEmbeddedBillAndReloads() {
        Object id = bill("张三", "2");
        DynamicObject bill = stored(id);
        // billstatus "B" is what makes barunsubmitap visible. unsubmit sets it back to "A" and
        // shows the page again.
        bill.set("billstatus", "B");
        Store.save(bill);
        FormView page = openPage(id);
        assertTrue(page.isVisible("barunsubmitap"));

        page.invokeOperation("unsubmit");

        assertEquals("A", stored(id).getString("billstatus"));
        assertNotNull(shown(page, "hom_persononbrdhandlebody"));
    }

    @Test
    public void syncPersonSendsAnOnboardedBillToThePersonnelFile() {
        Object id = bill("张三", "3");
        DynamicObject bill = stored(id);
        // A bill at enrollstatus "3" with synchstatus "3" shows btn_syncperson. The page sends it
        // as the list does: one change record, synchstatus "1" and the success message.
        bill.set("synchstatus", "3");
        Store.save(bill);
        FormView page = openPage(id);
        assertTrue(page.isVisible("btn_syncperson"));

        page.invokeOperation("btn_syncperson");

        assertEquals("1", stored(id).getString("synchstatus"));
        assertEquals(1, Store.load("hpfs_chgrecord", null, null, -1).size());
        assertEquals(List.of("success: 已触发同步，请稍后查看同步结果"), page.getNotifications());
    }

    @Test
    public void closingWithUnsavedChangesAsksFirst() {
        Object id = bill("张三", "1");
        FormView page = openPage(id);
        page.invokeOperation("modify");
        shown(page, "hom_onbrdinfo").getModel().setValue("phone", "13800000000");

        // With an unsaved edit, donothing_close only asks. The Yes answer closes the page and
        // releases the modify lock, and the edited phone never reaches the Store.
        page.invokeOperation("donothing_close");

        assertFalse(page.isClosed());
        assertEquals(List.of("确认退出？"), page.getConfirmMessages());
        page.answerConfirm(MessageBoxResult.Yes);
        assertTrue(page.isClosed());
        assertFalse(DataMutex.create().isLocked("hom_onbrdinfo", String.valueOf(id), "modify"));
        assertNull(stored(id).getString("phone"));
    }
}
