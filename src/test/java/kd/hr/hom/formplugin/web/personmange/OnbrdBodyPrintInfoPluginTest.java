/*
 * Checks what the hom_onbrdbillprint print supplies for the data sources hcf_address and
 * hom_onbrd. Each test calls Driver.print with a bill key and reads the first returned DataRowSet.
 * setUp saves one candidate with three current address rows of types 1010, 1020 and 1030. bill
 * links a new bill to that candidate, with a chosen position type and both a standard position and
 * a job.
 */
package kd.hr.hom.formplugin.web.personmange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.print.core.data.DataRowSet;
import kd.bos.standin.Driver;
import kd.bos.standin.Store;

public class OnbrdBodyPrintInfoPluginTest {

    private Object candidateId;

    @Before
    public void setUp() {
        Driver.reset();
        DynamicObject candidate = Store.newObject("hcf_candidate");
        candidate.set("name", "张三");
        candidateId = Store.save(candidate)[0];
        address(1010L, "户籍地");
        address(1020L, "深圳市南山区家园路1号");
        address(1030L, "深圳市福田区通信路2号");
    }

    /**
     * Saves an address type with the given id, then a current-version address of that type for the
     * setup's candidate. candidateId must already be set, which setUp ensures by saving the
     * candidate first.
     */
    private void address(long typeId, String text) {
        DynamicObject type = Store.newObject("hbss_addresstype");
        type.set("id", typeId);
        Store.save(type);
        DynamicObject address = Store.newObject("hcf_canaddress");
        address.set("candidate", candidateId);
        address.set("iscurrentversion", Boolean.TRUE);
        address.set("addresstype", type);
        address.set("addressinfo", text);
        Store.save(address);
    }

    /**
     * Both a standard position and a job are set on every bill, so the position type alone decides
     * which name the print shows.
     */
    private Object bill(String positionType) {
        DynamicObject stdPosition = Store.newObject("hbjm_stdposition");
        stdPosition.set("name", "标准销售岗");
        Store.save(stdPosition);
        DynamicObject job = Store.newObject("hbjm_jobhr");
        job.set("name", "销售");
        Store.save(job);
        DynamicObject bill = Store.newObject("hom_onbrdinfo");
        bill.set("name", "张三");
        bill.set("candidate", Store.loadOne("hcf_candidate", candidateId));
        bill.set("apositiontype", positionType);
        bill.set("stdposition", stdPosition);
        bill.set("ajob", job);
        return Store.save(bill)[0];
    }

    /**
     * Returns null when the first row lacks the field, so a missing field shows up as null rather
     * than as an exception.
     */
    private static String text(List<DataRowSet> rows, String field) {
        return rows.get(0).getField(field) == null ? null : (String) rows.get(0).getField(field).getValue();
    }

    @Test
    public void theAddressRowHoldsTheHomeAndMailingAddresses() {
        List<DataRowSet> rows = Driver.print("hom_onbrdbillprint", "hcf_address", bill("2"));

        assertEquals(1, rows.size());
        // The 1020 address fills hcf_homeaddress and the 1030 address fills hcf_telladdress. The
        // 1010 row is left out, so the row holds exactly two fields.
        assertEquals("深圳市南山区家园路1号", text(rows, "hcf_homeaddress"));
        assertEquals("深圳市福田区通信路2号", text(rows, "hcf_telladdress"));
        assertEquals(2, rows.get(0).getFields().size());
    }

    @Test
    public void thePositionNameFollowsThePositionType() {
        // Type "2" prints the standard position name and type "3" prints the job name.
        assertEquals("标准销售岗", text(Driver.print("hom_onbrdbillprint", "hom_onbrd", bill("2")), "hom_position"));
        assertEquals("销售", text(Driver.print("hom_onbrdbillprint", "hom_onbrd", bill("3")), "hom_position"));
    }

    @Test
    public void aMissingBillPrintsAnEmptyRow() {
        // The key 999 has no stored bill, yet the print still yields one row, with no fields in
        // it.
        List<DataRowSet> rows = Driver.print("hom_onbrdbillprint", "hom_onbrd", 999L);

        assertEquals(1, rows.size());
        assertTrue(rows.get(0).getFields().isEmpty());
    }
}
