/*
 * Tests the header forms of the onboarding page: the photo field on hom_onbrddetailhead, and the
 * hom_onbrdpersoninfohead form. setUp reuses bill, openPage and shown from
 * OnbrdBodyHandleInfoPluginTest to open a bill at "1" and invoke modify, because the photo field
 * is enabled only after modify. Tests set values on the header model and read the stored bill
 * back.
 */
package kd.hr.hom.formplugin.web.personmange;

import static kd.hr.hom.formplugin.web.personmange.OnbrdBodyHandleInfoPluginTest.bill;
import static kd.hr.hom.formplugin.web.personmange.OnbrdBodyHandleInfoPluginTest.openPage;
import static kd.hr.hom.formplugin.web.personmange.OnbrdBodyHandleInfoPluginTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.Driver;
import kd.bos.standin.FormView;
import kd.bos.standin.Store;

public class OnbrdHeadInfoPluginTest {

    private Object id;
    private FormView head;

    @Before
    public void setUp() {
        Driver.reset();
        id = bill("张三", "1");
        FormView page = openPage(id);
        page.invokeOperation("modify");
        head = shown(page, "hom_onbrddetailhead");
    }

    /**
     * Saves a hom_appparam row with key enableocr set to true. The check test calls this before
     * setting any photo.
     */
    private static void enableFaceChecks() {
        DynamicObject param = Store.newObject("hom_appparam");
        param.set("key", "enableocr");
        param.set("value", Boolean.TRUE);
        Store.save(param);
    }

    private String storedPicture() {
        return Store.loadOne("hom_onbrdinfo", id).getString("picturefield");
    }

    @Test
    public void aChangedPhotoIsSavedToTheBillAtOnce() {
        // A photo set on the header model is written to the stored bill at once, with no save
        // operation and no notification.
        head.getModel().setValue("picturefield", "hom/photo/zhangsan.jpg");

        assertEquals("hom/photo/zhangsan.jpg", storedPicture());
        assertTrue(head.getNotifications().isEmpty());
    }

    @Test
    public void withFaceChecksOnAFileThatIsNotAnImageGetsATip() {
        enableFaceChecks();

        // With the check on, a .png path passes silently and a .pdf path gets the tip, yet the
        // .pdf path is still stored.
        head.getModel().setValue("picturefield", "hom/photo/zhangsan.png");
        assertTrue(head.getNotifications().isEmpty());
        head.getModel().setValue("picturefield", "hom/photo/resume.pdf");

        assertEquals(List.of("tip: 未识别到人像内容，请上传人像图片。"), head.getNotifications());
        assertEquals("hom/photo/resume.pdf", storedPicture());
    }

    @Test
    public void theInfoHeaderShowsThePositionByTypeAndLocksThePhotoOnceOnboarded() {
        DynamicObject position = Store.newObject("hbjm_jobhr");
        position.set("name", "销售代表");
        Store.save(position);
        DynamicObject bill = Store.loadOne("hom_onbrdinfo", id);
        // Position type "3" makes the info header show the job name in labelap1911. Enrollstatus
        // "3" disables the photo, shows view_has and hides view_enrollstatus.
        bill.set("apositiontype", "3");
        bill.set("ajob", position);
        bill.set("enrollstatus", "3");
        Store.save(bill);

        // The info header is opened directly, with the bill key as its id parameter.
        FormView infoHead = Driver.openForm("hom_onbrdpersoninfohead", Map.of("id", id));

        assertEquals("销售代表", infoHead.getControlValue("labelap1911"));
        assertEquals("张三", infoHead.getControlValue("name"));
        assertFalse(infoHead.isEnabled("picturefield"));
        assertTrue(infoHead.isVisible("view_has"));
        assertFalse(infoHead.isVisible("view_enrollstatus"));
    }
}
