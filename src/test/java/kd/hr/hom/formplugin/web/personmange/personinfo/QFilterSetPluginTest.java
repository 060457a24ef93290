/*
 * Tests that opening the waiting-to-onboard list with a "type" parameter presets the default
 * values of its filter columns and limits which bills appear. Each test resets Driver and stores
 * onboarding bills through bill. It then opens the list with a parameter map. Finally it reads
 * each filter column's defaults through preset and the primary keys of the visible rows through
 * shown.
 */
package kd.hr.hom.formplugin.web.personmange.personinfo;

import static org.junit.Assert.assertEquals;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.list.ListShowParameter;
import kd.bos.standin.Driver;
import kd.bos.standin.ListView;
import kd.bos.standin.Store;

public class QFilterSetPluginTest {

    @Before
    public void setUp() {
        Driver.reset();
    }

    private static ListView open(Map<String, Object> params) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("hom_personwaitonbrd");
        return (ListView) Driver.open(parameter, params);
    }

    private static List<Object> preset(ListView list, String field) {
        return list.getFilterColumn(field).getDefaultValues();
    }

    /** A bill waiting to onboard in admin org and HR org 21, with its check-in status and effective day. */
    private static Object bill(long adminOrg, String checkinStatus, LocalDate effectDate) {
        DynamicObject bill = Store.newObject("hom_onbrdinfo");
        bill.set("aadminorg", adminOrg);
        bill.set("org", 21L);
        bill.set("checkinstatus", checkinStatus);
        // The LocalDate becomes a java.util.Date at midnight in the system zone, so every bill
        // carries a whole-day timestamp.
        bill.set("effectdate", Date.from(effectDate.atStartOfDay(ZoneId.systemDefault()).toInstant()));
        // The first element returned by save is later compared with row primary keys in shown, so
        // it acts as the saved bill's key.
        return Store.save(bill)[0];
    }

    private static List<Object> shown(ListView list) {
        return list.getRows().stream().map(DynamicObject::getPkValue).toList();
    }

    @Test
    public void typeFourPresetsWaitingCheckinTodayAndTheWorkbenchOrgs() {
        // Only this bill passes every preset: admin org 12 is in adminorgids, its status is "1"
        // and its date is today. The others fail one test each: org 13 is not listed, the second
        // org-11 bill has status "2", and the third is dated tomorrow.
        Object shown = bill(12L, "1", LocalDate.now());
        bill(13L, "1", LocalDate.now());
        bill(11L, "2", LocalDate.now());
        bill(11L, "1", LocalDate.now().plusDays(1));

        ListView list = open(Map.of("type", "4", "adminorgids", List.of(11L, 12L), "hrbuids", List.of(21L)));

        assertEquals(List.of("1"), preset(list, "checkinstatus"));
        assertEquals(List.of(), preset(list, "preenrollstatus"));
        assertEquals(List.of("11", "12"), preset(list, "aadminorg.name"));
        assertEquals(List.of("21"), preset(list, "org.name"));
        assertEquals(List.of("13"), preset(list, "effectdate"));
        assertEquals(List.of(shown), shown(list));
    }

    @Test
    public void theCalendarTypePresetsItsDayAndLeavesTheStatusesAlone() {
        Object shown = bill(11L, "2", LocalDate.of(2026, 12, 14));
        bill(11L, "2", LocalDate.of(2026, 12, 15));

        ListView list = open(Map.of("type", "9", "effectdate", "2026-12-14", "adminorgids", List.of(11L)));

        // The requested day is preset twice, and the bill one day later is left out of the rows.
        assertEquals(List.of("2026-12-14", "2026-12-14"), preset(list, "effectdate"));
        assertEquals(List.of("11"), preset(list, "aadminorg.name"));
        // No hrbuids are passed, so the org column gets no default. The status-"2" bill still
        // shows because type 9 sets no status preset.
        assertEquals(List.of(), preset(list, "org.name"));
        assertEquals(List.of(), preset(list, "checkinstatus"));
        assertEquals(List.of(shown), shown(list));
    }
}
