/*
 * Checks the onboarding workbench home page: its search box, the permission filter on the admin
 * org picker, and the removal of cards without permission from the layout. save stores a record
 * with two fields and returns its key. search opens the home page and enters text searched over
 * name and phone. lastShown reads the form the home page opened last.
 */
package kd.hr.hom.formplugin.web.worktable;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.Search;
import kd.bos.form.field.BasedataEdit;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.standin.Driver;
import kd.bos.standin.FormView;
import kd.bos.standin.Store;

public class HomGridPluginTest {

    /**
     * Each test reopens the page, through search or directly, so nothing opened in one test is
     * reused.
     */
    private FormView home;

    @Before
    public void setUp() {
        Driver.reset();
    }

    private static Object save(String entity, String field, Object value, String field2, Object value2) {
        DynamicObject row = Store.newObject(entity);
        row.set(field, value);
        row.set(field2, value2);
        return Store.save(row)[0];
    }

    private void search(String text) {
        // Reopening before each search gives a page with no forms shown yet.
        home = Driver.openForm("hom_apphome", null);
        ((Search) home.getControl("searchap")).enter(text, List.of("name", "phone"));
    }

    private FormView lastShown() {
        return home.getShownForms().get(home.getShownForms().size() - 1);
    }

    @Test
    public void aSearchWithOneMatchingBillOpensIt() {
        // Only one bill counts as a match: 李四 does not contain the text, and 张三丰 has enroll status
        // "3". The search therefore opens that bill's handling page directly.
        Object id = save("hom_onbrdinfo", "name", "张三", "enrollstatus", "2");
        save("hom_onbrdinfo", "name", "李四", "enrollstatus", "2");
        save("hom_onbrdinfo", "name", "张三丰", "enrollstatus", "3");

        search("张三");

        FormView page = lastShown();
        assertEquals("hom_persononbrdhandlebody", page.getFormShowParameter().getFormId());
        assertEquals(id, page.getFormShowParameter().getCustomParam("onbrdid"));
        // The caption is "入职单-" followed by the bill's name.
        assertEquals("入职单-张三", page.getFormShowParameter().getCaption());
    }

    @Test
    public void aSearchWithSeveralMatchesOpensTheQuickSearch() {
        save("hom_onbrdinfo", "name", "张三", "enrollstatus", "1");
        save("hom_onbrdinfo", "name", "张三丰", "enrollstatus", "2");

        search("张三");

        assertEquals("hom_wbquicksearch", lastShown().getFormShowParameter().getFormId());
        // With two matches the quick search form opens instead, receiving the typed text as
        // "searchtext".
        assertEquals("张三", lastShown().getFormShowParameter().getCustomParam("searchtext"));
    }

    @Test
    public void theOrgPickerListsOnlyThePermittedOrgs() {
        Object south = save("haos_adminorghr", "name", "华南", "number", "01");
        save("haos_adminorghr", "name", "华北", "number", "02");
        home = Driver.openForm("hom_apphome", null);
        BasedataEdit orgs = home.getControl("aadminorg");
        // With no permission rows stored, both orgs are offered.
        assertEquals(2, orgs.openF7().size());

        // A permission row for user 1 on 华南 narrows the picker. The same control is asked again
        // and reads the permissions on each openF7.
        save("hrcs_userorgperm", "user", 1L, "adminorg", south);

        assertEquals(List.of("华南"), orgs.openF7().stream().map(org -> org.getString("name")).toList());
    }

    @Test
    public void cardsWithoutPermissionLeaveTheLayout() {
        card("c1", "hom_wbwaitin");
        card("c2", "hom_wbtodo");
        DynamicObject scheme = Store.newObject("portal_scheme");
        scheme.set("page", "hom_apphome");
        scheme.set("schemetype", "SysDefScheme");
        scheme.set("ismultiorg", "1");
        // Layout entries name cards by their "i" key, which matches each card's cardid.
        scheme.set("layout", JSON.toJSONString(List.of("{\"i\":\"c1\"}", "{\"i\":\"c2\"}")));
        Store.save(scheme);
        PermissionServiceHelper.withdraw(1L, "hom_apphome", "3G8MCKS3W+33");

        home = Driver.openForm("hom_apphome", null);

        // After the withdrawal only card c2 remains in the layout value, written back as a JSON
        // array.
        assertEquals("[{\"i\":\"c2\"}]", home.getControlValue("gridcontainerap"));
    }

    /**
     * Binds a card id to the form it shows on the home page.
     */
    private static void card(String cardId, String formNumber) {
        DynamicObject card = Store.newObject("portal_card");
        card.set("cardid", cardId);
        card.set("page", "hom_apphome");
        card.set("cardformnum", formNumber);
        Store.save(card);
    }
}
