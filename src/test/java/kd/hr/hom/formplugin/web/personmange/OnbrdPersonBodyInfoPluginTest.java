/*
 * Checks the onboarding person-info page, opened with a bill id and a candidate id from
 * PersonInfoTabs. It covers which child views are embedded under the user's permissions. It also
 * covers the contact panel's modify, save and close buttons, which take and release a modify lock
 * on the bill. The unsaved-change confirmation must still free that lock for another user.
 * Finally, the view button opens the bill's handling page. Driver.setUser switches the acting user
 * so that two sessions can conflict over the same bill.
 */
package kd.hr.hom.formplugin.web.personmange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.form.MessageBoxResult;
import kd.bos.mutex.DataMutex;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.standin.Driver;
import kd.bos.standin.FormView;
import kd.hr.hom.formplugin.web.personmange.personinfo.PersonInfoTabs;

public class OnbrdPersonBodyInfoPluginTest {

    /**
     * Built fresh for each test; it supplies the bill and candidate ids that every page is opened
     * with.
     */
    private PersonInfoTabs person;

    @Before
    public void setUp() {
        Driver.reset();
        person = new PersonInfoTabs();
    }

    private FormView openPage() {
        // Both ids are passed as strings inside the custom parameter map.
        return Driver.openForm("hom_onbrdpersoninfo",
                Map.of("onbrdid", String.valueOf(person.billId), "candidateid", String.valueOf(person.candidateId)));
    }

    /**
     * Lists the form ids of shown forms that are still open, in the order they were shown.
     */
    private static List<String> embedded(FormView page) {
        return page.getShownForms().stream().filter(form -> !form.isClosed())
                .map(form -> form.getFormShowParameter().getFormId()).toList();
    }

    private static FormView contact(FormView page) {
        return page.getEmbeddedForm("contactpanel");
    }

    @Test
    public void theHeaderAndTheCardsTheUserMayViewAreEmbedded() {
        // Removes one permission from user 1 on hom_onbrdcheckinfo. The check card must then be
        // hidden and left out of the embedded forms.
        PermissionServiceHelper.withdraw(1L, "hom_onbrdcheckinfo", "47150e89000000ac");

        FormView page = openPage();

        // The order is compared as well, so a change in embedding order fails this assertion.
        assertEquals(List.of("hom_onbrdpersoninfohead", "hom_cancreshow", "hom_bankcard_view", "hom_educationexp_view",
                "hom_emergencycontact_view", "hom_canfamily_view", "hom_canlanguage_view", "hom_previousworkexp_view",
                "hom_rsmpatinv_view", "hom_onbrdpersonbaseinfo", "hom_onbrdcontactinfo"), embedded(page));
        assertFalse(page.isVisible("checkcardap"));
        // Card views receive the bill id as a string under the custom parameter id.
        assertEquals(String.valueOf(person.billId), page.getEmbeddedForm("bankcardpanel").getFormShowParameter().getCustomParam("id"));
    }

    @Test
    public void contactModifySaveAndCloseRunUnderTheBillLock() {
        FormView page = openPage();

        // The operation key is spelled btn_contactmodity, and the visibility checks use the same
        // spelling.
        page.invokeOperation("btn_contactmodity");
        assertEquals(OperationStatus.EDIT, contact(page).getFormShowParameter().getStatus());
        assertFalse(page.isVisible("btn_contactmodity"));
        assertTrue(page.isVisible("btn_contactsave"));
        // A second user opens the same bill while user 1 still holds the modify lock.
        Driver.setUser(2L, "李四");
        FormView second = openPage();
        second.invokeOperation("btn_contactmodity");
        // The second user's modify attempt stays in VIEW and produces one notification instead of
        // entering edit.
        assertEquals(OperationStatus.VIEW, contact(second).getFormShowParameter().getStatus());
        assertEquals(1, second.getNotifications().size());

        Driver.setUser(1L, "admin");
        page.invokeOperation("btn_contactsave");
        assertEquals(OperationStatus.VIEW, contact(page).getFormShowParameter().getStatus());
        assertTrue(page.isVisible("btn_contactmodity"));
        // Saving must release the lock keyed by entity hom_onbrdinfo, the bill id and the modify
        // action.
        assertFalse(DataMutex.create().isLocked("hom_onbrdinfo", String.valueOf(person.billId), "modify"));

        page.invokeOperation("btn_contactmodity");
        // Closing without changes also returns the panel to VIEW and releases the lock.
        page.invokeOperation("btn_contactclose");
        assertEquals(OperationStatus.VIEW, contact(page).getFormShowParameter().getStatus());
        assertFalse(DataMutex.create().isLocked("hom_onbrdinfo", String.valueOf(person.billId), "modify"));
    }

    @Test
    public void leavingUnsavedContactChangesReleasesTheBillLockForAnotherUser() {
        FormView page = openPage();
        FormView second = openPage();
        page.invokeOperation("btn_contactmodity");
        // This change to the contact model is what makes close ask before leaving.
        contact(page).getModel().setValue("phone", "13900000000");

        page.invokeOperation("btn_contactclose");
        assertEquals(List.of("检测到您有更改内容，是否不保存直接退出？"), page.getConfirmMessages());
        // Answering Yes discards the change. The lock must be released here too, or the second
        // user below would stay in VIEW.
        page.answerConfirm(MessageBoxResult.Yes);
        assertEquals(OperationStatus.VIEW, contact(page).getFormShowParameter().getStatus());

        Driver.setUser(2L, "李四");
        second.invokeOperation("btn_contactmodity");
        assertEquals(OperationStatus.EDIT, contact(second).getFormShowParameter().getStatus());
    }

    @Test
    public void viewOpensTheBillPage() {
        FormView page = openPage();

        page.invokeOperation("donothing_view");

        // The bill page is the most recently shown form. Its caption is a fixed prefix plus the
        // person's name, and the bill id is passed as onbrdid.
        FormView bill = page.getShownForms().get(page.getShownForms().size() - 1);
        assertEquals("hom_persononbrdhandlebody", bill.getFormShowParameter().getFormId());
        assertEquals("入职办理单-张三", bill.getFormShowParameter().getCaption());
        assertEquals(person.billId, bill.getFormShowParameter().getCustomParam("onbrdid"));
    }
}
