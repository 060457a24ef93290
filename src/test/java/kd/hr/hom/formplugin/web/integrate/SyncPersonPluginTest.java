/*
 * Drives the sync-person button on the hom_personhasonbrd list against bills saved through Store,
 * and checks four outcomes: which bills end with synchstatus "1", which names appear in
 * hpfs_chgrecord, which notifications the list shows, and how often it refreshes. Driver.reset
 * runs before each test, and the list is opened afresh each time. The helpers write and read the
 * Store directly rather than going through the list.
 */
package kd.hr.hom.formplugin.web.integrate;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.Driver;
import kd.bos.standin.ListView;
import kd.bos.standin.Store;

public class SyncPersonPluginTest {

    private ListView list;

    @Before
    public void setUp() {
        Driver.reset();
        list = Driver.openList("hom_personhasonbrd");
    }

    /**
     * Every bill gets enrollstatus "3", so only synchstatus differs between tests. The helper
     * returns the first key that Store.save hands back.
     */
    private static Object bill(String name, String synchStatus) {
        DynamicObject bill = Store.newObject("hom_onbrdinfo");
        bill.set("name", name);
        bill.set("enrollstatus", "3");
        bill.set("synchstatus", synchStatus);
        return Store.save(bill)[0];
    }

    private static String synchStatus(Object id) {
        return Store.loadOne("hom_onbrdinfo", id).getString("synchstatus");
    }

    /**
     * Collects the name of each hpfs_chgrecord row that Store.load returns, so a test can compare
     * which persons were sent and in what order.
     */
    private static List<String> recordedPersons() {
        return Store.load("hpfs_chgrecord", null, null, -1).stream().map(r -> r.getString("name")).toList();
    }

    @Test
    public void unsyncedBillsAreSentToSync() {
        Object first = bill("张三", "0");
        Object second = bill("李四", "3");
        list.select(first, second);

        list.invokeOperation("btn_syncperson");

        // A bill at "0" and a bill at "3" are both accepted and both moved to "1". The records
        // follow selection order. One success notification and a single refresh cover the whole
        // batch.
        assertEquals("1", synchStatus(first));
        assertEquals("1", synchStatus(second));
        assertEquals(List.of("张三", "李四"), recordedPersons());
        assertEquals(List.of("success: 已触发同步，请稍后查看同步结果"), list.getNotifications());
        assertEquals(1, list.getRefreshCount());
    }

    @Test
    public void anAlreadySyncedBillGivesTheTip() {
        list.select(bill("张三", "2"));

        list.invokeOperation("btn_syncperson");

        // With the only selected bill at "2", nothing is recorded and the tip takes the place of
        // the success message.
        assertEquals(List.of("tip: 数据已同步成功，请勿重复操作。"), list.getNotifications());
        assertEquals(List.of(), recordedPersons());
    }

    @Test
    public void aBatchLeavesOutTheSyncedAndSyncingBills() {
        Object synced = bill("张三", "2");
        Object syncing = bill("李四", "1");
        Object failed = bill("王五", "3");
        list.select(synced, syncing, failed);

        list.invokeOperation("btn_syncperson");

        // The bills at "2" and "1" are both excluded and counted in the tip, which comes before
        // the success message. Only the bill at "3" is recorded, and the excluded bill at "2"
        // keeps its status.
        assertEquals(List.of("tip: 已自动为您排除已同步成功或同步中的数据（共2条）。", "success: 已触发同步，请稍后查看同步结果"),
                list.getNotifications());
        assertEquals(List.of("王五"), recordedPersons());
        assertEquals("2", synchStatus(synced));
    }

    @Test
    public void nothingSelectedGivesTheError() {
        list.invokeOperation("btn_syncperson");

        // No select call has been made on this fresh list, so the error is the only notification.
        assertEquals(List.of("error: 请选择需要同步信息的人员。"), list.getNotifications());
    }
}
