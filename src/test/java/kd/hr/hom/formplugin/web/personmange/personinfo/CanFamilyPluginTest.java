/*
 * Drives the family-member tab of a candidate's onboarding page end to end. Each test resets the
 * Driver and stores a fresh bill and candidate through PersonInfoTabs. It then opens the tab and
 * works the tab and its dialogs as a user would. Assertions read back the shown cards,
 * notifications and confirm messages, the rows in Store and the DataMutex lock state. Records
 * seeded through member have an id equal to their boid and iscurrentversion true. An edit is
 * therefore checked as a second row under the same boid, and a delete as the old row kept with
 * iscurrentversion false.
 */
package kd.hr.hom.formplugin.web.personmange.personinfo;

import static kd.hr.hom.formplugin.web.personmange.personinfo.PersonInfoTabs.cards;
import static kd.hr.hom.formplugin.web.personmange.personinfo.PersonInfoTabs.lastShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.MessageBoxResult;
import kd.bos.mutex.DataMutex;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Driver;
import kd.bos.standin.FormView;
import kd.bos.standin.Store;

public class CanFamilyPluginTest {

    private PersonInfoTabs person;
    private DynamicObject spouse;
    private DynamicObject china;

    @Before
    public void setUp() {
        // Called ahead of new PersonInfoTabs(), which stores this test's bill and candidate.
        Driver.reset();
        person = new PersonInfoTabs();
        // basedata stores a named row and returns it; the relation and the country are reused by
        // member and addDialog.
        spouse = PersonInfoTabs.basedata("hbss_familymembship", "配偶");
        china = PersonInfoTabs.basedata("bd_country", "中国");
    }

    /**
     * Seeds a current record created at time 1000 whose boid equals its id, and returns the stored
     * id. Map.of accepts no null values, so every field must be given.
     */
    private Object member(String name, String phone) {
        return person.record("hcf_canfamily", 1_000L, Map.of("name", name, "familymembship", spouse,
                "mobilephone", phone, "country", china));
    }

    /**
     * Takes the last form the tab showed as the add dialog. Basedata fields are set by primary
     * key, as a user's pick would be, and the dialog is returned unsaved.
     */
    private FormView addDialog(FormView tab, String name, String phone) {
        tab.click("btn_add");
        FormView dialog = lastShown(tab);
        dialog.getModel().setValue("name", name);
        dialog.getModel().setValue("familymembship", spouse.getPkValue());
        dialog.getModel().setValue("mobilephone", phone);
        dialog.getModel().setValue("country", china.getPkValue());
        return dialog;
    }

    /**
     * Null filters load every stored version, current or not, so a refused or discarded save shows
     * up as an unchanged count.
     */
    private List<DynamicObject> rows() {
        return Store.load("hcf_canfamily", null, null, -1);
    }

    @Test
    public void aMemberAddedAndSavedShowsAsANewCard() {
        FormView tab = person.openTab("hom_canfamily_view");
        FormView dialog = addDialog(tab, "李四", "13800000001");

        dialog.click("btnsave");

        assertTrue(dialog.isClosed());
        // flexpanelap1 is the panel PersonInfoTabs.cards reads; it being visible means the tab
        // left its empty state.
        assertTrue(tab.isVisible("flexpanelap1"));
        FormView card = cards(tab).get(0);
        // The card shows the relation in brackets after the name, e.g. 李四 with 配偶 becomes 李四(配偶).
        assertEquals("李四(配偶)", card.getModel().getValue("name"));
        assertEquals("13800000001", card.getModel().getValue("mobilephone"));
        assertEquals("中国", card.getModel().getValue("country"));
        // The title is numbered from 1 by card position, so the only card is 家庭成员1.
        assertEquals("家庭成员1", card.getModel().getValue("canfamilytitle"));
    }

