/*
 * Checks the dynamic info-group form that CollectFixtures.openDyn embeds in a collect or approval
 * page with the three-group config. The form builds one tab per group. The single-row base group
 * shows its fields directly. The training and job groups are shown in embedded sub-pages named
 * "entryDataflex" plus the group number, which receive their rows in the custom param "data".
 * Changes flow back to the candidate file through IHomToHcfAppService, and to the collect's
 * infogroupentry and submitpro. setUp resets the Driver and builds a fresh collect with its file
 * for each test.
 */
package kd.hr.hom.formplugin.web.collectconfig;

import static kd.hr.hom.formplugin.web.collectconfig.CollectFixtures.BASE;
import static kd.hr.hom.formplugin.web.collectconfig.CollectFixtures.COMPANY;
import static kd.hr.hom.formplugin.web.collectconfig.CollectFixtures.GENDER;
import static kd.hr.hom.formplugin.web.collectconfig.CollectFixtures.NAMEEN;
import static kd.hr.hom.formplugin.web.collectconfig.CollectFixtures.TRAINING;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.container.Tab;
import kd.bos.standin.Driver;
import kd.bos.standin.FormView;
import kd.bos.standin.Store;
import kd.hr.hom.business.application.hcf.IHomToHcfAppService;

public class InfoGroupDynViewPluginTest {

    private DynamicObject collect;

    @Before
    public void setUp() {
        Driver.reset();
        collect = CollectFixtures.collect();
    }

    private long candidateId() {
        // The candidate id is read through the path onboard.candidate.id on the collect.
        return collect.getLong("onboard.candidate.id");
    }

    @SuppressWarnings("unchecked")
    private static void keys(Object metadata, List<String> keys) {
        // Walks the control metadata depth first, adding "type:key" for each node and recursing
        // into its items. A node without items ends the recursion through the empty default.
        Map<String, Object> control = (Map<String, Object>) metadata;
        keys.add(control.get("type") + ":" + control.get("key"));
        ((List<Object>) control.getOrDefault("items", List.of())).forEach(item -> keys(item, keys));
    }

    private static FormView select(FormView dyn, String tabPage) {
        ((Tab) dyn.getControl("infogroup")).activeTab(tabPage);
        // Activating a tab loads its sub-page. The panel key is the tab key without "infogroup",
        // so "infogrouptrain01" gives "entryDataflextrain01".
        return dyn.getEmbeddedForm("entryDataflex" + tabPage.substring("infogroup".length()));
    }

    private static List<String> trainings(FormView subPage) {
        // Each sub-page row holds the training name in the column "entryfield" followed by the
        // TRAINING field id.
        return ((DynamicObjectCollection) subPage.getFormShowParameter().getCustomParam("data")).stream()
                .map(row -> row.getString("entryfield" + TRAINING)).collect(Collectors.toList());
    }

    @Test
    public void theCollectPageHasATabPerGroupWithItsFieldsFilledFromTheCandidateFile() {
        FormView dyn = CollectFixtures.openDyn("hom_collectmanagesub", collect);

        List<String> keys = new ArrayList<>();
        keys(dyn.getControlMetadata("infogroupflex"), keys);
        List<String> tabPages = keys.stream().filter(key -> key.startsWith("tabpage:")).collect(Collectors.toList());
        // The tab pages appear in the config's group order.
        assertEquals(List.of("tabpage:infogroupbase01", "tabpage:infogrouptrain01", "tabpage:infogroupwork01"), tabPages);
        assertTrue(keys.containsAll(List.of("fieldap:field" + GENDER, "fieldap:field" + NAMEEN, "entrygrid:entryaptrain01",
                "button:addentitytrain01")));
        assertEquals("入职资料", dyn.getControlValue("labelap"));
        assertEquals("男", ((DynamicObject) dyn.getModel().getValue("field" + GENDER)).getString("name"));
        assertEquals("Zhang", dyn.getModel().getValue("field" + NAMEEN));
        // Filling the fields from the candidate file must not mark the model as changed.
        assertFalse(dyn.getModel().getDataChanged());
        // the submitted page shows the fields read-only until the group is edited
        assertFalse(dyn.isEnabled("infogroupfieldbase01"));
        assertFalse(dyn.isVisible("savesinglebase01"));

        FormView trainings = select(dyn, "infogrouptrain01");
        assertEquals("hom_multipleinfogroup", trainings.getFormShowParameter().getFormId());
        // The training sub-page is opened with the file's single existing row.
        assertEquals(List.of("Java"), trainings(trainings));
    }

    @Test
    public void submitcollectSavesTheGroupToTheCandidateFileAndMarksItComplete() {
        FormView dyn = CollectFixtures.openDyn("hom_collectmanagesub", collect);
        dyn.getModel().setValue("field" + NAMEEN, "San");

        // Submitting writes the new English name to the candidate file and marks the base group
        // complete.
        dyn.invokeOperation("submitcollect");

        assertEquals("San", IHomToHcfAppService.getInstance().getSingleRowEntity(candidateId(), "hcf_canbaseinfo").getString("nameen"));
        DynamicObject stored = Store.loadOne("hom_collect", collect.getPkValue());
        DynamicObject group = stored.getDynamicObjectCollection("infogroupentry").get(0);
        assertEquals(BASE, group.getLong("infogroup"));
        assertEquals("1", group.getString("groupstatus"));
        // Progress is the completed groups divided by the infogroupentry rows. No entries were
        // prepared here, so the submitted group is 1 of 1, which gives 100.
        assertEquals(100, stored.getInt("submitpro"));
        assertEquals(List.of("success: 提交成功。"), dyn.getNotifications());
    }

