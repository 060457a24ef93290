/*
 * Checks the person bill list page, whose tab control decides which list is embedded. Opening the
 * page embeds the all-bills list in the alllist target. Activating each tab then shows a list
 * whose bill form id and rows match one enrollment status. A second test opens the page inside a
 * workbench card. It checks that the card's type, the home page's admin orgs and the cached HR
 * business units reach the list as custom parameters and as default filter values.
 */
package kd.hr.hom.formplugin.web.personmange;

import static kd.hr.hom.formplugin.web.personmange.OnbrdBreakupPluginTest.bill;
import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.form.FormShowParameter;
import kd.bos.form.container.Tab;
import kd.bos.list.ListShowParameter;
import kd.bos.standin.Driver;
import kd.bos.standin.FormView;
import kd.bos.standin.ListView;
import kd.bos.standin.Store;
import kd.hr.hbp.common.cache.HRPageCache;

public class OnbrdPersonBillListPluginTest {

    @Before
    public void setUp() {
        Driver.reset();
    }

    /**
     * Takes the most recently shown form, which is the list opened by the last page action.
     */
    private static ListView lastList(FormView page) {
        return (ListView) page.getShownForms().get(page.getShownForms().size() - 1);
    }

    /**
     * Reads enrollstatus from every row in list order, so the assertions compare both the values
     * and their order.
     */
    private static List<String> statuses(ListView list) {
        return list.getRows().stream().map(row -> row.getString("enrollstatus")).toList();
    }

    @Test
    public void eachTabOpensItsListFilteredByItsStatus() {
        // One bill is saved for each status from 1 to 4, so each filtered tab should show exactly
        // one row.
        for (String status : new String[]{"1", "2", "3", "4"}) {
            bill("张三" + status, status);
        }
        FormView page = Driver.openForm("hom_onbrdpersonlist", null);
        ListView all = lastList(page);
        assertEquals("hom_personallonbrd", all.getBillFormId());
        assertEquals("alllist", all.getFormShowParameter().getOpenStyle().getTargetKey());
        assertEquals(List.of("1", "2", "3", "4"), statuses(all));

        Tab tab = page.getControl("tabap");
        // Each entry holds a tab key, the expected bill form id and the expected single status.
        // For example, waitonbrd must open hom_personwaitonbrd showing only the status 2 bill.
        String[][] tabs = {{"waitstart", "hom_personwaitstart", "1"}, {"waitonbrd", "hom_personwaitonbrd", "2"},
                {"hasonboarded", "hom_personhasonbrd", "3"}, {"breakuponbrd", "hom_personbreakuponbrd", "4"}};
        for (String[] each : tabs) {
            tab.activeTab(each[0]);
            ListView list = lastList(page);
            assertEquals(each[1], list.getBillFormId());
            assertEquals(List.of(each[2]), statuses(list));
        }
    }

    @Test
    public void fromTheWorkbenchTheTypeAndOrgsArePassedToTheList() {
        // Two admin orgs are saved so that both the multi-select value and its order can be
        // checked on the list.
        Object south = Store.save(Store.newObject("haos_adminorghr"))[0];
        Object north = Store.save(Store.newObject("haos_adminorghr"))[0];
        FormView home = Driver.openForm("hom_apphome", null);
        home.getModel().setValue("aadminorg", new Object[]{south, north});
        // hrbuids is put into the home page's cache, not its model, and the list must still
        // receive it as a custom parameter.
        new HRPageCache(home).put("hrbuids", List.of(100002L));
        FormShowParameter card = new FormShowParameter();
        card.setFormId("hom_wbwaitin");
        home.showForm(card);
        FormShowParameter tabPage = new FormShowParameter();
        tabPage.setFormId("hom_onbrdpersonlist");
        tabPage.setCustomParam("type", "2");
        // The tab page is shown from the card, not from home, so the parameters must travel from
        // home to card to list.
        home.getShownForms().get(0).showForm(tabPage);

        // Path: home's first shown form is the card, the card's first shown form is the tab page,
        // and the last form shown on that page is the list.
        ListView list = lastList(home.getShownForms().get(0).getShownForms().get(0));

        ListShowParameter parameter = (ListShowParameter) list.getFormShowParameter();
        assertEquals("hom_personwaitonbrd", parameter.getBillFormId());
        assertEquals("2", parameter.getCustomParam("type"));
        assertEquals(List.of(south, north), parameter.getCustomParam("adminorgids"));
        assertEquals(List.of(100002L), parameter.getCustomParam("hrbuids"));
        // With type 2, the list's preenrollstatus filter defaults to 1. The admin org name filter
        // defaults to the org ids as strings, in selection order.
        assertEquals(List.of("1"), list.getFilterColumn("preenrollstatus").getDefaultValues());
        assertEquals(List.of(south.toString(), north.toString()), list.getFilterColumn("aadminorg.name").getDefaultValues());
    }
}
