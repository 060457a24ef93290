/*
 * Checks an upgrade task that copies onboarding bills' effect dates onto their dark positions and
 * then disables its own job and schedule. position stores a dark hbpm_positionhr, and bill stores
 * an onboarding record with position type, enroll status, dark position and effect date.
 * Driver.runTask runs the task, and the positions are then reloaded from Store to see what it
 * changed.
 */
package kd.hr.hom.formplugin.web.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.Driver;
import kd.bos.standin.Store;

public class OnbrdDarkPositionBsedUpgradeTaskTest {

    @Before
    public void setUp() {
        Driver.reset();
    }

    private static DynamicObject position() {
        DynamicObject position = Store.newObject("hbpm_positionhr");
        position.set("isdark", Boolean.TRUE);
        Store.save(position);
        return position;
    }

    private static void bill(String positionType, String enrollStatus, DynamicObject darkPosition, Date effectDate) {
        DynamicObject bill = Store.newObject("hom_onbrdinfo");
        bill.set("apositiontype", positionType);
        bill.set("enrollstatus", enrollStatus);
        bill.set("darkposition", darkPosition);
        bill.set("effectdate", effectDate);
        Store.save(bill);
    }

    @Test
    public void sendsOnlyTheDarkPositionOfOnboardedBillsAndDisablesTheJob() {
        DynamicObject onboarded = position();
        DynamicObject otherStatus = position();
        Date effectDate = new Date(1_700_000_000_000L);
        // Only the first bill has position type "0" with enroll status "3". The second has type
        // "2" and no position, and the third has enroll status "2", so its position must stay
        // untouched.
        bill("0", "3", onboarded, effectDate);
        bill("2", "3", null, new Date());
        bill("0", "2", otherStatus, new Date());

        Driver.runTask(OnbrdDarkPositionBsedUpgradeTask.class, null);

        DynamicObject applied = Store.loadOne("hbpm_positionhr", onboarded.getPkValue());
        assertFalse(applied.getBoolean("isdark"));
        // The applied position loses isdark, and its bsed becomes the bill's effectdate.
        assertEquals(effectDate, applied.getDate("bsed"));
        DynamicObject untouched = Store.loadOne("hbpm_positionhr", otherStatus.getPkValue());
        assertTrue(untouched.getBoolean("isdark"));
        assertNull(untouched.getDate("bsed"));
        // Both the job and its schedule are checked by their fixed ids after a run.
        assertTrue(Driver.scheduleManager().isJobDisabled("3TW4EGVMEFHP"));
        assertTrue(Driver.scheduleManager().isScheduleDisabled("3TW4HYRMC=UP"));
    }

    @Test
    public void disablesTheJobAlsoWhenNoBillMatched() {
        // With no bills at all, the run still disables the job and schedule.
        Driver.runTask(OnbrdDarkPositionBsedUpgradeTask.class, null);

        assertTrue(Driver.scheduleManager().isJobDisabled("3TW4EGVMEFHP"));
        assertTrue(Driver.scheduleManager().isScheduleDisabled("3TW4HYRMC=UP"));
    }
}
