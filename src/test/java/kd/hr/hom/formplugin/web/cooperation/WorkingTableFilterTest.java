/*
 * Checks how the collaboration manage list filters its rows by the "type" custom param. setUp
 * saves the invitation and collection activities under their ActivityNumberEnum ids. invitedBill
 * builds a waiting bill in an admin org, with an invite in a given login status and one activity
 * body per activity in a task org. open shows hom_collaborationmanage with the given params
 * through the Driver, and billsShown reduces the rows to their bill ids.
 */
package kd.hr.hom.formplugin.web.cooperation;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.list.ListShowParameter;
import kd.bos.standin.Driver;
import kd.bos.standin.ListView;
import kd.bos.standin.Store;
import kd.hr.hom.common.enums.ActivityNumberEnum;

public class WorkingTableFilterTest {

    /**
     * The activities are kept so the tests can compare a row's activity key.
     */
    private DynamicObject invitation;
    private DynamicObject collection;

    @Before
    public void setUp() {
        Driver.reset();
        invitation = activity(ActivityNumberEnum.INDUCTIONINVITATION.getId());
        collection = activity(ActivityNumberEnum.INFOCOLLECTION.getId());
    }

    private static DynamicObject save(String entity, Object... values) {
        // Arguments alternate between field name and value. An odd count would fail on values[i +
        // 1].
        DynamicObject row = Store.newObject(entity);
        for (int i = 0; i < values.length; i += 2) {
            row.set((String) values[i], values[i + 1]);
        }
        Store.save(row);
        return row;
    }

    private static DynamicObject activity(Long id) {
        return save("hrcs_activity", "id", id);
    }

    /** A bill waiting to onboard in an org, invited, its candidate logged in or not, with its invitation and collection tasks in an HR org. */
    private Object invitedBill(long adminOrg, String loginStatus, long taskOrg) {
        // Each invited bill yields two activity bodies, and so two list rows unless the list
        // filters one out.
        Object id = save("hom_onbrdinfo", "enrollstatus", "2", "aadminorg", adminOrg).getPkValue();
        save("hom_invitesendbill", "onbrd", id, "sendstatus", "1", "loginstatus", loginStatus);
        save("hom_activeinfobody", "onbrdid", id, "activity", invitation, "org", taskOrg);
        save("hom_activeinfobody", "onbrdid", id, "activity", collection, "org", taskOrg);
        return id;
    }

    private static ListView open(Map<String, Object> params) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("hom_collaborationmanage");
        return (ListView) Driver.open(parameter, params);
    }

    @Test
    public void typeSevenShowsOnlyTheInvitationsOfBillsInvitedAndNotLoggedInWhateverTheMainOrg() {
        Object waiting = invitedBill(11L, "1", 200000L);
        invitedBill(11L, "2", 200000L);
        invitedBill(12L, "1", 200000L);

        // Of the three bills, the login status "2" bill and the org 12 bill are both left out.
        // Only the invitation body of the first bill remains, not its collection body.
        ListView list = open(Map.of("type", "7", "adminorgids", List.of(11L)));

        List<DynamicObject> rows = list.getRows();
        assertEquals(1, rows.size());
        assertEquals(waiting, rows.get(0).get("onbrdid"));
        assertEquals(invitation.getPkValue(), rows.get(0).getDynamicObject("activity").getPkValue());
        // With a type, the org.name filter has no preset value, so the task org 200000 does not
        // hide the row.
        assertEquals(List.of(), list.getFilterColumn("org.name").getDefaultValues());
    }

    @Test
    public void withoutATypeTheListKeepsTheMainOrgAndOrgPreset() {
        Object inOrg = invitedBill(11L, "1", 100000L);
        invitedBill(11L, "1", 200000L);

        // Without a type, org.name is preset to "100000". Only the bill whose tasks sit in org
        // 100000 shows, twice: once for each body.
        ListView list = open(Map.of());

        assertEquals(List.of(inOrg, inOrg), list.getRows().stream().map(row -> row.get("onbrdid")).toList());
        assertEquals(List.of("100000"), list.getFilterColumn("org.name").getDefaultValues());
    }

    private static List<Object> billsShown(Map<String, Object> params) {
        return open(params).getRows().stream().map(row -> row.get("onbrdid")).toList();
    }

    @Test
    public void typeEightShowsTheCollectionsSubmittedAndFiveAndSixTheirCheckinExceptions() {
        DynamicObject checkin = activity(ActivityNumberEnum.CHECKININFO.getId());
        Object submitted = save("hom_onbrdinfo", "enrollstatus", "2").getPkValue();
        // The submitted bill has a collect with collectstatus "10" and a collection body.
        save("hom_collect", "onboard", submitted, "collectstatus", "10");
        save("hom_activeinfobody", "onbrdid", submitted, "activity", collection);
        // Both bills are check-in exceptions. Type 5 expects the cause "1" bill and type 6 the
        // cause "4" bill.
        Object gps = save("hom_onbrdinfo", "enrollstatus", "2", "ischeckinexception", true, "exceptioncause", "1").getPkValue();
        Object overdue = save("hom_onbrdinfo", "enrollstatus", "2", "ischeckinexception", true, "exceptioncause", "4").getPkValue();
        save("hom_activeinfobody", "onbrdid", gps, "activity", checkin);
        save("hom_activeinfobody", "onbrdid", overdue, "activity", checkin);

        assertEquals(List.of(submitted), billsShown(Map.of("type", "8")));
        assertEquals(List.of(gps), billsShown(Map.of("type", "5")));
        assertEquals(List.of(overdue), billsShown(Map.of("type", "6")));
    }
}