    @Test
    public void aDuplicateMemberIsRefused() {
        member("李四", "13800000001");
        FormView dialog = addDialog(person.openTab("hom_canfamily_view"), "李四", "13800000001");

        dialog.click("btnsave");

        assertEquals("error: 该家庭成员数据已存在，请勿重复添加。", dialog.getNotifications().get(0));
        assertFalse(dialog.isClosed());
        // Only the seeded row exists, so the refused save wrote nothing.
        assertEquals(1, rows().size());
    }

    @Test
    public void anOnboardedBillRefusesTheSave() {
        FormView dialog = addDialog(person.openTab("hom_canfamily_view"), "李四", "13800000001");
        // The bill's enrollstatus moves from 2 to 3 after the dialog is already open, so the check
        // must happen at save time.
        person.onboard();

        dialog.click("btnsave");

        assertEquals("tip: 该人员已入职，不能进行此操作。", dialog.getNotifications().get(0));
        assertTrue(rows().isEmpty());
    }

    @Test
    public void closingWithUnsavedChangesAsksFirst() {
        FormView tab = person.openTab("hom_canfamily_view");
        tab.click("btn_add");
        // This dialog has no values set, so it closes without asking.
        FormView untouched = lastShown(tab);
        untouched.close();
        assertTrue(untouched.isClosed());

        FormView dialog = addDialog(tab, "李四", "13800000001");
        dialog.close();
        assertFalse(dialog.isClosed());
        assertEquals("当前页面有修改未保存，确认放弃修改并退出？", dialog.getConfirmMessages().get(0));
        // Cancel keeps the dialog open; only Yes below closes it, and closing still saves nothing.
        dialog.answerConfirm(MessageBoxResult.Cancel);
        assertFalse(dialog.isClosed());

        dialog.close();
        dialog.answerConfirm(MessageBoxResult.Yes);
        assertTrue(dialog.isClosed());
        assertTrue(rows().isEmpty());
    }

    @Test
    public void editingFromTheCardSavesANewVersionAndReleasesTheLock() {
        Object id = member("李四", "13800000001");
        FormView tab = person.openTab("hom_canfamily_view");
        FormView card = cards(tab).get(0);

        card.click("btn_edit");
        FormView dialog = lastShown(card);
        assertEquals(OperationStatus.EDIT, dialog.getFormShowParameter().getStatus());
        assertEquals("李四", dialog.getModel().getValue("name"));
        dialog.getModel().setValue("mobilephone", "13900000002");
        dialog.click("btnsave");

        assertTrue(dialog.isClosed());
        assertEquals("13900000002", cards(tab).get(0).getModel().getValue("mobilephone"));
        // Filtering on boid finds both the new version and the old one it replaced.
        List<DynamicObject> versions = Store.load("hcf_canfamily", new QFilter[]{new QFilter("boid", "=", id)}, null, -1);
        assertEquals(2, versions.size());
        assertTrue(versions.stream().anyMatch(v -> !v.getBoolean("iscurrentversion") && "13800000001".equals(v.getString("mobilephone"))));
        // The modify lock taken for the edit must be gone once the save completes.
        assertFalse(DataMutex.create().isLocked("hcf_canfamily", String.valueOf(id), "modify"));
    }

    @Test
    public void deletingKeepsTheHistory() {
        Object id = member("李四", "13800000001");
        FormView tab = person.openTab("hom_canfamily_view");
        FormView card = cards(tab).get(0);

        card.click("btn_del");
        // Answering Cancel must release the delete lock that the first click took.
        card.answerConfirm(MessageBoxResult.Cancel);
        assertFalse(DataMutex.create().isLocked("hcf_canfamily", String.valueOf(id), "delete"));
        card.click("btn_del");
        card.answerConfirm(MessageBoxResult.Yes);

        // Deleting the only card switches the tab to onbrdnullpage.
        assertFalse(tab.isVisible("flexpanelap1"));
        assertTrue(tab.isVisible("onbrdnullpage"));
        DynamicObject kept = Store.loadOne("hcf_canfamily", id);
        assertEquals("李四", kept.getString("name"));
        assertFalse(kept.getBoolean("iscurrentversion"));
    }
}
