/*
 * Tests previous work experience, which the tab shows as rows of the entryentity grid instead of
 * cards. The edit dialog hom_previousworkexp_edit is reached from the grid's add button or from
 * the donothing_view, donothing_edit and donothing_delete operations on the current row. It can
 * also be opened directly with candidateid and onbrdid parameters. Saving checks start against end
 * date and rejects duplicates. It then writes the record for the candidate with its uploaded
 * attachments, closes the dialog and reloads the grid. With the enableocr app parameter stored,
 * uploading a resignation certificate fills the fields from its text.
 */
package kd.hr.hom.formplugin.web.personmange.personinfo;

import static kd.hr.hom.formplugin.web.personmange.personinfo.PersonInfoTabs.attachments;
import static kd.hr.hom.formplugin.web.personmange.personinfo.PersonInfoTabs.date;
import static kd.hr.hom.formplugin.web.personmange.personinfo.PersonInfoTabs.lastShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.field.DateEdit;
import kd.bos.mutex.DataMutex;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Driver;
import kd.bos.standin.FormView;
import kd.bos.standin.Store;

public class PreWorkExpPluginTest {

    private PersonInfoTabs person;

    @Before
    public void setUp() {
        Driver.reset();
        person = new PersonInfoTabs();
    }

    /**
     * Seeds a current record created at time 1000; the position is always 工程师.
     */
    private Object work(String unit, String start, String end) {
        return person.record("hcf_canprework", 1_000L, Map.of("unitname", unit, "position", "工程师",
                "startdate", date(start), "enddate", date(end)));
    }

    /**
     * Only current versions, so deleted records kept as history are not counted.
     */
    private static List<DynamicObject> current() {
        return Store.load("hcf_canprework", new QFilter[]{new QFilter("iscurrentversion", "=", true)}, null, -1);
    }

    /**
     * Reads the unitname column in the grid's row order.
     */
    private static List<Object> units(FormView tab) {
        return tab.getModel().getEntryEntity("entryentity").stream().map(row -> row.get("unitname")).toList();
    }

    /**
     * Sets the same four fields a user fills before saving; position is fixed to match work.
     */
    private static void fill(FormView dialog, String unit, String start, String end) {
        dialog.getModel().setValue("unitname", unit);
        dialog.getModel().setValue("position", "工程师");
        dialog.getModel().setValue("startdate", date(start));
        dialog.getModel().setValue("enddate", date(end));
    }

    @Test
    public void saveWritesTheRecordWithItsAttachmentsClosesAndTheGridReloads() {
        FormView tab = person.openTab("hom_previousworkexp_view");
        tab.click("btn_add");
        FormView dialog = lastShown(tab);
        assertEquals(OperationStatus.ADDNEW, dialog.getFormShowParameter().getStatus());
        // No enableocr parameter is stored in this test, so ocrtip stays hidden.
        assertFalse(dialog.isVisible("ocrtip"));
        fill(dialog, "星河科技", "2018-03-01", "2021-06-30");
        // The end-date control's minimum follows the chosen start date, so an end before the start
        // cannot be picked.
        assertEquals(date("2018-03-01"), ((DateEdit) dialog.getControl("enddate")).getMinDate());
        ((AttachmentPanel) dialog.getControl("attachmentpanelap")).upload("离职证明.pdf", new byte[]{1});

        dialog.click("btnsave");

        assertTrue(dialog.isClosed());
        DynamicObject saved = current().get(0);
        assertEquals("星河科技", saved.getString("unitname"));
        assertEquals(person.candidateId, saved.getDynamicObject("candidate").getPkValue());
        assertEquals(1, attachments("hcf_canprework", saved.getPkValue()));
        assertEquals(List.of("星河科技"), units(tab));
        // The grid's name column lists the uploaded attachment; trim ignores spaces around it.
        assertEquals("离职证明.pdf", tab.getModel().getEntryEntity("entryentity").get(0).getString("name").trim());
    }

    @Test
    public void startAfterEndOrADuplicateIsRefused() {
        work("星河科技", "2018-03-01", "2021-06-30");
        // Opened directly rather than from the tab; candidateid is passed as the id object and
        // onbrdid as the bill id string.
        FormView dialog = Driver.openForm("hom_previousworkexp_edit", Map.of("candidateid", person.candidateId,
                "onbrdid", String.valueOf(person.billId)));

        // A start of 2022-01-01 after an end of 2021-06-30 gives the first error.
        fill(dialog, "云帆网络", "2022-01-01", "2021-06-30");
        dialog.click("btnsave");
        // The same unit and dates as the seeded record give the duplicate error, so both
        // notifications appear in order and the dialog stays open.
        fill(dialog, "星河科技", "2018-03-01", "2021-06-30");
        dialog.click("btnsave");

        assertEquals(List.of("error: 开始日期应早于或等于结束日期。", "error: 该条前工作经历数据已存在，请勿重复添加。"),
                dialog.getNotifications());
        assertFalse(dialog.isClosed());
        assertEquals(1, current().size());
    }

