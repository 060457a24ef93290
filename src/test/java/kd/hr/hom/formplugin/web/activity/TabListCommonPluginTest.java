/*
 * Tests the tabbed collect list and the captions of several list pages. Each tab embeds a list of
 * hom_collectmanagesub that is filtered to its own set of collects. The first tab's list is open
 * at once, and the other tabs load when activated. Clicking a bill number opens a bill page rather
 * than another list. The second test opens each list form and checks its caption.
 */
package kd.hr.hom.formplugin.web.activity;

import static kd.hr.hom.formplugin.web.activity.ActivityFixtures.bill;
import static kd.hr.hom.formplugin.web.activity.ActivityFixtures.handlers;
import static kd.hr.hom.formplugin.web.activity.ActivityFixtures.save;
import static kd.hr.hom.formplugin.web.activity.ActivityFixtures.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import kd.bos.form.container.Tab;
import kd.bos.standin.Driver;
import kd.bos.standin.FormView;
import kd.bos.standin.ListView;

public class TabListCommonPluginTest {

    @Before
    public void setUp() {
        Driver.reset();
        user(1L, "管理员", "001");
        user(2L, "李四", "002");
    }

    /**
     * Saves a collect with a new bill of the given name and enrollstatus. Its activity instance
     * has one handler and the given taskswitch.
     */
    private static void collect(String name, String enrollStatus, String collectStatus, long handler, String taskSwitch) {
        save("hom_collect", "onboard", bill(name, enrollStatus), "collectstatus", collectStatus,
                "collectins", save("hrcs_activityins", "handlers", handlers(handler), "taskswitch", taskSwitch));
    }

    /**
     * Names are sorted so that the assertion does not depend on the order the list returns rows
     * in.
     */
    private static List<String> shown(FormView page, String tabKey) {
        ListView list = (ListView) page.getEmbeddedForm(tabKey);
        return list.getRows().stream().map(row -> row.getString("onboard.name")).sorted().collect(Collectors.toList());
    }

    @Test
    public void eachTabOpensItsListFilteredByColumnAndValue() {
        // Only 甲 has enrollstatus "2", collectstatus "10", handler 1 and taskswitch "1". 乙, 丙 and
        // 丁 each differ in one of these, so the first tab shows 甲 alone.
        collect("甲", "2", "10", 1L, "1");
        collect("乙", "3", "10", 1L, "1");
        collect("丙", "2", "10", 2L, "1");
        collect("丁", "2", "10", 1L, "3");
        collect("戊", "2", "3", 1L, "1");
        collect("己", "4", "10", 1L, "1");

        FormView page = Driver.openList("hom_collectmanagelist");

        ListView sub = (ListView) page.getEmbeddedForm("sub_collectstatus_10");
        assertEquals("hom_collectmanagesub", sub.getBillFormId());
        assertEquals(List.of("甲"), shown(page, "sub_collectstatus_10"));
        Tab tab = page.getControl("tabap");
        // 戊 alone has collectstatus "3".
        tab.activeTab("fin_collectstatus_3");
        assertEquals(List.of("戊"), shown(page, "fin_collectstatus_3"));
        // 己 alone has enrollstatus "4".
        tab.activeTab("term_collectstatus_term");
        assertEquals(List.of("己"), shown(page, "term_collectstatus_term"));
        tab.activeTab("all_collectstatus_all");
        // The all tab drops 丙, whose handler is 2, and 丁, whose taskswitch is "3". It keeps the
        // other four whatever their enrollstatus or collectstatus.
        assertEquals(List.of("乙", "己", "戊", "甲"), shown(page, "all_collectstatus_all"));
        ListView all = (ListView) page.getEmbeddedForm("all_collectstatus_all");
        all.clickHyperLink("billno", all.getRows().get(0).getPkValue());
        FormView row = all.getShownForms().get(0);
        assertFalse(row instanceof ListView);
        // These collects have no matched template, so the bill page embeds the match form.
        assertEquals("hom_collecttemplatematch", row.getEmbeddedForm("infogrouppanel").getFormShowParameter().getFormId());
    }

    @Test
    public void eachRenamedListGetsItsCaption() {
        // Each list is opened on its own, and its caption is read from the show parameter.
        List<String> captions = List.of("hom_collectmanagelist", "hom_collectapprovelist", "hom_activehandlelist",
                "hom_collaborationmanage", "hom_onbrdpersonlist", "hom_acceptmanagelist").stream()
                .map(formId -> Driver.openList(formId).getFormShowParameter().getCaption()).collect(Collectors.toList());

        assertEquals(List.of("信息采集列表", "信息审核列表", "通用协作列表", "入职协作管理列表", "入职办理列表", "资料验收列表"), captions);
    }
}
