package kd.hr.hom.formplugin.web.activity;

import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.list.ListShowParameter;
import kd.bos.mutex.DataMutex;
import kd.bos.standin.Driver;
import kd.bos.standin.ListView;
import kd.bos.standin.Store;

/** Test data of collaboration activities: users, the hom application's activities, bills, instances and activity rows. */
public final class ActivityFixtures {

    /**
     * One hour in milliseconds: 3600 × 1000.
     */
    public static final long HOUR = 3600_000L;

    private ActivityFixtures() {
    }

    /**
     * values are field/value pairs. An odd count fails on the last key, and a non-String key fails
     * the cast.
     */
    public static DynamicObject save(String entity, Object... values) {
        DynamicObject row = Store.newObject(entity);
        for (int i = 0; i < values.length; i += 2) {
            row.set((String) values[i], values[i + 1]);
        }
        Store.save(row);
        return row;
    }

    public static Date fromNow(long millis) {
        return new Date(System.currentTimeMillis() + millis);
    }

    public static DynamicObject user(long id, String name, String number) {
        // Ids are set explicitly so tests can name users as 1L, 5L, 6L.
        return save("bos_user", "id", id, "name", name, "number", number, "picturefield", "/photo/" + number);
    }

    /** An enabled activity of the onboarding application (created with it on first use), or of the given id. */
    public static DynamicObject activity(String name, Object... id) {
        // The application row is created on first use and reused afterwards, so every activity
        // points to the same one.
        DynamicObject app = Store.loadOne("bos_devportal_bizapp", "1WXB5G9/BL46");
        if (app == null) {
            app = save("bos_devportal_bizapp", "id", "1WXB5G9/BL46", "number", "hom");
        }
        // The varargs act as an optional id; only its first element is used.
        return id.length == 0 ? save("hrcs_activity", "name", name, "enable", "1", "app", app)
                : save("hrcs_activity", "id", id[0], "name", name, "enable", "1", "app", app);
    }

    public static DynamicObject bill(String name, String enrollStatus) {
        return save("hom_onbrdinfo", "name", name, "enrollstatus", enrollStatus, "billno", "RZ-" + name);
    }

    public static MulBasedataDynamicObjectCollection handlers(long... userIds) {
        MulBasedataDynamicObjectCollection handlers = new MulBasedataDynamicObjectCollection();
        for (long userId : userIds) {
            DynamicObject handler = handlers.addNew();
            handler.set("fbasedataid", Store.loadOne("bos_user", userId));
            // Both the user object and its id are set, because handlerIds reads fbasedataid_id.
            handler.set("fbasedataid_id", userId);
        }
        return handlers;
    }

    /** An activity instance in a task status, created a day ago, with its handlers. */
    public static DynamicObject ins(String taskStatus, long... handlerIds) {
        // Created 24 h ago, so an instance always has a start for time-used figures.
        return save("hrcs_activityins", "taskstatus", taskStatus, "handlers", handlers(handlerIds), "createtime", fromNow(-24 * HOUR));
    }

    /** An activity of a bill (hom_activeinfobody) with its instance and latest deadline. */
    public static DynamicObject body(DynamicObject bill, DynamicObject activity, DynamicObject ins, Date deadline) {
        return save("hom_activeinfobody", "onbrdid", bill, "activity", activity, "activityins", ins, "latestdeadline", deadline);
    }

    /** Opens the list of a bill form, as the to-do page does. */
    public static ListView openList(String billFormId) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId(billFormId);
        return (ListView) Driver.open(parameter, null);
    }

    public static List<String> shownBills(ListView list) {
        // Sorted by name, so callers compare bills without depending on list order.
        return list.getRows().stream().map(row -> row.getString("onbrdid.name")).sorted().collect(Collectors.toList());
    }

    /** The user ids handling an activity row's instance now. */
    public static List<Long> handlerIds(DynamicObject body) {
        DynamicObject ins = Store.loadOne("hrcs_activityins", body.getDynamicObject("activityins").getPkValue());
        return ins.getDynamicObjectCollection("handlers").stream().map(h -> h.getLong("fbasedataid_id")).collect(Collectors.toList());
    }

    public static boolean locked(String entity, DynamicObject row, String operation) {
        return DataMutex.create().isLocked(entity, String.valueOf(row.getPkValue()), operation);
    }

    /** Waits (at most two seconds) for work handed to a pool thread. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // Polls at most 100 × 20 ms = 2 s and returns quietly on timeout, so callers must assert
        // afterwards.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
        }
    }
}
