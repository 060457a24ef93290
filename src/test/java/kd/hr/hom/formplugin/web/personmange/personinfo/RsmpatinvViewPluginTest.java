/*
 * Tests the patent tab of the person info page through the shared PersonInfoTabs helper. setUp
 * stores two patent records with create times 1000 and 2000, attaches a file to the older one and
 * opens the tab. The tests then drive add, edit, view and delete and check the dialog's status,
 * the records, the attachments and the data locks.
 */
package kd.hr.hom.formplugin.web.personmange.personinfo;

import static kd.hr.hom.formplugin.web.personmange.personinfo.PersonInfoTabs.attachments;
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
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.MessageBoxResult;
import kd.bos.mutex.DataMutex;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.standin.Driver;
import kd.bos.standin.FormView;
import kd.bos.standin.Store;

public class RsmpatinvViewPluginTest {

    /**
     * Each test builds a fresh helper after Driver.reset, so records and ids never carry over
     * between tests.
     */
    private PersonInfoTabs person;
    private Object older;
    private Object newer;
    private FormView tab;

    @Before
    public void setUp() {
        Driver.reset();
        person = new PersonInfoTabs();
        older = person.record("hcf_rsmpatinv", 1_000L, Map.of("patentname", "一种折叠支架", "inventor", "张三"));
        newer = person.record("hcf_rsmpatinv", 2_000L, Map.of("patentname", "一种散热装置", "inventor", "张三"));
        PersonInfoTabs.attachment("hcf_rsmpatinv", older, "专利证书.pdf");
        tab = person.openTab("hom_rsmpatinv_view");
    }

    private List<String> patents() {
        return tab.getModel().getEntryEntity("entryentity").stream().map(row -> row.getString("patentname")).toList();
    }

    /**
     * The returned status comes from the most recently shown form. Once any dialog has been shown,
     * a later operation that opens nothing still returns that earlier dialog's status; null
     * appears only while no form has been shown yet.
     */
    private OperationStatus onRow(int row, String operation) {
        tab.getModel().setEntryCurrentRowIndex("entryentity", row);
        tab.invokeOperation(operation);
        return tab.getShownForms().isEmpty() ? null : lastShown(tab).getFormShowParameter().getStatus();
    }

    @Test
    public void patentsAddedAndEditedInTheDialogShowOnTheRefreshedTabAndViewOpensIt() {
        // Rows are ordered by create time, newest first, so the record created at 2000 leads.
        assertEquals(List.of("一种散热装置", "一种折叠支架"), patents());

        tab.click("btn_add");
        assertEquals(OperationStatus.ADDNEW, lastShown(tab).getFormShowParameter().getStatus());
        Object category = PersonInfoTabs.basedata("hbss_patentcategory", "发明专利").getPkValue();
        Object china = PersonInfoTabs.basedata("bd_country", "中国").getPkValue();
        PersonInfoTabs.save(lastShown(tab), Map.of("patentname", "一种转轴", "inventor", "张三", "patentcategoryid", category,
                "countryid", china, "patentstatusid", PersonInfoTabs.basedata("hbss_patentstatus", "授权").getPkValue()));
        tab.click("btn_add");
        PersonInfoTabs.save(lastShown(tab), Map.of("patentname", "一种铰链", "inventor", "张三"));
        tab.invokeOperation("refresh");
        // Both new records outrank the stored ones, but their relative order is not fixed, so only
        // the top two rows are compared as a set.
        assertEquals(Set.of("一种转轴", "一种铰链"), Set.copyOf(patents().subList(0, 2)));
        // With two new rows on top, row 3 is the older stored record. Editing it opens the edit
        // form with that record's id and holds a modify lock on it while the dialog is open.
        assertEquals(OperationStatus.EDIT, onRow(3, "donothing_edit"));
        assertEquals("hom_rsmpatinv_edit", lastShown(tab).getFormShowParameter().getFormId());
        assertEquals(older, lastShown(tab).getFormShowParameter().getCustomParam("id"));
        assertTrue(DataMutex.create().isLocked("hcf_rsmpatinv", String.valueOf(older), "modify"));
        PersonInfoTabs.save(lastShown(tab), Map.of("patentname", "一种可折叠支架", "patentcategoryid", category, "countryid", china));
        tab.invokeOperation("refresh");
        // After the edit, the two stored records keep their places, newer before the edited older
        // one.
        assertEquals(List.of("一种散热装置", "一种可折叠支架"), patents().subList(2, 4));
        DynamicObject edited = tab.getModel().getEntryEntity("entryentity").get(3);
        assertEquals(List.of("发明专利", "中国"), List.of(edited.getString("patentcategoryid.name"), edited.getString("countryid.name")));
        assertEquals(OperationStatus.VIEW, onRow(0, "donothing_view"));

        // After that permission item is withdrawn for user 1, an edit request on the row opens the
        // dialog in VIEW instead.
        PermissionServiceHelper.withdraw(1L, "hom_rsmpatinv_view", "4715a0df000000ac");
        assertEquals(OperationStatus.VIEW, onRow(0, "donothing_edit"));
    }

    @Test
    public void aStoredPatentIsDeletedWithItsAttachmentsAfterYes() {
        // Row 1 is the older record. Cancelling the confirmation must leave no delete lock behind.
        onRow(1, "donothing_delete");
        tab.answerConfirm(MessageBoxResult.Cancel);
        assertFalse(DataMutex.create().isLocked("hcf_rsmpatinv", String.valueOf(older), "delete"));
        onRow(1, "donothing_delete");
        assertEquals("确认删除当前记录？", tab.getConfirmMessages().get(0));
        tab.answerConfirm(MessageBoxResult.Yes);

        // The query is by boid, so no version of the record may survive the delete.
        assertTrue(Store.load("hcf_rsmpatinv", new QFilter[]{new QFilter("boid", "=", older)}, null, -1).isEmpty());
        assertEquals(0, attachments("hcf_rsmpatinv", older));
        assertEquals("success: 删除成功！", tab.getNotifications().get(0));
        assertEquals(List.of("一种散热装置"), patents());
        assertFalse(DataMutex.create().isLocked("hcf_rsmpatinv", String.valueOf(older), "delete"));
    }

    @Test
    public void deletingAPatentAlreadyGoneShowsTheMessage() {
        // The record is removed from Store behind the tab's back, so the tab still lists it when
        // delete is invoked.
        Store.delete("hcf_rsmpatinv", new QFilter[]{new QFilter("id", "=", newer)});

        onRow(0, "donothing_delete");

        // A record already gone is reported at once with an error and no confirmation. No delete
        // lock remains.
        assertTrue(tab.getConfirmMessages().isEmpty());
        assertEquals("error: 该信息不存在或已被删除，请刷新页面。", tab.getNotifications().get(0));
        assertFalse(DataMutex.create().isLocked("hcf_rsmpatinv", String.valueOf(newer), "delete"));
    }
}
