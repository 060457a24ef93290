/*
 * Checks that opening the pre-onboarding bill sends the entry grid's column metadata to the
 * client, listing name, phone and effectdate in that order.
 */
package kd.hr.hom.formplugin.web.personmange;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.standin.Driver;
import kd.bos.standin.FormView;

public class POnbrdPluginTest {

    @Before
    public void setUp() {
        Driver.reset();
    }

    @Test
    public void afterBindingTheEntryGridsClientConfigIsSentAgain() {
        FormView bill = Driver.openForm("hom_ponbrdbill", null);

        assertEquals(List.of("name", "phone", "effectdate"), bill.getControlMetadata("entryentity").get("columns"));
    }
}
