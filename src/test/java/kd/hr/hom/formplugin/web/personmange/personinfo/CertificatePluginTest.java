/*
 * Covers the certificate tab, whose cards sit in certificatedpanel rather than the default panel.
 * setUp stores one main identity card created at 2000. Tests that need a second card add a
 * non-main passport created at 1000. The main card still comes first, so the main certificate is
 * ordered ahead of an earlier-created one. Deletion is refused for the only or the main
 * certificate and otherwise asks for confirmation. Editing opens hom_cancreinfo_edit in EDIT
 * status while the permission is held, and in VIEW status once it is withdrawn.
 */
package kd.hr.hom.formplugin.web.personmange.personinfo;

import static kd.hr.hom.formplugin.web.personmange.personinfo.PersonInfoTabs.lastShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.form.MessageBoxResult;
import kd.bos.mutex.DataMutex;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.standin.Driver;
import kd.bos.standin.FormView;
import kd.bos.standin.Store;

public class CertificatePluginTest {

    private PersonInfoTabs person;
    private Object idCard;
    /**
     * Assigned only by tests that need a second, non-main certificate.
     */
    private Object passport;

    @Before
    public void setUp() {
        Driver.reset();
        person = new PersonInfoTabs();
        idCard = certificate(2_000L, "身份证", "110101199001011234", true);
    }

    /**
     * The main flag is stored in ismajora; the type is a newly stored basedata row on every call.
     */
    private Object certificate(long createTime, String type, String number, boolean main) {
        return person.record("hcf_cancre", createTime, Map.of("credentialstype",
                PersonInfoTabs.basedata("hbss_credentialstype", type), "number", number, "ismajora", main));
    }

    /**
     * Points PersonInfoTabs.cards at this tab's certificatedpanel instead of flexpanelap1.
     */
    private List<FormView> cards(FormView tab) {
        return PersonInfoTabs.cards(tab, "certificatedpanel");
    }

    @Test
    public void theTabShowsOneCardPerCertificateMainFirst() {
        passport = certificate(1_000L, "护照", "E12345678", false);

        List<FormView> cards = cards(person.openTab("hom_cancreshow"));

        assertEquals(2, cards.size());
        assertEquals("110101199001011234", cards.get(0).getModel().getValue("number"));
        assertEquals("护照", cards.get(1).getModel().getDataEntity().getDynamicObject("credentialstype").getString("name"));
        // The passport card, which is not main, hides viewap.
        assertFalse(cards.get(1).isVisible("viewap"));
    }

    @Test
    public void theOnlyOrTheMainCertificateIsNotDeleted() {
        // With a single certificate, the delete is refused outright.
        FormView only = cards(person.openTab("hom_cancreshow")).get(0);
        only.click("btn_del");
        assertEquals("tip: 删除失败，证件为必填项。", only.getNotifications().get(0));

        passport = certificate(1_000L, "护照", "E12345678", false);
        // The tab is reopened so it shows the added passport; the main card at index 0 is then
        // refused with a different message.
        FormView main = cards(person.openTab("hom_cancreshow")).get(0);
        main.click("btn_del");
        assertEquals("tip: 主证件无法删除", main.getNotifications().get(0));
        // Neither refusal asked for confirmation.
        assertTrue(only.getConfirmMessages().isEmpty() && main.getConfirmMessages().isEmpty());
    }

    @Test
    public void anotherCertificateIsDeletedAfterYesAndTheTabShowsTheRest() {
        passport = certificate(1_000L, "护照", "E12345678", false);
        FormView tab = person.openTab("hom_cancreshow");
        FormView card = cards(tab).get(1);

        card.click("btn_del");
        assertEquals("请再次确认删除此条证件信息内容。", card.getConfirmMessages().get(0));
        card.answerConfirm(MessageBoxResult.Yes);

        // After Yes the deleted card closes and its record is no longer current.
        assertTrue(card.isClosed());
        assertTrue(Store.load("hcf_cancre", new QFilter[]{new QFilter("id", "=", passport),
                new QFilter("iscurrentversion", "=", true)}, null, -1).isEmpty());
        assertEquals(1, cards(tab).size());
        assertFalse(DataMutex.create().isLocked("hcf_cancre", String.valueOf(passport), "delete"));
    }

    @Test
    public void editInTheDialogWithThePermissionShowsOnTheRefreshedTabAndViewWithout() {
        FormView tab = person.openTab("hom_cancreshow");
        FormView card = cards(tab).get(0);

        card.click("btn_edit");
        FormView dialog = lastShown(card);
        assertEquals("hom_cancreinfo_edit", dialog.getFormShowParameter().getFormId());
        assertEquals(OperationStatus.EDIT, dialog.getFormShowParameter().getStatus());
        assertEquals("110101199001011234", dialog.getModel().getValue("number"));
        PersonInfoTabs.save(dialog, Map.of("number", "110101199001019999"));
        // The tab is refreshed explicitly before its cards are read back.
        tab.invokeOperation("refresh");
        assertEquals("110101199001019999", cards(tab).get(0).getModel().getValue("number"));

        // Locks left from the first edit are cleared, so the second click depends only on the
        // withdrawn permission.
        DataMutex.clear();
        // The same permission is withdrawn from user 1 on both the view form and the tab; without
        // it, edit opens the dialog in VIEW status.
        PermissionServiceHelper.withdraw(1L, "hom_cancreinfo_view", "4715a0df000000ac");
        PermissionServiceHelper.withdraw(1L, "hom_cancreshow", "4715a0df000000ac");
        card.click("btn_edit");
        assertEquals(OperationStatus.VIEW, lastShown(card).getFormShowParameter().getStatus());
    }

    @Test
    public void certificatesAddedInTheDialogShowAsCardsWhenItCloses() {
        FormView tab = person.openTab("hom_cancreshow");
        tab.click("btn_add");
        FormView dialog = lastShown(tab);
        assertEquals(OperationStatus.ADDNEW, dialog.getFormShowParameter().getStatus());
        PersonInfoTabs.save(dialog, Map.of("credentialstype", PersonInfoTabs.basedata("hbss_credentialstype", "护照").getPkValue(),
                "number", "E12345678"));
        tab.click("btn_add");
        // The second add sets only the number, leaving the other fields as the dialog supplies
        // them.
        PersonInfoTabs.save(lastShown(tab), Map.of("number", "G87654321"));

        // Three cards means the identity card plus both saves, with no refresh call in between.
        // The two added numbers are compared as a set, so their order is not asserted.
        assertEquals(3, cards(tab).size());
        assertEquals(Set.of("E12345678", "G87654321"), Set.of(cards(tab).get(1).getModel().getValue("number"),
                cards(tab).get(2).getModel().getValue("number")));
    }
}
