/*
 * Tests the personal centre page hom_personalcenter, which is opened by bill id in the onbrdid
 * custom parameter. It shows the photo path in the model, and the bill's name plus the names of
 * its referenced org, position and workplace as control texts. The position label and the source
 * field depend on apositiontype, and unset values show as "-". The privacyshow operation opens the
 * privacy page with the same id and logout logs out once. An id with no bill gives one error
 * notification.
 */
package kd.hr.hom.formplugin.mobile.onbrd;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.ext.hr.web.util.HrGuestUrlUtil;
import kd.bos.standin.Driver;
import kd.bos.standin.FormView;
import kd.bos.standin.Store;

public class PersonalCenterMobilePluginTest {

    @Before
    public void setUp() {
        Driver.reset();
    }

    /**
     * Saves an object of the given entity with only a name, since the page shows referenced
     * objects by their name.
     */
    private static DynamicObject named(String entity, String name) {
        DynamicObject object = Store.newObject(entity);
        object.set("name", name);
        Store.save(object);
        return object;
    }

    private static FormView openCentre(Object id) {
        return Driver.openForm("hom_personalcenter", Map.of("onbrdid", id));
    }

    @Test
    public void theCentreShowsThePersonAndTheLinksValidity() {
        DynamicObject bill = Store.newObject("hom_onbrdinfo");
        bill.set("name", "张三");
        bill.set("picturefield", "photo/zs.jpg");
        bill.set("aadminorg", named("haos_adminorg", "研发部"));
        bill.set("apositiontype", "1");
        bill.set("aposition", named("hbpm_position", "工程师"));
        bill.set("baselocation", named("hbss_workplace", "深圳"));
        // validuntil is a java.sql.Date, and the page shows it as year-month-day text.
        bill.set("validuntil", java.sql.Date.valueOf("2024-01-31"));

        FormView centre = openCentre(Store.save(bill)[0]);

        // The photo goes into the headphoto model value unchanged, while the other values are read
        // as control texts.
        assertEquals("photo/zs.jpg", centre.getModel().getValue("headphoto"));
        assertEquals("张三", centre.getControlValue("name"));
        assertEquals("研发部", centre.getControlValue("aadminorg"));
        assertEquals("工程师", centre.getControlValue("aposition"));
        assertEquals("深圳", centre.getControlValue("baselocation"));
        assertEquals("2024-01-31", centre.getControlValue("validuntil"));
    }

    @Test
    public void aStandardPositionIsRelabelledAndMissingValuesShowADash() {
        DynamicObject bill = Store.newObject("hom_onbrdinfo");
        bill.set("name", "李四");
        // Type "2" takes the name from stdposition, shows it in the aposition control and changes
        // the positiontype label.
        bill.set("apositiontype", "2");
        bill.set("stdposition", named("hbjm_stdposition", "标准工程师"));

        FormView centre = openCentre(Store.save(bill)[0]);

        assertEquals("标准岗位：", centre.getControlValue("positiontype"));
        assertEquals("标准工程师", centre.getControlValue("aposition"));
        // baselocation and validuntil were never set on this bill, so both controls show "-".
        assertEquals("-", centre.getControlValue("baselocation"));
        assertEquals("-", centre.getControlValue("validuntil"));
    }

    @Test
    public void privacyOpensThePrivacyPageAndLogoutLogsOut() {
        DynamicObject bill = Store.newObject("hom_onbrdinfo");
        bill.set("name", "张三");
        Object id = Store.save(bill)[0];
        FormView centre = openCentre(id);

        centre.invokeOperation("privacyshow");
        // The privacy page is the first form shown, and it receives the same onbrdid as the
        // centre.
        FormView privacy = centre.getShownForms().get(0);
        assertEquals("hom_privacyshow", privacy.getFormShowParameter().getFormId());
        assertEquals(id, privacy.getFormShowParameter().getCustomParam("onbrdid"));

        centre.invokeOperation("logout");
        // Exactly one logout is recorded, with the value 1L.
        assertEquals(List.of(1L), HrGuestUrlUtil.getLogouts());
    }

    @Test
    public void anUnknownBillShowsAnError() {
        // No bill with id 404L was saved, so the page finds no data.
        FormView centre = openCentre(404L);

        assertEquals(List.of("error: 找不到数据，请联系管理员。"), centre.getNotifications());
    }
}
