/*
 * Checks that the routine-skip tip dialog starts its htmltip with the content of the tip
 * configuration record saved under the given id, appends further fixed text, and keeps warnhtmlap
 * hidden.
 */
package kd.hr.hom.formplugin.web.personmange.personinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.Driver;
import kd.bos.standin.FormView;
import kd.bos.standin.Store;

public class RoutineSkipTipPluginTest {

    @Before
    public void setUp() {
        Driver.reset();
    }

    @Test
    public void theTipStartsWithTheConfiguredText() {
        DynamicObject tip = Store.newObject("hrcs_tipconfig");
        tip.set("id", 1576924661738921984L);
        tip.set("content", "系统已为您跳过常规入职，");
        Store.save(tip);

        FormView dialog = Driver.openForm("hom_routineskiptip", null);

        // The stored content is a prefix and the dialog adds the rest of the sentence after it.
        assertEquals("系统已为您跳过常规入职，通过证件类型与证件号识别到", dialog.getControlValue("htmltip"));
        assertFalse(dialog.isVisible("warnhtmlap"));
    }
}
