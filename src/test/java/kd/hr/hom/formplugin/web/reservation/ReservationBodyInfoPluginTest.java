/*
 * Checks the reservation detail page opened from the embedded reservation list. It covers what the
 * page embeds, who may open it, confirm and cancel, the edit lock, and saving the reservation
 * info. setUp stores bill 张三 with reservation status "3", enroll status "2", handlers 1, 2 and 3,
 * a reserved date and a city, then keeps the first list the page embeds. openBody shows the detail
 * from that list, so the list receives the refresh and the success notices. Tests read the lock
 * through DataMutex with the same entity, id string and group the page uses.
 */
package kd.hr.hom.formplugin.web.reservation;

import static kd.hr.hom.formplugin.web.reservation.ReservationBillListPluginTest.bill;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.mutex.DataMutex;
import kd.bos.standin.Driver;
import kd.bos.standin.FormView;
import kd.bos.standin.ListView;
import kd.bos.standin.Store;

public class ReservationBodyInfoPluginTest {

    /**
     * A fixed instant, so confirm can be checked by comparing effectdate exactly.
     */
    private static final Date RESERVED = new Date(1_700_000_000_000L);

    private ListView list;
    private Object id;
    private DynamicObject place;

    @Before
    public void setUp() {
        Driver.reset();
        // Users 1, 2 and 3 are handlers. User 4 in the access test is not one, so it is refused.
        id = bill("张三", "3", "2", 1L, 2L, 3L);
        place = Store.newObject("hbss_onbrdtcity");
        place.set("name", "深圳");
        Store.save(place);
        DynamicObject stored = Store.loadOne("hom_onbrdinfo", id);
        stored.set("preeneffectdate", RESERVED);
        stored.set("preenonbrdtcity", place);
        Store.save(stored);
        // The first shown form of the page is its embedded list. The detail is opened from that
        // list so its notices and refreshes can be read there.
        list = (ListView) Driver.openList("hom_reservationmanage").getShownForms().get(0);
    }

    /** The detail of the bill, opened from the embedded reservation list. */
    private FormView openBody() {
        list.showForm(bodyParameter());
        // The detail is the form the list showed last.
        return list.getShownForms().get(list.getShownForms().size() - 1);
    }

    private FormShowParameter bodyParameter() {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("hom_reservationbody");
        // The detail finds the bill only through this "onbrdid" parameter.
        parameter.setCustomParam("onbrdid", id);
        return parameter;
    }

    private static FormView shown(FormView page, String formId) {
        List<FormView> forms = page.getShownForms().stream()
                .filter(form -> formId.equals(form.getFormShowParameter().getFormId())).toList();
        // The last matching form is taken because the info form is shown again when its status
        // changes, for example after modify and after save.
        return forms.get(forms.size() - 1);
    }

    private static boolean locked(Object id) {
        return DataMutex.create().isLocked("hom_onbrdinfo", String.valueOf(id), "hom_reservationbody");
    }

    /**
     * Reloads on every call so each assertion sees what the page saved, not an older copy.
     */
    private DynamicObject stored() {
        return Store.loadOne("hom_onbrdinfo", id);
    }

    @Test
    public void theDetailEmbedsTheHeaderAndTheReservationInfoOfTheBill() {
        FormView body = openBody();

        FormView head = shown(body, "hom_onbrdcheckinhead");
        assertEquals("onbrdcheckinhead", head.getFormShowParameter().getOpenStyle().getTargetKey());
        assertEquals(id, head.getFormShowParameter().getCustomParam("id"));
        FormView info = shown(body, "hom_reservationinfo");
        assertEquals("reservationinfopanel", info.getFormShowParameter().getOpenStyle().getTargetKey());
        // The info form starts in VIEW, so the save button stays hidden until modify.
        assertEquals(OperationStatus.VIEW, info.getFormShowParameter().getStatus());
        assertEquals("张三", info.getModel().getValue("name"));
        assertTrue(body.isVisible("btn_confirm"));
        assertFalse(body.isVisible("btn_reservationinfosave"));
    }

    @Test
    public void onlyAHandlerOfTheReservationOpensTheDetail() {
        Driver.setUser(4L, "other");

        list.showForm(bodyParameter());

        // A user who is not a handler gets no detail form at all.
        assertTrue(list.getShownForms().isEmpty());
    }

