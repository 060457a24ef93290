package kd.hr.hom.formplugin.web.personmange.personinfo;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.list.ListShowParameter;
import kd.bos.standin.Driver;
import kd.bos.standin.ListView;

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

    @Test
    public void typeFourPresetsWaitingCheckinTodayAndTheWorkbenchOrgs() {
        ListView list = open(Map.of("type", "4", "adminorgids", List.of(11L, 12L), "hrbuids", List.of(21L)));

        assertEquals(List.of("1"), preset(list, "checkinstatus"));
        assertEquals(List.of(), preset(list, "preenrollstatus"));
        assertEquals(List.of("11", "12"), preset(list, "aadminorg.name"));
        assertEquals(List.of("21"), preset(list, "org.name"));
        assertEquals(List.of("13"), preset(list, "effectdate"));
    }

    @Test
    public void theCalendarTypePresetsItsDayAndLeavesTheStatusesAlone() {
        ListView list = open(Map.of("type", "9", "effectdate", "2026-12-14", "adminorgids", List.of(11L)));

        assertEquals(List.of("2026-12-14", "2026-12-14"), preset(list, "effectdate"));
        assertEquals(List.of("11"), preset(list, "aadminorg.name"));
        assertEquals(List.of(), preset(list, "org.name"));
        assertEquals(List.of(), preset(list, "checkinstatus"));
    }
}
