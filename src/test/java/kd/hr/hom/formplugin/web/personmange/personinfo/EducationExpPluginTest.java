/*
 * Tests the education-experience tab, which shows one card per record. Records are seeded with a
 * stored hbss_college school, a graduation date and an optional admission date. Cards are sorted
 * by admission date descending, then graduation date descending, with a record that has no
 * admission date placed last. A school's characteristics appear as added controls inside its card.
 * Deleting a record also removes its hcf_educertificate rows and their attachments, while other
 * records keep theirs. The add dialog gets an isexistdegree custom parameter that is true after a
 * record with ishighestdegree was saved, and edits show after a refresh.
 */
package kd.hr.hom.formplugin.web.personmange.personinfo;

import static kd.hr.hom.formplugin.web.personmange.personinfo.PersonInfoTabs.attachments;
import static kd.hr.hom.formplugin.web.personmange.personinfo.PersonInfoTabs.cards;
import static kd.hr.hom.formplugin.web.personmange.personinfo.PersonInfoTabs.date;
import static kd.hr.hom.formplugin.web.personmange.personinfo.PersonInfoTabs.lastShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.container.Container;
import kd.bos.form.MessageBoxResult;
import kd.bos.mutex.DataMutex;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Driver;
import kd.bos.standin.FormView;
import kd.bos.standin.Store;

public class EducationExpPluginTest {

    private PersonInfoTabs person;

    @Before
    public void setUp() {
        Driver.reset();
        person = new PersonInfoTabs();
    }

    /**
     * A HashMap is used because admission may be null; Map.of accepts no null values, and a null
     * here leaves admissiondate unset.
     */
    private Object education(String school, String admission, String graduation) {
        Map<String, Object> values = new HashMap<>();
        values.put("graduateschool", college(school));
        values.put("gradutiondate", date(graduation));
        if (admission != null) {
            values.put("admissiondate", date(admission));
        }
        return person.record("hcf_caneduexp", 1_000L, values);
    }

    /** A college; the 北方大学 has the characteristic 双一流. */
    private static DynamicObject college(String name) {
        // Each call stores a new college row, even when the name repeats.
        DynamicObject college = Store.newObject("hbss_college");
        college.set("name", name);
        DynamicObjectCollection characteristics = college.getDynamicObjectCollection("collegecharact");
        if ("北方大学".equals(name)) {
            // Each characteristic row holds the basedata in fbasedataid; here it is 双一流.
            characteristics.addNew().set("fbasedataid", PersonInfoTabs.basedata("hbss_collegecharact", "双一流"));
        }
        Store.save(college);
        return college;
    }

    /** A certificate of the education, with one stored attachment. */
    private Object certificate(Object educationId, String name) {
        // The link to the education record is a loaded row in edu; Store.save returns an array of
        // ids, and the first is taken.
        DynamicObject certificate = Store.newObject("hcf_educertificate");
        certificate.set("edu", Store.loadOne("hcf_caneduexp", educationId));
        Object id = Store.save(certificate)[0];
        PersonInfoTabs.attachment("hcf_educertificate", id, name);
        return id;
    }

    @Test
    public void cardsAreSortedByAdmissionThenGraduationWithNoAdmissionLast() {
        education("职业学校", null, "2012-07-01");
        education("北方大学", "2015-09-01", "2019-07-01");
        education("南方大学", "2019-09-01", "2022-07-01");
        education("东方学院", "2015-09-01", "2018-07-01");

        List<FormView> cards = cards(person.openTab("hom_educationexp_view"));

        // 南方大学 has the latest admission, 2019-09-01. 北方大学 and 东方学院 share 2015-09-01, so graduation
        // 2019-07-01 puts 北方大学 ahead of 2018-07-01. 职业学校 has no admission and comes last.
        assertEquals(List.of("南方大学", "北方大学", "东方学院", "职业学校"),
                cards.stream().map(card -> card.getControlValue("graduateschool")).toList());
        assertEquals("2019-09-01", cards.get(0).getControlValue("admissiondate"));
        // A missing admission date shows as an empty string, and that card hides flexpanelap9.
        assertEquals("", cards.get(3).getControlValue("admissiondate"));
        assertFalse(cards.get(3).isVisible("flexpanelap9"));
        // Only 北方大学 has a characteristic, so its card's flexpanelap4 holds an added control named
        // 双一流.
        assertEquals("双一流", ((Container) cards.get(1).getControl("flexpanelap4")).getAddedControls().get(0).get("name"));
    }