    @Test
    public void aTrainingAddedThroughItsDialogIsSavedToTheCandidateFileAndCountsInTheProgress() {
        // One infogroupentry row is prepared per configured group, so progress is counted out of
        // three.
        CollectFixtures.config().getInfoGroupEntityList().forEach(group ->
                collect.getDynamicObjectCollection("infogroupentry").addNew().set("infogroup", group.getInfoGroupId()));
        Store.save(collect);
        FormView dyn = CollectFixtures.openDyn("hom_collectmanagesub", collect);
        select(dyn, "infogrouptrain01");

        // The add button opens the hom_infogroupadd dialog with the group's fields editable. btnok
        // saves the new row to the file.
        dyn.click("addentitytrain01");
        FormView dialog = dyn.getShownForms().get(dyn.getShownForms().size() - 1);
        assertEquals("hom_infogroupadd", dialog.getFormShowParameter().getFormId());
        assertTrue(dialog.isEnabled("infogroupfieldtrain01"));
        dialog.getModel().setValue("field" + TRAINING, "Go");
        dialog.click("btnok");

        List<String> saved = IHomToHcfAppService.getInstance().getHisMultiRowEntity(candidateId(), "hcf_cantraining").stream()
                .map(row -> row.getString("trainingname")).sorted().collect(Collectors.toList());
        assertEquals(List.of("Go", "Java"), saved);
        DynamicObjectCollection rows = dyn.getModel().getDataEntity(true).getDynamicObjectCollection("entryaptrain01");
        // After saving, every grid row carries the nonzero entryid of its file row.
        assertTrue(rows.stream().allMatch(row -> row.getLong("entryid") != 0L));
        // The sub-page data lists the existing row first and the added row after it.
        assertEquals(List.of("Java", "Go"), trainings(dyn.getEmbeddedForm("entryDataflextrain01")));
        DynamicObject stored = Store.loadOne("hom_collect", collect.getPkValue());
        assertEquals("1", stored.getDynamicObjectCollection("infogroupentry").get(1).getString("groupstatus"));
        // One of three groups is complete: 100 / 3 = 33.3, stored as 33. After a job is added, 2
        // of 3 gives 66, so the value is truncated, not rounded.
        assertEquals(33, stored.getInt("submitpro"));

        select(dyn, "infogroupwork01");
        dyn.click("addentitywork01");
        FormView job = dyn.getShownForms().get(dyn.getShownForms().size() - 1);
        job.getModel().setValue("field" + COMPANY, "Initech");
        job.click("btnok");
        assertEquals(66, Store.loadOne("hom_collect", collect.getPkValue()).getInt("submitpro"));
    }

    @Test
    public void cancellingAChangedEditAsksFirstAndPutsBackTheFileValue() {
        FormView dyn = CollectFixtures.openDyn("hom_collectmanagesub", collect);
        // Edit enables the base fields and shows the save button.
        dyn.click("editsinglebase01");
        assertTrue(dyn.isVisible("savesinglebase01"));
        assertTrue(dyn.isEnabled("infogroupfieldbase01"));
        dyn.getModel().setValue("field" + NAMEEN, "Changed");

        dyn.click("cancelsinglebase01");
        // Cancelling after a change asks for confirmation once. Yes restores the file value
        // "Zhang" and returns the group to read-only.
        assertEquals(1, dyn.getConfirmMessages().size());
        dyn.answerConfirm(MessageBoxResult.Yes);

        assertEquals("Zhang", dyn.getModel().getValue("field" + NAMEEN));
        assertFalse(dyn.isVisible("savesinglebase01"));
        assertFalse(dyn.isEnabled("infogroupfieldbase01"));
    }

    @Test
    public void showapproveAndHiddenapproveToggleTheMarksOnEverySubPage() {
        // The approval page's form id starts with "hom_collectapprove", so openDyn sets approve to
        // "1". The sub-pages then open as hom_multipleinfogroupapp.
        FormView dyn = CollectFixtures.openDyn("hom_collectapproveing", collect);
        FormView trainings = select(dyn, "infogrouptrain01");
        FormView jobs = select(dyn, "infogroupwork01");
        assertEquals("hom_multipleinfogroupapp", jobs.getFormShowParameter().getFormId());
        // The approve mark is shown only for fields with approval on: gender has it and the
        // English name does not.
        assertTrue(dyn.isVisible("approveon" + GENDER));
        assertFalse(dyn.isVisible("approveon" + NAMEEN));

        // hiddenapprove hides the board of the field without approval and runs the same operation
        // on each sub-page. showapprove reverses both.
        dyn.invokeOperation("hiddenapprove");
        assertFalse(dyn.isVisible("fieldboard" + NAMEEN));
        assertTrue(trainings.getOperations().contains("hiddenapprove") && jobs.getOperations().contains("hiddenapprove"));

        dyn.invokeOperation("showapprove");
        assertTrue(dyn.isVisible("fieldboard" + NAMEEN));
        assertTrue(trainings.getOperations().contains("showapprove") && jobs.getOperations().contains("showapprove"));
    }
}
