// Stand-in for the low-code platform's database route: every route reaches the one H2 database.
package kd.bos.db;

public class DBRoute {
    public DBRoute(String routeKey) {
    }

    public static DBRoute of(String routeKey) {
        return new DBRoute(routeKey);
    }
}
