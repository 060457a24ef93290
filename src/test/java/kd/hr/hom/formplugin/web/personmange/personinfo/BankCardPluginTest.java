/*
 * Checks the bank-card tab of the person-info page and the card and edit forms it opens. The tab
 * embeds one card per stored bank card, newest first, or an empty page when there are none. Add
 * and edit both go through the hom_bankcard_edit dialog, and edit holds a modify lock on the card
 * until save or close. Delete asks first unless the record is already gone, and it leaves no
 * history row, whereas a saved edit leaves one. Once the bill is onboarded, add is hidden and
 * cards offer only view. PersonInfoTabs supplies the person, the records and the helper methods.
 */
package kd.hr.hom.formplugin.web.personmange.personinfo;

import static kd.hr.hom.formplugin.web.personmange.personinfo.PersonInfoTabs.cards;
import static kd.hr.hom.formplugin.web.personmange.personinfo.PersonInfoTabs.lastShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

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

public class BankCardPluginTest {

    private PersonInfoTabs person;
    /**
     * older and newer hold the ids of the cards saved by twoCards and are set only in tests that
     * call it.
     */
    private Object older;
    private Object newer;

    @Before
    public void setUp() {
        Driver.reset();
        person = new PersonInfoTabs();
    }

    private void twoCards() {
        // The tab is expected to show the card recorded with 2_000L first and the one with 1_000L
        // second, so that number sets the newest-first order.
        older = person.record("hcf_canbankcard", 1_000L, Map.of("name", "张三", "account", "6222001",
                "bankdeposit", PersonInfoTabs.basedata("bd_bebank", "招商银行")));
        newer = person.record("hcf_canbankcard", 2_000L, Map.of("name", "张三", "account", "6222002",
                "bankdeposit", PersonInfoTabs.basedata("bd_bebank", "工商银行")));
    }

    @Test
    public void theTabEmbedsOneCardPerBankCardNewestFirst() {
        twoCards();

        FormView tab = person.openTab("hom_bankcard_view");

        List<FormView> cards = cards(tab);
        assertEquals(2, cards.size());
        assertEquals("张三", cards.get(0).getControlValue("name"));
        // Name and bank are read as control values, while the account is read from the model.
        assertEquals("6222002", cards.get(0).getModel().getValue("account"));
        assertEquals("工商银行", cards.get(0).getControlValue("bankdeposit"));
        assertEquals("6222001", cards.get(1).getModel().getValue("account"));
        assertEquals("招商银行", cards.get(1).getControlValue("bankdeposit"));
        // While cards exist, the empty page stays hidden.
        assertFalse(tab.isVisible("onbrdnullpage"));
    }

    @Test
    public void withNoBankCardTheTabShowsTheEmptyPage() {
        FormView tab = person.openTab("hom_bankcard_view");

        // With no card, the card container flexpanelap1 is hidden and the empty page embeds
        // hom_onbrdnullpage.
        assertFalse(tab.isVisible("flexpanelap1"));
        assertTrue(tab.isVisible("onbrdnullpage"));
        assertEquals("hom_onbrdnullpage", tab.getEmbeddedForm("onbrdnullpage").getFormShowParameter().getFormId());
    }

    @Test
    public void cardsAddedInTheEditDialogShowOnTheTabUntilTheBillIsOnboarded() {
        FormView tab = person.openTab("hom_bankcard_view");
        tab.click("btn_add");

        FormView dialog = lastShown(tab);
        assertEquals("hom_bankcard_edit", dialog.getFormShowParameter().getFormId());
        assertEquals(OperationStatus.ADDNEW, dialog.getFormShowParameter().getStatus());
        // Saving closes the dialog, which is checked below for the first one.
        PersonInfoTabs.save(dialog, Map.of("name", "张三", "account", "6222001"));
        tab.click("btn_add");
        PersonInfoTabs.save(lastShown(tab), Map.of("name", "张三", "account", "6222002"));
        assertTrue(dialog.isClosed());
        // The accounts are compared as a set because the order of the two added cards is not
        // checked.
        assertEquals(Set.of("6222001", "6222002"), cards(tab).stream().map(card -> card.getModel().getValue("account")).collect(Collectors.toSet()));

        // After onboarding, a newly opened tab hides add, and clicking it opens no edit dialog.
        person.onboard();
        FormView onboarded = person.openTab("hom_bankcard_view");
        onboarded.click("btn_add");
        assertFalse(onboarded.isVisible("btn_add"));
        assertTrue(onboarded.getShownForms().stream().noneMatch(f -> "hom_bankcard_edit".equals(f.getFormShowParameter().getFormId())));
    }

