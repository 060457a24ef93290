/*
 * Tests the person page's configurable extension area and the forms it embeds. setUp registers
 * three objects in order: a single-row object, a card object and a table object. Their indexes 0,
 * 1 and 2 appear in the panel, toolbar and button keys such as advconaphcfext0 and btn_modity0.
 * Helpers store records and attachments and read back current versions. The tests cover edit
 * locks, permissions, versioned saves and refusal of operations once the person is onboarded.
 */
package kd.hr.hom.formplugin.web.personmange.personinfo.ext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.mutex.DataMutex;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.standin.Driver;
import kd.bos.standin.FormView;
import kd.bos.standin.Store;
import kd.hr.hom.formplugin.web.personmange.personinfo.PersonInfoTabs;

/** The person page's extension area: one single-row, one card and one table object configured. */
public class HcfExtInfoTest {

    private PersonInfoTabs person;

    @Before
    public void setUp() {
        Driver.reset();
        person = new PersonInfoTabs();
        // Passing null for showType with ismul false makes this the single-row object, edited
        // through its own info form.
        config("hcf_canhealth", "健康状况", false, null, "hom_canhealthinfo", "hom_canhealthinfo");
        config("hcf_canlangskill", "语言能力", true, "card", "hom_canextaddview", "hom_canextedit");
        config("hcf_cantraining", "培训经历", true, "table", "hom_cantrainingtable", "hom_cantrainingedit");
    }

    /**
     * Stores the entity object and an onboarding config pointing at it. showType is set separately
     * because Map.of rejects null values, and the single-row config passes null. Every config
     * shares the same show form and the column list that the card test reads back.
     */
    private void config(String number, String name, boolean mul, String showType, String viewInfo, String editInfo) {
        DynamicObject obj = Store.newObject("bos_entityobject");
        obj.set("number", number);
        obj.set("name", name);
        Store.save(obj);
        DynamicObject config = Store.newObject("hom_onbrdinfoconfig");
        Map.of("obj", obj, "ismul", mul, "viewinfo", viewInfo, "editinfo", editInfo, "showinfo", "hom_canextshowcard",
                "showcols", "language,proficiency,certdate,ismain").forEach(config::set);
        config.set("showtype", showType);
        Store.save(config);
    }

    /** The person page, whose extension area this plug-in builds. */
    private FormView openArea() {
        // Both ids are passed as strings. The last test passes the raw values to a different form
        // instead.
        return Driver.openForm("hom_onbrdpersoninfo", Map.of("onbrdid", String.valueOf(person.billId),
                "candidateid", String.valueOf(person.candidateId)));
    }

    private Object langSkill(long createTime) {
        // The certificate date is a java.util.Date at 2020-01-02, which the card renders back as
        // that day.
        return person.record("hcf_canlangskill", createTime, Map.of("language", PersonInfoTabs.basedata("hbss_language", "英语"),
                "proficiency", "熟练", "certdate", new Date(java.sql.Date.valueOf("2020-01-02").getTime()), "ismain", false));
    }

    /**
     * Writes an attachment row linked by bill type, record id as a string and the
     * attachmentpanelap panel. The fnumber is derived from the file name so each attachment gets
     * its own value.
     */
    private static void attach(String entity, Object recordId, String name) {
        DynamicObject row = Store.newObject(AttachmentServiceHelper.ENTITY);
        Map.of("fbilltype", entity, "finterid", String.valueOf(recordId), "fattachmentpanel", "attachmentpanelap",
                "fnumber", "uid-" + name, "fattachmentname", name).forEach(row::set);
        Store.save(row);
    }

    /**
     * Counts the attachments that AttachmentServiceHelper returns for the record on the same panel
     * that attach writes to.
     */
    private static int attachments(String entity, Object recordId) {
        return AttachmentServiceHelper.getAttachments(entity, String.valueOf(recordId), "attachmentpanelap").size();
    }