    @Test
    public void deleteRemovesTheRecordItsCertificatesAndTheirAttachments() {
        Object kept = education("北方大学", "2015-09-01", "2019-07-01");
        Object deleted = education("南方大学", "2019-09-01", "2022-07-01");
        Object diploma = certificate(deleted, "毕业证.pdf");
        Object degree = certificate(deleted, "学位证.pdf");
        Object keptDiploma = certificate(kept, "毕业证.pdf");
        FormView tab = person.openTab("hom_educationexp_view");
        // Card 0 is 南方大学, the record to delete, because its admission is the latest.
        FormView card = cards(tab).get(0);

        card.click("btn_del");
        card.answerConfirm(MessageBoxResult.Cancel);
        assertFalse(DataMutex.create().isLocked("hcf_caneduexp", String.valueOf(deleted), "delete"));
        card.click("btn_del");
        assertEquals("确认删除当前记录？", card.getConfirmMessages().get(0));
        card.answerConfirm(MessageBoxResult.Yes);

        assertEquals("success: 删除成功！", card.getNotifications().get(0));
        assertTrue(Store.load("hcf_caneduexp", new QFilter[]{new QFilter("id", "=", deleted),
                new QFilter("iscurrentversion", "=", true)}, null, -1).isEmpty());
        // Only the kept record's certificate remains; both certificates of the deleted record are
        // gone.
        assertEquals(List.of(keptDiploma), Store.load("hcf_educertificate", null, null, -1).stream().map(DynamicObject::getPkValue).toList());
        // Attachments of the removed certificates are deleted with them, while keptDiploma still
        // has its one.
        assertEquals(0, attachments("hcf_educertificate", diploma) + attachments("hcf_educertificate", degree));
        assertEquals(1, attachments("hcf_educertificate", keptDiploma));
        assertEquals(1, cards(tab).size());
        assertFalse(DataMutex.create().isLocked("hcf_caneduexp", String.valueOf(deleted), "delete"));
    }

    @Test
    public void recordsAddedAndEditedInTheDialogShowOnTheRefreshedTab() {
        FormView tab = person.openTab("hom_educationexp_view");
        // With no records the tab shows onbrdnullpage.
        assertTrue(tab.isVisible("onbrdnullpage"));

        tab.click("btn_add");
        FormView dialog = lastShown(tab);
        assertEquals("hom_educationexp_edit", dialog.getFormShowParameter().getFormId());
        assertEquals(OperationStatus.ADDNEW, dialog.getFormShowParameter().getStatus());
        // No record with a degree exists yet, so the flag is FALSE.
        assertEquals(Boolean.FALSE, dialog.getFormShowParameter().getCustomParam("isexistdegree"));
        PersonInfoTabs.save(dialog, Map.of("graduateschool", college("北方大学").getPkValue(), "collegecountry",
                PersonInfoTabs.basedata("bd_country", "中国").getPkValue(), "educationid", PersonInfoTabs.basedata("hbss_diploma", "本科").getPkValue(),
                "degreeid", PersonInfoTabs.basedata("hbss_degree", "学士").getPkValue(),
                "admissiondate", date("2015-09-01"), "gradutiondate", date("2019-07-01"), "ishighestdegree", true));
        tab.click("btn_add");
        assertEquals(Boolean.TRUE, lastShown(tab).getFormShowParameter().getCustomParam("isexistdegree"));
        PersonInfoTabs.save(lastShown(tab), Map.of("graduateschool", college("南方大学").getPkValue(),
                "admissiondate", date("2019-09-01"), "gradutiondate", date("2022-07-01")));
        tab.invokeOperation("refresh");
        // After the refresh, 南方大学 (admitted 2019) comes before 北方大学 (admitted 2015).
        assertEquals(List.of("南方大学", "北方大学"), cards(tab).stream().map(card -> card.getControlValue("graduateschool")).toList());
        assertEquals("学士", cards(tab).get(1).getControlValue("degreeid"));

        FormView card = cards(tab).get(1);
        card.click("btn_edit");
        PersonInfoTabs.save(lastShown(card), Map.of("gradutiondate", date("2020-07-01"),
                "degreeid", PersonInfoTabs.basedata("hbss_degree", "硕士").getPkValue()));
        tab.invokeOperation("refresh");
        // The edit changed only the graduation date and degree; country and education carry over
        // from the first save.
        assertEquals(List.of("2020-07-01", "中国", "本科", "硕士"), Stream.of("gradutiondate", "collegecountry", "educationid", "degreeid")
                .map(cards(tab).get(1)::getControlValue).toList());
    }
}
