// Stand-in for the low-code platform's raw SQL access: hands on to an in-memory H2 database over
// JDBC, whose tables come from src/main/resources/db/schema.sql.
package kd.bos.db;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import kd.bos.exception.KDException;

public class DB {
    private static final String URL = "jdbc:h2:mem:hom;DB_CLOSE_DELAY=-1";
    private static volatile boolean initialized;

    private static Connection connect() throws SQLException {
        Connection connection = DriverManager.getConnection(URL, "sa", "");
        if (!initialized) {
            synchronized (DB.class) {
                if (!initialized) {
                    try (InputStream in = DB.class.getResourceAsStream("/db/schema.sql");
                         Statement st = connection.createStatement()) {
                        for (String sql : new String(in.readAllBytes(), StandardCharsets.UTF_8).split(";")) {
                            if (!sql.isBlank()) {
                                st.execute(sql);
                            }
                        }
                    } catch (IOException e) {
                        throw new SQLException(e);
                    }
                    initialized = true;
                }
            }
        }
        return connection;
    }

    private static PreparedStatement prepare(Connection connection, String sql, Object[] params) throws SQLException {
        PreparedStatement ps = connection.prepareStatement(sql);
        if (params != null) {
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
        }
        return ps;
    }

    public static boolean execute(DBRoute route, String sql, Object[] params) {
        try (Connection connection = connect(); PreparedStatement ps = prepare(connection, sql, params)) {
            ps.execute();
            return true;
        } catch (SQLException e) {
            throw new KDException(e.getMessage());
        }
    }

    public static boolean execute(DBRoute route, String sql) {
        return execute(route, sql, null);
    }

    public static <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
        try (Connection connection = connect(); PreparedStatement ps = prepare(connection, sql, params);
             ResultSet rs = ps.executeQuery()) {
            return handler.handle(rs);
        } catch (SQLException e) {
            throw new KDException(e.getMessage());
        }
    }
}