    @Test
    public void confirmReservesTheBillRefreshesTheListClosesAndReleasesTheLock() {
        FormView body = openBody();
        // Taking the count first makes the later check prove that confirm itself refreshed the
        // list.
        int refreshes = list.getRefreshCount();

        body.invokeOperation("reservation_confirm");

        // Confirm moves the reservation status from "3" to "2" and copies preeneffectdate and
        // preenonbrdtcity to effectdate and onbrdtcity. The success notice lands on the list
        // because the detail closes.
        assertEquals("2", stored().getString("preenrollstatus"));
        assertEquals(RESERVED, stored().getDate("effectdate"));
        assertEquals("深圳", stored().getString("onbrdtcity.name"));
        assertEquals("success: 确认预约操作成功。", list.getNotifications().get(0));
        assertTrue(list.getRefreshCount() > refreshes);
        assertTrue(body.isClosed());
        assertFalse(locked(id));
    }

    @Test
    public void cancelAsksFirstAndOnYesClearsTheReservation() {
        FormView body = openBody();

        body.invokeOperation("reservation_cancel");
        // Cancel only asks at first, so the status is still "3" until the answer.
        assertEquals("3", stored().getString("preenrollstatus"));
        body.answerConfirm(MessageBoxResult.Yes);

        // On Yes the status returns to "1" and both reserved fields are cleared.
        assertEquals("1", stored().getString("preenrollstatus"));
        assertNull(stored().get("preeneffectdate"));
        assertNull(stored().get("preenonbrdtcity"));
        assertEquals("success: 取消预约操作成功。", list.getNotifications().get(0));
        assertTrue(body.isClosed());
    }

    @Test
    public void confirmIsRefusedForATerminatedBillOrAChangedStatus() {
        FormView body = openBody();
        DynamicObject bill = stored();
        // Enroll status "4" blocks confirm with an error on the detail itself.
        bill.set("enrollstatus", "4");
        Store.save(bill);
        body.invokeOperation("reservation_confirm");
        assertEquals("error: 入职状态为“已入职”“已终止”不能进行“确认预约”操作。", body.getNotifications().get(0));

        bill.set("enrollstatus", "2");
        // The reservation status is no longer "3", so confirm reports the changed status, writes
        // no effectdate and leaves the detail open. Notices accumulate, so this one has index 1.
        bill.set("preenrollstatus", "2");
        bill.set("effectdate", null);
        Store.save(bill);
        body.invokeOperation("reservation_confirm");
        assertEquals("error: 预约状态已发生变更，请刷新页面重试。", body.getNotifications().get(1));
        assertNull(stored().get("effectdate"));
        assertFalse(body.isClosed());
    }

    @Test
    public void thePageHoldsTheLockWhileOpenAndLeavingReleasesIt() {
        FormView body = openBody();
        // Modify takes the lock for this bill.
        body.invokeOperation("btn_reservationinfomodify");
        assertTrue(locked(id));

        Driver.setUser(2L, "other");
        // A second user opens the detail directly, not from the list. Modify is refused with a tip
        // naming the bill, and closing that page leaves the first page's lock in place.
        FormView other = Driver.open(bodyParameter(), Map.of());
        other.invokeOperation("btn_reservationinfomodify");
        assertEquals("tip: 张三的信息正在被编辑，不能操作，请稍后重试。", other.getNotifications().get(0));
        other.close();
        assertTrue(other.isClosed() && locked(id));
        Driver.setUser(3L, "third");
        FormView third = Driver.open(bodyParameter(), Map.of());
        third.invokeOperation("btn_reservationinfomodify");
        assertEquals("tip: 张三的信息正在被编辑，不能操作，请稍后重试。", third.getNotifications().get(0));

        Driver.setUser(1L, "admin");
        // Changing a value makes close ask for confirmation, and the lock is held until the user
        // answers Yes and the page closes.
        shown(body, "hom_reservationinfo").getModel().setValue("preeneffectdate", new Date(0L));
        body.invokeOperation("donothing_close");
        assertEquals(List.of("确认退出？"), body.getConfirmMessages());
        assertTrue(locked(id));
        body.answerConfirm(MessageBoxResult.Yes);
        assertTrue(body.isClosed());
        assertFalse(locked(id));
    }

    @Test
    public void theReservationInfoIsEditedAndSavedUnderTheLock() {
        FormView body = openBody();

        body.invokeOperation("btn_reservationinfomodify");
        FormView info = shown(body, "hom_reservationinfo");
        assertEquals(OperationStatus.EDIT, info.getFormShowParameter().getStatus());
        assertTrue(body.isVisible("btn_reservationinfosave"));
        info.getModel().setValue("preeneffectdate", new Date(0L));
        body.invokeOperation("btn_reservationinfosave");

        // Save writes the value, returns the info form to VIEW and hides the save button. The lock
        // is still held, since only leaving the page releases it.
        assertEquals(new Date(0L), stored().getDate("preeneffectdate"));
        assertEquals(OperationStatus.VIEW, shown(body, "hom_reservationinfo").getFormShowParameter().getStatus());
        assertFalse(body.isVisible("btn_reservationinfosave"));
        assertTrue(locked(id));
    }
}