    @Test
    public void withOcrOnUploadingAResignationCertificateFillsTheFields() {
        // A hom_appparam row with key enableocr and value true turns recognition on for dialogs
        // opened afterwards.
        DynamicObject param = Store.newObject("hom_appparam");
        param.set("key", "enableocr");
        param.set("value", Boolean.TRUE);
        Store.save(param);
        FormView dialog = Driver.openForm("hom_previousworkexp_edit", Map.of("candidateid", person.candidateId));
        assertTrue(dialog.isVisible("ocrtip"));

        // Each line of the text pairs a field label with its value, and the .txt upload is read as
        // text.
        String text = "离职证明\n单位名称：星河科技\n职位：测试工程师\n入职日期：2018-03-01\n离职日期：2021-06-30\n离职原因：个人发展";
        ((AttachmentPanel) dialog.getControl("attachmentpanelap")).upload("离职证明.txt", text.getBytes(StandardCharsets.UTF_8));

        assertEquals("success: 离职证明内容识别成功。", dialog.getNotifications().get(0));
        // Once recognition finishes, no loading indicator is left showing.
        assertNull(dialog.getLoading());
        assertEquals("星河科技", dialog.getModel().getValue("unitname"));
        assertEquals("测试工程师", dialog.getModel().getValue("position"));
        assertEquals(date("2018-03-01"), dialog.getModel().getValue("startdate"));
        assertEquals(date("2021-06-30"), dialog.getModel().getValue("enddate"));
        assertEquals("个人发展", dialog.getModel().getValue("quitreason"));

        ((AttachmentPanel) dialog.getControl("attachmentpanelap")).upload("照片.jpg", new byte[]{(byte) 0xFF, (byte) 0xD8});
        assertEquals("tip: 未识别到文本信息，请重新上传或手动输入。", dialog.getNotifications().get(1));
    }

    @Test
    public void theGridOpensTheDialogToAddEditOrViewAndDeletesAfterYes() {
        Object older = work("云帆网络", "2015-07-01", "2018-02-28");
        Object newer = work("星河科技", "2018-03-01", "2021-06-30");
        PersonInfoTabs.attachment("hcf_canprework", older, "证明.pdf");
        FormView tab = person.openTab("hom_previousworkexp_view");
        // The record with the later start date comes first in the grid.
        assertEquals(List.of("星河科技", "云帆网络"), units(tab));

        tab.click("btn_add");
        assertEquals(OperationStatus.ADDNEW, lastShown(tab).getFormShowParameter().getStatus());
        // Row 1 selects the older record, 云帆网络, for the operations that follow.
        tab.getModel().setEntryCurrentRowIndex("entryentity", 1);
        tab.invokeOperation("donothing_view");
        assertEquals(OperationStatus.VIEW, lastShown(tab).getFormShowParameter().getStatus());
        tab.invokeOperation("donothing_edit");
        FormView dialog = lastShown(tab);
        assertEquals(OperationStatus.EDIT, dialog.getFormShowParameter().getStatus());
        assertEquals("云帆网络", dialog.getModel().getValue("unitname"));
        // The edit dialog loads the older record's one stored attachment.
        assertEquals(1, ((AttachmentPanel) dialog.getControl("attachmentpanelap")).getAttachmentData().size());
        dialog.getModel().setValue("position", "架构师");
        ((AttachmentPanel) dialog.getControl("attachmentpanelap")).upload("补充.pdf", new byte[]{1});
        dialog.click("btnsave");
        assertEquals("架构师", tab.getModel().getEntryEntity("entryentity").get(1).getString("position"));
        // The edit leaves two current records, one per unit.
        assertEquals(2, current().size());
        // The stored attachment plus the newly uploaded one gives 2.
        assertEquals(2, attachments("hcf_canprework", older));

        tab.getModel().setEntryCurrentRowIndex("entryentity", 1);
        tab.invokeOperation("donothing_delete");
        // Cancel must release the delete lock taken for row 1.
        tab.answerConfirm(MessageBoxResult.Cancel);
        assertFalse(DataMutex.create().isLocked("hcf_canprework", String.valueOf(older), "delete"));
        tab.invokeOperation("donothing_delete");
        assertEquals("确认删除当前记录？", tab.getConfirmMessages().get(0));
        tab.answerConfirm(MessageBoxResult.Yes);

        // Only the newer record stays current, and the older one's attachments are removed with
        // it.
        assertEquals(List.of(newer), current().stream().map(DynamicObject::getPkValue).toList());
        assertEquals(0, attachments("hcf_canprework", older));
        assertEquals(List.of("星河科技"), units(tab));
    }
}
