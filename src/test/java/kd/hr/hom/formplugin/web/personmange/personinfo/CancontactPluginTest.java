/*
 * Exercises the emergency-contact tab in the same way. Contacts are seeded as current records with
 * explicit creation times. The tab is opened for the stored bill and candidate, and its dialogs
 * and cards are driven by clicks and confirm answers. Checks count only rows with iscurrentversion
 * true, so a deleted contact kept as history drops out of the count. In these tests the
 * earlier-created contact is the first card, and a newly saved one becomes the last.
 */
package kd.hr.hom.formplugin.web.personmange.personinfo;

import static kd.hr.hom.formplugin.web.personmange.personinfo.PersonInfoTabs.cards;
import static kd.hr.hom.formplugin.web.personmange.personinfo.PersonInfoTabs.lastShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.MessageBoxResult;
import kd.bos.mutex.DataMutex;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Driver;
import kd.bos.standin.FormView;
import kd.bos.standin.Store;

public class CancontactPluginTest {

    private PersonInfoTabs person;
    private DynamicObject friend;

    @Before
    public void setUp() {
        Driver.reset();
        person = new PersonInfoTabs();
        friend = PersonInfoTabs.basedata("hbss_emrgrelation", "朋友");
    }

    /**
     * createTime sets the contact's creation time, which in these tests places it ahead of
     * later-created contacts among the cards.
     */
    private Object contact(String name, String phone, long createTime) {
        return person.record("hcf_cancontact", createTime, Map.of("emrgname", name, "emrgrelation", friend, "emrgphone", phone));
    }

    private FormView addDialog(FormView tab, String name, String phone) {
        tab.click("btn_add");
        FormView dialog = lastShown(tab);
        dialog.getModel().setValue("emrgname", name);
        dialog.getModel().setValue("emrgrelation", friend.getPkValue());
        dialog.getModel().setValue("emrgphone", phone);
        return dialog;
    }

    /**
     * Counts only current versions; history rows left by a delete are not included.
     */
    private int current() {
        return Store.load("hcf_cancontact", new QFilter[]{new QFilter("iscurrentversion", "=", true)}, null, -1).size();
    }

    @Test
    public void aContactAddedAndSavedShowsAsTheLastCard() {
        contact("王五", "13700000000", 1_000L);
        FormView tab = person.openTab("hom_emergencycontact_view");
        FormView dialog = addDialog(tab, "赵六", "13600000000");

        dialog.click("btnsave");

        assertTrue(dialog.isClosed());
        assertEquals(2, cards(tab).size());
        FormView card = cards(tab).get(1);
        assertEquals("赵六(朋友)", card.getModel().getValue("emrgname"));
        assertEquals("13600000000", card.getModel().getValue("emrgphone"));
        // The second card is titled 紧急联系人2, numbered by position.
        assertEquals("紧急联系人2", card.getModel().getValue("emrgcontactitle"));
    }

    @Test
    public void aDuplicateContactIsRefused() {
        contact("王五", "13700000000", 1_000L);
        FormView dialog = addDialog(person.openTab("hom_emergencycontact_view"), "王五", "13700000000");

        dialog.click("btnsave");

        assertEquals("error: 该紧急联系人数据已存在，请勿重复添加。", dialog.getNotifications().get(0));
        // The refused save leaves the single seeded contact as the only current one.
        assertEquals(1, current());
        // With the relation cleared, the name and phone no longer match a stored contact with the
        // same relation, so this save is accepted and the count becomes 2.
        dialog.getModel().setValue("emrgrelation", null);
        dialog.click("btnsave");
        assertTrue(dialog.isClosed());
        assertEquals(2, current());
    }

    @Test
    public void closingWithUnsavedChangesAsksFirst() {
        FormView dialog = addDialog(person.openTab("hom_emergencycontact_view"), "赵六", "13600000000");

        dialog.close();
        assertFalse(dialog.isClosed());
        assertEquals("当前页面有修改未保存，确认放弃修改并退出？", dialog.getConfirmMessages().get(0));
        dialog.answerConfirm(MessageBoxResult.Yes);

        assertTrue(dialog.isClosed());
        // Discarding with Yes leaves no current contact.
        assertEquals(0, current());
    }

    @Test
    public void deletingKeepsTheHistory() {
        Object first = contact("王五", "13700000000", 1_000L);
        contact("赵六", "13600000000", 2_000L);
        FormView tab = person.openTab("hom_emergencycontact_view");
        FormView card = cards(tab).get(0);

        card.click("btn_del");
        card.answerConfirm(MessageBoxResult.Cancel);
        // The lock is keyed by the entity, the record id as a string and the delete action; Cancel
        // must release it.
        assertFalse(DataMutex.create().isLocked("hcf_cancontact", String.valueOf(first), "delete"));
        card.click("btn_del");
        card.answerConfirm(MessageBoxResult.Yes);

        assertEquals("success: 删除成功！", card.getNotifications().get(0));
        assertEquals(1, cards(tab).size());
        assertEquals("赵六(朋友)", cards(tab).get(0).getModel().getValue("emrgname"));
        // The deleted contact stays stored but is no longer the current version.
        assertFalse(Store.loadOne("hcf_cancontact", first).getBoolean("iscurrentversion"));
    }
}
