/*
 * Checks importing entry rows into a pre-onboarding bill. setUp seeds a certificate type, a
 * company with a child org, a job level scheme with one level, and a job. It also seeds an
 * onboarding record holding certificate 1103, then opens a stored bill in status A. Each test
 * builds rows with row and passes them to Driver.importEntry. It then reads the failures map,
 * keyed by row number, and reloads the stored entry to see what was written.
 */
package kd.hr.hom.formplugin.web.preonbrd;

import static kd.hr.hom.formplugin.web.preonbrd.PreOnBrdF7SelectEditTest.basedata;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.standin.Driver;
import kd.bos.standin.FormView;
import kd.bos.standin.Store;
import kd.hrmp.hies.entry.core.impt.EntryImportResult;

public class PreOnBrdImportPluginTest {

    private FormView bill;
    private DynamicObject company;
    private DynamicObject levelScm;
    private DynamicObject level;

    @Before
    public void setUp() {
        Driver.reset();
        // Number "ID" matches the certificatetype value in every row, so imported rows resolve the
        // type by number.
        DynamicObject idCard = basedata("hbss_credentialstype", "ID");
        company = basedata("haos_adminorghr", "COMP");
        // ORG1's company is COMP. The import is expected to fill acompany from the row's org, as
        // the first test asserts.
        basedata("haos_adminorghr", "ORG1", "company", company);
        levelScm = basedata("hbjm_joblevelscmhr", "LS1");
        level = basedata("hbjm_joblevelhr", "L1", "joblevelscm", levelScm, "joblevelseq", 1);
        // J1's lowest and highest level are both L1. The import can therefore fill joblevel and
        // joblevelscm from the job alone.
        basedata("hbjm_jobhr", "J1", "joblevelscm", levelScm, "lowjoblevel", level, "highjoblevel", level);
        // This existing record with certificate 1103 and enrollstatus "2" is what makes the row
        // with 1103 fail as already in an onboarding process.
        DynamicObject onboarding = Store.newObject("hom_onbrdinfo");
        onboarding.set("certificatetype", idCard);
        onboarding.set("certificatenumber", "1103");
        onboarding.set("enrollstatus", "2");
        Store.save(onboarding);

        DynamicObject stored = Store.newObject("hom_preonbrdbasebill");
        stored.set("billno", "PRE001");
        stored.set("billstatus", "A");
        bill = Driver.openBill("hom_preonbrdbasebill", Store.save(stored)[0], null);
    }

    /**
     * All values are strings. Referenced data is given by number ("ID", "ORG1", "J1"), and the
     * effect date is fixed so transdate can be compared.
     */
    static Map<String, Object> row(String name, String certificateNumber, String locationCode, String phoneCode) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("name", name);
        row.put("certificatetype", "ID");
        row.put("certificatenumber", certificateNumber);
        row.put("locationcode", locationCode);
        row.put("phonecode", phoneCode);
        row.put("effectdate", "2024-06-01");
        row.put("aadminorg", "ORG1");
        row.put("ajob", "J1");
        return row;
    }

    private DynamicObjectCollection storedEntry() {
        // Reloads the bill from the store by its pk instead of reading the open view, so the
        // assertions see only what the import saved.
        return Store.loadOne("hom_preonbrdbasebill", bill.getModel().getDataEntity().getPkValue()).getDynamicObjectCollection("entryentity");
    }

    @Test
    public void theRowsThatPassAreFilledAndWrittenAndTheOtherIsReported() {
        EntryImportResult result = Driver.importEntry(bill, "entryentity", List.of(
                row("张三", "1101", "86", "13800000001"),
                row("李四", "1102", "+852", "61234567"),
                row("王五", "1103", "86", "13800000003")));

        // Row keys count from 1: the third row, certificate 1103, is reported under 3, and the
        // other two are written.
        assertEquals(List.of(3), List.copyOf(result.getFailures().keySet()));
        assertTrue(result.getFailures().get(3).get(0).contains("已在入职流程中"));
        DynamicObjectCollection entry = storedEntry();
        assertEquals(2, entry.size());
        DynamicObject first = entry.get(0);
        assertEquals("张三", first.getString("name"));
        // Phone is built as "+", then locationcode, "-" and phonecode. For example, "86" and
        // "13800000001" give "+86-13800000001", while "+852" keeps a single plus.
        assertEquals("+86-13800000001", first.getString("phone"));
        assertEquals("+852-61234567", entry.get(1).getString("phone"));
        // Each written row receives its own pbillno.
        assertNotEquals(first.getString("pbillno"), entry.get(1).getString("pbillno"));
        assertEquals(company.getPkValue(), first.getDynamicObject("acompany").getPkValue());
        assertEquals(levelScm.getPkValue(), first.getDynamicObject("joblevelscm").getPkValue());
        assertEquals(level.getPkValue(), first.getDynamicObject("joblevel").getPkValue());
        // transdate is taken from the row's effectdate.
        assertEquals("2024-06-01", first.getString("transdate"));
        // The bill list's employees column for this bill counts the two written rows.
        assertEquals(2, Driver.openList("hom_preonbrdbilllist").getRows().get(0).getInt("employees"));
    }

    @Test
    public void rowsRepeatingACertificateMissingAPhonePartOrPendingInAnotherBillAreReported() {
        DynamicObject otherBill = Store.newObject("hom_preonbrdbasebill");
        otherBill.set("billno", "PRE000");
        otherBill.set("billstatus", "A");
        // Importing 1104 into bill PRE000 first makes that certificate pending in another bill
        // when the second import runs.
        Driver.importEntry(Driver.openBill("hom_preonbrdbasebill", Store.save(otherBill)[0], null), "entryentity",
                List.of(row("赵六", "1104", "86", "13800000004")));

        EntryImportResult result = Driver.importEntry(bill, "entryentity", List.of(
                row("张三", "1101", "86", "13800000001"),
                row("张三", "1101", "86", "13800000001"),
                row("李四", "1102", "86", ""),
                row("赵六", "1104", "86", "13800000004")));

        // Row 1 passes. Row 2 repeats certificate 1101, row 3 has an empty phonecode, and row 4 is
        // pending in PRE000, so one row is stored.
        assertEquals(List.of(2, 3, 4), List.copyOf(result.getFailures().keySet()));
        assertEquals(List.of("证件号码1104已在入职申请单PRE000中。"), result.getFailures().get(4));
        assertEquals(1, storedEntry().size());
    }

    @Test
    public void aTemplateWithAColumnTheEntryLacksWritesNothing() {
        Map<String, Object> row = row("张三", "1101", "86", "13800000001");
        // A column the entry has no field for.
        row.put("shoesize", "42");

        EntryImportResult result = Driver.importEntry(bill, "entryentity", List.of(row));

        // Key 0 reports a failure of the whole template. Nothing is written, even though the row
        // is otherwise the same as a row that passes.
        assertEquals(List.of(0), List.copyOf(result.getFailures().keySet()));
        assertTrue(storedEntry().isEmpty());
    }
}