    @Test
    public void aConfirmedDeleteRemovesTheCardWithoutHistoryAndTheTabShowsOne() {
        twoCards();
        FormView tab = person.openTab("hom_bankcard_view");
        FormView card = cards(tab).get(0);

        card.click("btn_del");
        // Delete asks first, and only Yes removes the record.
        assertEquals("确认删除当前记录？", card.getConfirmMessages().get(0));
        card.answerConfirm(MessageBoxResult.Yes);

        assertEquals("success: 删除成功！", card.getNotifications().get(0));
        // No row whose boid equals the deleted card's id remains, so no history copy is kept. The
        // tab drops to the older card, and the delete lock is released.
        assertTrue(Store.load("hcf_canbankcard", new QFilter[]{new QFilter("boid", "=", newer)}, null, -1).isEmpty());
        assertEquals(1, cards(tab).size());
        assertEquals("6222001", cards(tab).get(0).getModel().getValue("account"));
        assertFalse(DataMutex.create().isLocked("hcf_canbankcard", String.valueOf(newer), "delete"));
    }

    @Test
    public void aCardDeletedMeanwhileIsReportedInsteadOfAsked() {
        twoCards();
        FormView card = cards(person.openTab("hom_bankcard_view")).get(1);
        // The card is deleted directly in the store after it was shown, so btn_del finds the
        // record gone and shows a tip instead of a confirmation.
        Store.delete("hcf_canbankcard", new QFilter[]{new QFilter("id", "=", older)});

        card.click("btn_del");

        assertTrue(card.getConfirmMessages().isEmpty());
        assertEquals("tip: 该条银行卡信息不存在或已被删除，请刷新页面。", card.getNotifications().get(0));
    }

    @Test
    public void editInTheDialogUnderTheModifyLockShowsOnTheRefreshedTab() {
        twoCards();
        FormView tab = person.openTab("hom_bankcard_view");
        // Index 1 is the older card under newest-first order.
        FormView card = cards(tab).get(1);

        card.click("btn_edit");

        FormView dialog = lastShown(card);
        assertEquals("hom_bankcard_edit", dialog.getFormShowParameter().getFormId());
        assertEquals(OperationStatus.EDIT, dialog.getFormShowParameter().getStatus());
        assertEquals(older, dialog.getFormShowParameter().getCustomParam("id"));
        // Opening edit takes the modify lock keyed on the card id.
        assertTrue(DataMutex.create().isLocked("hcf_canbankcard", String.valueOf(older), "modify"));
        dialog.getModel().setValue("account", "6222009");
        dialog.close();
        assertEquals(List.of("当前页面有修改未保存，确认放弃修改并退出？"), dialog.getConfirmMessages());
        // Cancel keeps the dialog open with the unsaved change.
        dialog.answerConfirm(MessageBoxResult.Cancel);
        assertFalse(dialog.isClosed());
        dialog.click("btnsave");
        assertTrue(dialog.isClosed());
        // Saving closes the dialog and releases the lock.
        assertFalse(DataMutex.create().isLocked("hcf_canbankcard", String.valueOf(older), "modify"));
        // refresh rebuilds the cards from stored data, so the edited account appears on the older
        // card.
        tab.invokeOperation("refresh");
        assertEquals("6222009", cards(tab).get(1).getModel().getValue("account"));
        // the two cards and the history copy of the edited one
        assertEquals(3, Store.load("hcf_canbankcard", null, null, -1).size());
    }

    @Test
    public void withoutEditPermissionOrWhileLockedEditOpensTheDialogReadOnly() {
        twoCards();
        FormView card = cards(person.openTab("hom_bankcard_view")).get(1);
        Driver.setUser(9L, "他人");
        // Another user holds the modify lock, so user 1's edit should open read-only with a tip.
        DataMutex.create().require("hcf_canbankcard", String.valueOf(older), "modify");
        Driver.setUser(1L, "admin");

        card.click("btn_edit");
        assertEquals(OperationStatus.VIEW, lastShown(card).getFormShowParameter().getStatus());
        assertTrue(card.getNotifications().get(0).startsWith("tip: "));

        // The locks are cleared so that the permission path is tested on its own.
        DataMutex.clear();
        PermissionServiceHelper.withdraw(1L, "hom_bankcard_show", "4715a0df000000ac");
        card.click("btn_edit");
        assertEquals(OperationStatus.VIEW, lastShown(card).getFormShowParameter().getStatus());
        // Without the permission, the dialog opens in VIEW and no lock is taken.
        assertFalse(DataMutex.create().isLocked("hcf_canbankcard", String.valueOf(older), "modify"));
    }

    @Test
    public void cardsOfAnOnboardedBillOfferViewOnly() {
        twoCards();
        person.onboard();
        FormView card = cards(person.openTab("hom_bankcard_view")).get(0);

        // On an onboarded bill, delete neither asks nor confirms, and view opens in VIEW.
        card.click("btn_del");
        card.click("btn_view");

        assertTrue(card.getConfirmMessages().isEmpty());
        assertEquals(OperationStatus.VIEW, lastShown(card).getFormShowParameter().getStatus());
    }
}
