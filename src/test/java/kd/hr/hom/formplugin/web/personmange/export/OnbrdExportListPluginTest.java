/*
 * Checks the export of the all-bills list. Each exported row splits the phone into a location code
 * and a number, and adds the names of the bill's job grade and job level. A phone with no code
 * prefix, or a bill with no grade or level, leaves those columns null.
 */
package kd.hr.hom.formplugin.web.personmange.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.Driver;
import kd.bos.standin.Store;

public class OnbrdExportListPluginTest {

    @Before
    public void setUp() {
        Driver.reset();
    }

    private static DynamicObject save(String entity, String field, Object value) {
        DynamicObject row = Store.newObject(entity);
        row.set(field, value);
        Store.save(row);
        return row;
    }

    @Test
    public void eachRowGetsThePhonePartsAndTheJobGradeAndLevelNames() {
        // For +86-13800000000, the location code is 86 without the plus sign, and the number is
        // the part after the dash.
        DynamicObject bill = save("hom_onbrdinfo", "phone", "+86-13800000000");
        bill.set("ajobgrade", save("hbjm_jobgradehr", "name", "P5"));
        bill.set("ajoblevel", save("hbjm_joblevelhr", "name", "中级"));
        // The bill is saved again so that the two basedata references are stored.
        Store.save(bill);
        // The second bill has a plain phone and no grade or level, so its derived fields export as
        // null.
        save("hom_onbrdinfo", "phone", "13900000000");

        DynamicObject[] rows = Driver.openList("hom_personallonbrd")
                .export("phone", "locationcode", "phonecode", "ajobgradetext", "ajobleveltext");

        assertEquals("86", rows[0].getString("locationcode"));
        assertEquals("13800000000", rows[0].getString("phonecode"));
        assertEquals("P5", rows[0].getString("ajobgradetext"));
        assertEquals("中级", rows[0].getString("ajobleveltext"));
        assertNull(rows[1].getString("locationcode"));
        assertNull(rows[1].getString("phonecode"));
        assertNull(rows[1].getString("ajobgradetext"));
    }
}
