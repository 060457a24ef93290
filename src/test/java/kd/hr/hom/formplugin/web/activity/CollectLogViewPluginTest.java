/*
 * Tests the log panel of the collect audit page. setUp stores three logs of one collect at
 * different times, plus one log of another collect, then opens the audit page. The panel shows one
 * embedded card per log of this collect, numbered from 1 with the newest first. Each card shows
 * its operation type. A fail card shows its remark. A reject card shows one line per rejected
 * field. Clicking the panel's close vector hides the parent's panel and shows its expand control.
 */
package kd.hr.hom.formplugin.web.activity;

import static kd.hr.hom.formplugin.web.activity.ActivityFixtures.HOUR;
import static kd.hr.hom.formplugin.web.activity.ActivityFixtures.fromNow;
import static kd.hr.hom.formplugin.web.activity.ActivityFixtures.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.standin.Driver;
import kd.bos.standin.FormView;
import kd.bos.standin.Store;

public class CollectLogViewPluginTest {

    /**
     * The audit page and its embedded log panel; every test reads these from setUp.
     */
    private FormView page;
    private FormView logs;

    /** A pass two hours ago, a fail an hour ago and a reject of two training fields now; the approval page shows them in its log panel. */
    @Before
    public void setUp() {
        Driver.reset();
        DynamicObject approver = save("bos_user", "name", "审核员");
        DynamicObject collect = save("hom_collect", "approvestatus", "3");
        // operatetype "1" two hours ago, "3" one hour ago with a remark, and "2" now; card 1 is
        // the newest, card 3 the oldest.
        save("hom_collectlog", "collectactivity", collect.getPkValue(), "operatetype", "1", "approve", approver, "approvetime", fromNow(-2 * HOUR));
        save("hom_collectlog", "collectactivity", collect.getPkValue(), "operatetype", "3", "approve", approver, "approvetime", fromNow(-HOUR),
                "remark", "照片不清晰");
        DynamicObject reject = save("hom_collectlog", "collectactivity", collect.getPkValue(), "operatetype", "2", "approve", approver,
                "approvetime", fromNow(0));
        // The reject log has one group row with a desc and row title, and under it two field rows,
        // each with a name and remark.
        DynamicObject group = reject.getDynamicObjectCollection("entryentity").addNew();
        group.set("infogroup", save("hom_infogroup", "name", "培训经历", "multipleentity", true));
        group.set("infogroupdesc", "培训经历");
        group.set("mulititle", "第1条");
        DynamicObjectCollection fields = group.getDynamicObjectCollection("entryentity1");
        fields.addNew().set("fieldname", "培训名称");
        fields.get(0).set("entryremark", "名称有误");
        fields.addNew().set("fieldname", "培训机构");
        fields.get(1).set("entryremark", "缺失");
        Store.save(reject);
        // This log belongs to collectactivity 1L rather than this collect, so the panel leaves it
        // out and shows 3 items, not 4.
        save("hom_collectlog", "collectactivity", 1L, "operatetype", "1", "approvetime", fromNow(0));

        page = Driver.openBill("hom_collectapproveing", collect.getPkValue(), null);
        logs = page.getEmbeddedForm("collectapprovelog");
    }

    @Test
    @SuppressWarnings("unchecked")
    public void thePanelShowsOneCardPerLogNewestFirst() {
        assertEquals(3, ((List<Object>) logs.getControlMetadata("collectlogview").get("items")).size());
        // The cards show 驳回, 审批不通过 and 审批通过, in that order.
        assertEquals(List.of("驳回", "审批不通过", "审批通过"), List.of(1, 2, 3).stream()
                .map(n -> logs.getEmbeddedForm("collectlog" + n).getControlValue("operatetype")).collect(Collectors.toList()));
        FormView pass = logs.getEmbeddedForm("collectlog3");
        assertFalse(pass.isVisible("remarkflex"));
        // The approver is shown by name through the approve reference.
        assertEquals("审核员", String.valueOf(pass.getModel().getValue("approve")));
        // The pass card's labelap carries the background colour #1BA854.
        assertEquals(Map.of("type", "label", "id", "labelap", "key", "labelap", "name", "标签", "bc", "#1BA854"),
                pass.getControlMetadata("labelap"));
    }

    @Test
    public void aFailCardShowsTheRemarkAndARejectCardOneLinePerField() {
        FormView fail = logs.getEmbeddedForm("collectlog2");
        assertEquals("照片不清晰", fail.getModel().getValue("remark"));
        // The fail card hides cellstandard and the reject card hides remarkflex, so each card type
        // shows only its own kind of detail.
        assertFalse(fail.isVisible("cellstandard"));

        FormView reject = logs.getEmbeddedForm("collectlog1");
        assertFalse(reject.isVisible("remarkflex"));
        FormView fields = reject.getEmbeddedForm("cellstandard1");
        // The group desc and row title are joined with "-".
        assertEquals("培训经历-第1条", fields.getModel().getValue("infogroupdesc"));
        // Each field line is fieldname + "：" + entryremark, one per field row, in stored order.
        assertEquals(List.of("培训名称：名称有误", "培训机构：缺失"), fields.getModel().getEntryEntity("entryentity1").stream()
                .map(row -> row.getString("desc")).collect(Collectors.toList()));
    }

    @Test
    public void theCloseVectorHidesTheParentsLogPanel() {
        // The click happens in the embedded panel, but the visibility it changes is the parent
        // page's.
        logs.click("vectorap_close");

        assertFalse(page.isVisible("collectapprovelog"));
        assertTrue(page.isVisible("collectapprovelogexpand"));
    }
}
