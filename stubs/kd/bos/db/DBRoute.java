// Stand-in for the low-code platform's database route: every route reaches the one H2 database.
package kd.bos.db;

public class DBRoute {
    private final String routeKey;

    public DBRoute(String routeKey) {
        this.routeKey = routeKey;
    }

    public static DBRoute of(String routeKey) {
        return new DBRoute(routeKey);
    }

    public String getRouteKey() {
        return routeKey;
    }
}
