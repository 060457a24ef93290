/*
 * Tests the mobile onboarding navigation bar using Driver and Store. setUp resets the Driver and
 * saves an organisation, its logo config and an onboarding bill with a photo, then opens the
 * homepage with that bill's id. The tests check the menu labels and image values, vectorap
 * visibility, navigation from the photo, logo and menu, preview mode, language switching, and that
 * going back reloads the parent page.
 */
package kd.hr.hom.formplugin.mobile.onbrd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.ext.hr.web.util.HrGuestUrlUtil;
import kd.bos.form.ShowType;
import kd.bos.lang.Lang;
import kd.bos.standin.Driver;
import kd.bos.standin.FormView;
import kd.bos.standin.Store;

public class NavigationBarMobPluginTest {

    private Object id;
    private FormView home;

    @Before
    public void setUp() {
        // Reset first so that every test starts from the same Driver state.
        Driver.reset();
        DynamicObject org = Store.newObject("bos_org");
        Store.save(org);
        DynamicObject logo = Store.newObject("hom_logoconfig");
        logo.set("org", org);
        logo.set("logo", "logo.png");
        Store.save(logo);
        DynamicObject bill = Store.newObject("hom_onbrdinfo");
        bill.set("picturefield", "photo/zs.jpg");
        bill.set("org", org);
        // save returns an array of ids; the first is the bill's id, which is passed as onbrdid.
        id = Store.save(bill)[0];
        home = Driver.openForm("hom_homepage", Map.of("onbrdid", id));
    }

    private static FormView lastShown(FormView view) {
        // The last shown form is the most recent navigation from that view.
        return view.getShownForms().get(view.getShownForms().size() - 1);
    }

    /**
     * Saves a language row with the given enable flag; tests call it for zh_CN and en_US.
     */
    private static void language(String number, boolean enable) {
        DynamicObject language = Store.newObject("bos_language");
        language.set("number", number);
        language.set("name", number);
        language.set("enable", enable);
        Store.save(language);
    }

    @Test
    public void theBarShowsTheMenuTheLogoAndThePhotoAndHidesTheMenuOnTheHomepage() {
        assertEquals(Map.of("personalcenterName", "个人中心", "languageName", "语言", "logoutName", "退出"),
                home.getControlValue("custommenu"));
        // Both image values are the stored paths placed under the image base address: the logo
        // comes from the organisation's logo config and the photo from the bill.
        assertEquals("http://localhost/image/logo.png", home.getControlValue("logo_company"));
        assertEquals("http://localhost/image/photo/zs.jpg", home.getControlValue("picturefield"));
        // vectorap is hidden on the homepage but visible on the personal centre.
        assertFalse(home.isVisible("vectorap"));
        assertTrue(Driver.openForm("hom_personalcenter", Map.of("onbrdid", id)).isVisible("vectorap"));
    }

    @Test
    public void thePhotoOpensThePersonalCentreAndTheLogoTheHomepage() {
        home.click("picturefield");
        assertEquals("hom_personalcenter", lastShown(home).getFormShowParameter().getFormId());
        // The personal centre receives the same onbrdid that the homepage was opened with.
        assertEquals(id, lastShown(home).getFormShowParameter().getCustomParam("onbrdid"));

        home.click("logo_company");
        assertEquals("hom_homepage", lastShown(home).getFormShowParameter().getFormId());
    }

    @Test
    public void inPreviewTapsDoNothing() {
        FormView preview = Driver.openForm("hom_homepage", Map.of("onbrdid", id, "preview", "1"));

        preview.click("picturefield");

        // With preview set to "1", tapping the photo opens no form.
        assertTrue(preview.getShownForms().isEmpty());
    }

    @Test
    public void theMenuOpensThePersonalCentreAndTheLanguagesAndLogsOut() {
        home.customEvent("custommenu", "personalcenter");
        assertEquals("hom_personalcenter", lastShown(home).getFormShowParameter().getFormId());

        home.customEvent("custommenu", "languages");
        FormView languages = lastShown(home);
        assertEquals("hom_moblanguage", languages.getFormShowParameter().getFormId());
        // The language list opens floating; after it closes, the homepage is shown again in the
        // current form.
        assertEquals(ShowType.Floating, languages.getFormShowParameter().getOpenStyle().getShowType());
        languages.close();
        assertEquals("hom_homepage", lastShown(home).getFormShowParameter().getFormId());
        assertEquals(ShowType.InCurrentForm, lastShown(home).getFormShowParameter().getOpenStyle().getShowType());

        home.customEvent("custommenu", "logout");
        // Logout records exactly one logout, with the value 1L.
        assertEquals(List.of(1L), HrGuestUrlUtil.getLogouts());
    }

    @Test
    public void theLanguagePanelSwitchesBetweenChineseAndEnglish() {
        language("zh_CN", true);
        language("en_US", true);

        assertEquals("zh_CN", home.getModel().getValue("languageName"));
        home.click("flexpanel_language");
        // Each click toggles the language, and the model's languageName follows it: Chinese to
        // English, then back to Chinese.
        assertEquals(Lang.en_US, RequestContext.get().getLang());
        assertEquals("en_US", home.getModel().getValue("languageName"));

        home.click("flexpanel_language");
        assertEquals(Lang.zh_CN, RequestContext.get().getLang());
    }

    @Test
    public void withoutEnglishTheLanguageStaysChineseWithATip() {
        language("zh_CN", true);
        language("en_US", false);

        home.click("flexpanel_language");

        assertEquals(Lang.zh_CN, RequestContext.get().getLang());
        // When English is disabled the language stays Chinese and exactly this tip is shown first.
        assertEquals("tip: 当前没有英文语言环境。", home.getNotifications().get(0));
    }

    @Test
    public void backClosesThePageAndRefreshesItsParent() {
        home.click("picturefield");
        FormView centre = lastShown(home);
        DynamicObject bill = Store.loadOne("hom_onbrdinfo", id);
        bill.set("picturefield", "photo/new.jpg");
        // The photo is changed in the store after the centre opens. Going back closes the centre,
        // and the parent shows the new path, which proves it reloaded.
        Store.save(bill);

        centre.invokeOperation("back");

        assertTrue(centre.isClosed());
        assertEquals("http://localhost/image/photo/new.jpg", home.getControlValue("picturefield"));
    }
}