    /**
     * Records are versioned, so only rows flagged iscurrentversion are the live data. Older
     * versions stay in Store.
     */
    private static List<DynamicObject> current(String entity) {
        return Store.load(entity, new QFilter[]{new QFilter("iscurrentversion", "=", true)}, null, -1);
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> items(Map<String, Object> metadata) {
        return (List<Map<String, Object>>) metadata.get("items");
    }

    /**
     * Returns the form shown most recently and throws if none has been shown yet.
     */
    private static FormView lastShown(FormView view) {
        return view.getShownForms().get(view.getShownForms().size() - 1);
    }

    @Test
    public void theAreaShowsTheViewablePanelsAndASingleRowPanelEditsUnderALock() {
        person.record("hcf_canhealth", 1_000L, Map.of("health", "良好"));
        // Withdrawing this permission item on the card view form hides panel 1, so only panels 0
        // and 2 are built.
        PermissionServiceHelper.withdraw(RequestContext.get().getCurrUserId(), "hom_canextaddview", "47150e89000000ac");
        FormView area = openArea();
        List<Map<String, Object>> panels = items(area.getControlMetadata("hcfext"));
        assertEquals(List.of("advconaphcfext0", "advconaphcfext2"), panels.stream().map(p -> p.get("key")).toList());
        assertEquals(List.of("健康状况", "培训经历"), panels.stream().map(p -> p.get("name")).toList());
        // In view mode the save button of the single-row panel is hidden.
        assertFalse(area.isVisible("btn_save0"));

        area.itemClick("advcontoolbaraphcfext0", "btn_modity0");
        FormView edit = area.getEmbeddedForm("flexpanelaphcfext0");
        assertEquals(OperationStatus.EDIT, edit.getFormShowParameter().getStatus());
        // The single-row modify lock is keyed by the candidate id, not by a record id.
        assertTrue(DataMutex.create().isLocked("hcf_canhealth", String.valueOf(person.candidateId), "modify"));
        edit.getModel().setValue("health", "优秀");
        area.itemClick("advcontoolbaraphcfext0", "btn_save0");

        FormView view = area.getEmbeddedForm("flexpanelaphcfext0");
        assertEquals(OperationStatus.VIEW, view.getFormShowParameter().getStatus());
        assertEquals("优秀", view.getModel().getValue("health"));
        assertTrue(area.isVisible("btn_modity0") && !area.isVisible("btn_save0"));
        // Saving returns the panel to VIEW with the new value, swaps the buttons back and releases
        // the lock.
        assertFalse(DataMutex.create().isLocked("hcf_canhealth", String.valueOf(person.candidateId), "modify"));

        area.itemClick("advcontoolbaraphcfext0", "btn_modity0");
        area.getEmbeddedForm("flexpanelaphcfext0").getModel().setValue("health", "一般");
        area.itemClick("advcontoolbaraphcfext0", "btn_cancel0");
        // Cancelling with unsaved changes asks first. Until the answer, the form stays in EDIT and
        // the lock is held.
        assertEquals(1, area.getConfirmMessages().size());
        assertEquals(OperationStatus.EDIT, area.getEmbeddedForm("flexpanelaphcfext0").getFormShowParameter().getStatus());
        assertTrue(DataMutex.create().isLocked("hcf_canhealth", String.valueOf(person.candidateId), "modify"));
        area.answerConfirm(MessageBoxResult.Yes);
        assertEquals(OperationStatus.VIEW, area.getEmbeddedForm("flexpanelaphcfext0").getFormShowParameter().getStatus());
        assertFalse(DataMutex.create().isLocked("hcf_canhealth", String.valueOf(person.candidateId), "modify"));
        // After Yes the panel returns to VIEW and the discarded edit is never stored, so the
        // current version keeps the earlier saved value.
        assertEquals("优秀", current("hcf_canhealth").get(0).getString("health"));
    }

    @Test
    public void aModifyOfAnObjectEditedElsewhereStaysInView() {
        // Another user takes the modify lock on the same candidate. The test then switches back
        // before opening the page.
        Driver.setUser(9L, "他人");
        DataMutex.create().require("hcf_canhealth", String.valueOf(person.candidateId), "modify");
        Driver.setUser(1L, "admin");
        FormView area = openArea();

        area.itemClick("advcontoolbaraphcfext0", "btn_modity0");

        // The conflicting lock produces a tip and the panel stays in VIEW.
        assertEquals("tip: 该信息正在被其他用户编辑，请稍后重试。", area.getNotifications().get(0));
        assertEquals(OperationStatus.VIEW, area.getEmbeddedForm("flexpanelaphcfext0").getFormShowParameter().getStatus());
    }

    @Test
    public void aModifyWithoutTheEditRightLeavesTheObjectUnlocked() {
        // With this permission item withdrawn on the single-row form, modify must not take the
        // lock.
        PermissionServiceHelper.withdraw(RequestContext.get().getCurrUserId(), "hom_canhealthinfo", "4715a0df000000ac");
        openArea().itemClick("advcontoolbaraphcfext0", "btn_modity0");
        assertFalse(DataMutex.create().isLocked("hcf_canhealth", String.valueOf(person.candidateId), "modify"));
    }

    @Test
    public void aPanelInItsConfiguredContainerIsEditedThere() {
        DynamicObject config = Store.load("hom_onbrdinfoconfig", null, null, -1).get(0);
        // showflex names the container in which the panel's form is embedded, in place of the
        // default flexpanelaphcfext0.
        config.set("showflex", "healthflex");
        Store.save(config);
        FormView area = openArea();
        area.itemClick("advcontoolbaraphcfext0", "btn_modity0");
        assertEquals(OperationStatus.EDIT, area.getEmbeddedForm("healthflex").getFormShowParameter().getStatus());
        area.getEmbeddedForm("healthflex").getModel().setValue("health", "一般");
        area.itemClick("advcontoolbaraphcfext0", "btn_cancel0");
        area.answerConfirm(MessageBoxResult.Yes);
        assertEquals(OperationStatus.VIEW, area.getEmbeddedForm("healthflex").getFormShowParameter().getStatus());
    }

    @Test
    public void cardsShowTheFieldsAndAddAndDeleteChangeThem() {
        Object skill = langSkill(1_000L);
        attach("hcf_canlangskill", skill, "证书.pdf");
        FormView cards = openArea().getEmbeddedForm("flexpanelaphcfext1");
        FormView card = cards.getEmbeddedForm("hcfextpanel0");
        // The card title is the configured object name followed by the card's number, starting at
        // 1.
        assertEquals("语言能力1", card.getModel().getValue("titleinfo"));
        // One label-and-value line is rendered per configured show column, in showcols order. The
        // date is formatted yyyy-MM-dd and the false ismain becomes a text label.
        assertEquals(List.of("语种：英语", "熟练程度：熟练", "取证日期：2020-01-02", "是否母语：否"),
                items(card.getControlMetadata("hcfextpanel")).stream().map(row -> items(row).get(0).get("name")).toList());

        cards.click("btn_add");
        FormView add = lastShown(cards);
        // Add opens the configured editinfo form, and saving it closes the dialog and adds a
        // second card.
        assertEquals("hom_canextedit", add.getFormShowParameter().getFormId());
        add.getModel().setValue("proficiency", "一般");
        add.click("btnsave");
        assertTrue(add.isClosed());
        assertEquals(2, items(cards.getControlMetadata("showcardinfopanel")).size());

        card.click("btn_del");
        card.answerConfirm(MessageBoxResult.Cancel);
        // Cancelling the delete confirmation leaves no delete lock on the record.
        assertFalse(DataMutex.create().isLocked("hcf_canlangskill", String.valueOf(skill), "delete"));
        card.click("btn_del");
        card.answerConfirm(MessageBoxResult.Yes);
        // Yes removes the record and its attachments and frees the lock. Only the card added above
        // remains current.
        assertEquals(1, current("hcf_canlangskill").size());
        assertEquals(0, attachments("hcf_canlangskill", skill));
        assertFalse(DataMutex.create().isLocked("hcf_canlangskill", String.valueOf(skill), "delete"));
    }

    @Test
    public void withNoRecordTheCardPageShowsTheEmptyPage() {
        FormView cards = openArea().getEmbeddedForm("flexpanelaphcfext1");

        // With no records, the empty-page form is embedded and the card panel is hidden.
        assertEquals("hom_onbrdnullpage", cards.getEmbeddedForm("onbrdnullpage").getFormShowParameter().getFormId());
        assertFalse(cards.isVisible("showcardinfopanel"));
    }

    @Test
    public void theTableListsTheRecordsAndAddsModifiesViewsAndDeletes() {
        Object older = person.record("hcf_cantraining", 1_000L, Map.of("trainname", "安全培训"));
        Object newer = person.record("hcf_cantraining", 2_000L, Map.of("trainname", "入职培训"));
        attach("hcf_cantraining", newer, "结业证书.pdf");
        FormView table = openArea().getEmbeddedForm("flexpanelaphcfext2");
        // Table rows are listed newest first, so row 0 is the record created at 2000.
        assertEquals(List.of("入职培训", "安全培训"),
                table.getModel().getEntryEntity("entryentity").stream().map(row -> row.getString("trainname")).toList());

        table.invokeOperation("donothing_add");
        // The add dialog's caption is the configured object name.
        assertEquals("培训经历", lastShown(table).getFormShowParameter().getCaption());

        table.getModel().setEntryCurrentRowIndex("entryentity", 0);
        table.invokeOperation("donothing_view");
        assertEquals(OperationStatus.VIEW, lastShown(table).getFormShowParameter().getStatus());
        table.invokeOperation("donothing_modify");
        FormView modify = lastShown(table);
        assertEquals(OperationStatus.EDIT, modify.getFormShowParameter().getStatus());
        // The modify form loads the attachments stored for the selected record.
        assertEquals("结业证书.pdf", ((AttachmentPanel) modify.getControl("attachmentpanelap")).getAttachmentData().get(0).get("name"));
        modify.getModel().setValue("trainname", "新员工培训");
        modify.click("btnsave");
        assertEquals("新员工培训", table.getModel().getEntryRowEntity("entryentity", 0).getString("trainname"));
        // Saving writes the new name back into row 0 and releases the modify lock.
        assertFalse(DataMutex.create().isLocked("hcf_cantraining", String.valueOf(newer), "modify"));

        table.invokeOperation("donothing_delete");
        table.answerConfirm(MessageBoxResult.Cancel);
        assertFalse(DataMutex.create().isLocked("hcf_cantraining", String.valueOf(newer), "delete"));
        table.invokeOperation("donothing_delete");
        table.answerConfirm(MessageBoxResult.Yes);
        // After Yes only the older record is listed and the deleted one's attachments are gone.
        assertEquals(List.of("安全培训"),
                table.getModel().getEntryEntity("entryentity").stream().map(row -> row.getString("trainname")).toList());
        assertEquals(0, attachments("hcf_cantraining", newer));

        // The remaining record is removed from Store directly. Deleting it again through the table
        // must end without a lock.
        Store.delete("hcf_cantraining", new QFilter[]{new QFilter("id", "=", older)});
        table.invokeOperation("donothing_delete");
        assertFalse(DataMutex.create().isLocked("hcf_cantraining", String.valueOf(older), "delete"));
    }

    @Test
    public void theSingleRowFormLoadsTheRecordAndSavesANewVersionWithItsAttachments() {
        Object health = person.record("hcf_canhealth", 1_000L, Map.of("health", "良好"));
        attach("hcf_canhealth", health, "体检报告.pdf");
        FormView form = Driver.openForm("hom_canhealthinfo", Map.of("candidateid", String.valueOf(person.candidateId),
                "obj", "hcf_canhealth"));
        // Opened directly with candidateid and obj, the single-row form loads the current record
        // and its attachments.
        assertEquals("良好", form.getModel().getValue("health"));
        AttachmentPanel panel = form.getControl("attachmentpanelap");
        assertEquals("体检报告.pdf", panel.getAttachmentData().get(0).get("name"));

        form.getModel().setValue("health", "优秀");
        panel.upload("复查报告.pdf", new byte[]{1});
        form.invokeOperation("save");

        // Saving keeps the earlier version as well, so two rows exist. The current version holds
        // the new value under the original primary key, and both attachments sit under that key.
        assertEquals(2, Store.load("hcf_canhealth", null, null, -1).size());
        assertEquals("优秀", current("hcf_canhealth").get(0).getString("health"));
        assertEquals(health, current("hcf_canhealth").get(0).getPkValue());
        assertEquals(2, attachments("hcf_canhealth", health));
    }

    @Test
    public void aNewSingleRowRecordSavedTwiceKeepsItsAttachments() {
        FormView form = Driver.openForm("hom_canhealthinfo", Map.of("candidateid", String.valueOf(person.candidateId),
                "obj", "hcf_canhealth"));
        form.getModel().setValue("health", "良好");
        // The first save creates the record. The upload after it must end up on the current
        // version after the second save.
        form.invokeOperation("save");
        ((AttachmentPanel) form.getControl("attachmentpanelap")).upload("体检报告.pdf", new byte[]{1});
        form.invokeOperation("save");

        assertEquals(1, attachments("hcf_canhealth", current("hcf_canhealth").get(0).getPkValue()));
    }

    @Test
    public void theEditFormOfAnOnboardedBillRefusesEveryOperation() {
        // The bill is onboarded before the edit form opens. From then on, save and close both fail
        // with a tip, and no record is written.
        person.onboard();
        FormView edit = Driver.openForm("hom_canextedit", Map.of("onbrdid", person.billId,
                "candidateid", person.candidateId, "obj", "hcf_canlangskill"));
        edit.getModel().setValue("proficiency", "一般");

        assertFalse(edit.invokeOperation("save").isSuccess());
        assertFalse(edit.invokeOperation("close").isSuccess());

        assertEquals("tip: 该人员已入职，不能进行此操作。", edit.getNotifications().get(0));
        assertTrue(current("hcf_canlangskill").isEmpty());
    }
}
