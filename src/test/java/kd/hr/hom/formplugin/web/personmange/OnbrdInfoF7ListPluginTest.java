/*
 * Checks the onboarding-bill picker. Opening the F7 list form with a bill form id gives a list
 * bound to the query-list entity that shows every saved bill. Clicking rows reports the picked
 * rows' names in click order. Driver.reset runs before each test.
 */
package kd.hr.hom.formplugin.web.personmange;

import static kd.hr.hom.formplugin.web.personmange.OnbrdBreakupPluginTest.bill;
import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.list.ListShowParameter;
import kd.bos.standin.Driver;
import kd.bos.standin.ListView;

public class OnbrdInfoF7ListPluginTest {

    @Before
    public void setUp() {
        Driver.reset();
    }

    @Test
    public void thePickerOpensTheQueryListAndARowClickNamesThePickedRows() {
        Object first = bill("张三", "2");
        Object second = bill("李四", "3");
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("hom_onbrdinfof7");
        parameter.setBillFormId("hom_onbrdinfo");
        ListView picker = (ListView) Driver.open(parameter, null);
        assertEquals("hom_onbrdinfoquerylist", picker.getBillFormId());
        // Two rows are expected because the driver was reset in setUp and exactly two bills were
        // saved above.
        assertEquals(2, picker.getRows().size());

        // The rows are clicked second bill first, and the assertion below expects the selection to
        // keep that click order.
        picker.clickRow(second, first);

        assertEquals(List.of("李四", "张三"), picker.getSelectedRows().stream().map(ListSelectedRow::getName).toList());
    }
}
