/*
 * Checks the filters that the basedata pickers (F7) of the pre-onboarding bill's entry rows apply.
 * basedata stores lookup records, and billOnRow stores a bill with one entry row and opens it with
 * that row current. f7 opens a picker on a field and returns the numbers it offers. Each assertion
 * therefore compares the picker's contents with the records seeded in that test.
 */
package kd.hr.hom.formplugin.web.preonbrd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.field.BasedataEdit;
import kd.bos.standin.Driver;
import kd.bos.standin.FormView;
import kd.bos.standin.Store;

public class PreOnBrdF7SelectEditTest {

    @Before
    public void setUp() {
        Driver.reset();
    }

    /**
     * fieldValues alternate field name and value. An odd count throws at fieldValues[i + 1]. The
     * saved object is returned so later records can reference it, and the import test reuses it.
     */
    static DynamicObject basedata(String entity, String number, Object... fieldValues) {
        DynamicObject obj = Store.newObject(entity);
        obj.set("number", number);
        for (int i = 0; i < fieldValues.length; i += 2) {
            obj.set((String) fieldValues[i], fieldValues[i + 1]);
        }
        Store.save(obj);
        return obj;
    }

    /** Opens a bill whose one entry row holds the values, on that row. */
    private static FormView billOnRow(Object... rowValues) {
        DynamicObject bill = Store.newObject("hom_preonbrdbasebill");
        bill.set("billstatus", "A");
        // Exactly one row is added. With no rowValues it stays empty, which is the row with no job
        // in the last test.
        DynamicObject row = bill.getDynamicObjectCollection("entryentity").addNew();
        for (int i = 0; i < rowValues.length; i += 2) {
            row.set((String) rowValues[i], rowValues[i + 1]);
        }
        FormView view = Driver.openBill("hom_preonbrdbasebill", Store.save(bill)[0], null);
        // The pickers filter by the current row's values, so row 0 must be made current before any
        // f7 call.
        view.getModel().setEntryCurrentRowIndex("entryentity", 0);
        return view;
    }

    private static List<String> f7(FormView view, String field) {
        // The cast fails if the field is not a BasedataEdit. Numbers come back in the order the
        // picker offers them.
        return ((BasedataEdit) view.getControl(field)).openF7().stream().map(o -> o.getString("number")).collect(Collectors.toList());
    }

    @Test
    public void theChangeActionPickerOffersTheEnabledOnboardingActionsOnly() {
        // Of these three actions only "onboard" has bizobject hom_onbrdinfo together with enable
        // "1", so it alone is expected.
        basedata("hpfs_chgaction", "onboard", "bizobject", "hom_onbrdinfo", "enable", "1");
        basedata("hpfs_chgaction", "transfer", "bizobject", "hom_transferbill", "enable", "1");
        basedata("hpfs_chgaction", "disabled", "bizobject", "hom_onbrdinfo", "enable", "0");

        assertEquals(List.of("onboard"), f7(billOnRow(), "paffaction"));
    }

    @Test
    public void withNoOnboardingActionTheChangeActionPickerOffersNothing() {
        basedata("hpfs_chgaction", "transfer", "bizobject", "hom_transferbill", "enable", "1");

        // When no action matches, the picker offers an empty list rather than every action.
        assertTrue(f7(billOnRow(), "paffaction").isEmpty());
    }

    @Test
    public void levelGradeAndSchemePickersFollowTheRowsJob() {
        DynamicObject levelScm = basedata("hbjm_joblevelscmhr", "LS1");
        basedata("hbjm_joblevelscmhr", "LS2");
        DynamicObject gradeScm = basedata("hbjm_jobgradescmhr", "GS1");
        // Levels L1, L2 and L3 carry seq 1, 2 and 3, and the job spans L1 to L2. L3 is therefore
        // outside the range and left out of the joblevel picker.
        DynamicObject low = basedata("hbjm_joblevelhr", "L1", "joblevelscm", levelScm, "joblevelseq", 1);
        DynamicObject high = basedata("hbjm_joblevelhr", "L2", "joblevelscm", levelScm, "joblevelseq", 2);
        basedata("hbjm_joblevelhr", "L3", "joblevelscm", levelScm, "joblevelseq", 3);
        // The job sets no bound on grades, so both grades of its grade scheme are offered.
        basedata("hbjm_jobgradehr", "G1", "jobgradescm", gradeScm, "jobgradeseq", 1);
        basedata("hbjm_jobgradehr", "G2", "jobgradescm", gradeScm, "jobgradeseq", 2);
        DynamicObject job = basedata("hbjm_jobhr", "J1", "joblevelscm", levelScm, "jobgradescm", gradeScm,
                "lowjoblevel", low, "highjoblevel", high);

        FormView view = billOnRow("ajob", job, "joblevelscm", levelScm);

        assertEquals(List.of("L1", "L2"), f7(view, "joblevel"));
        assertEquals(List.of("G1", "G2"), f7(view, "jobgrade"));
        // The level scheme picker is narrowed to the job's scheme LS1, so LS2 is left out.
        assertEquals(List.of("LS1"), f7(view, "joblevelscm"));
        assertEquals(List.of("GS1"), f7(view, "jobgradescm"));
    }

    @Test
    public void aRowWithNoJobLeavesTheSchemePickerOpen() {
        basedata("hbjm_joblevelscmhr", "LS1");
        basedata("hbjm_joblevelscmhr", "LS2");

        // With no job on the row, both level schemes are offered.
        assertEquals(List.of("LS1", "LS2"), f7(billOnRow(), "joblevelscm"));
    }
}
