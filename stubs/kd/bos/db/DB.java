// Stand-in of the host platform: one JDBC database (system property db.url, H2 in memory by default),
// one connection per thread; the host's and the project's schema scripts run on first use.
package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import kd.bos.dataentity.SqlParameter;

public class DB {
    private static final String URL = System.getProperty("db.url", "jdbc:h2:mem:scm;DB_CLOSE_DELAY=-1");
    private static final ThreadLocal<Connection> CONNECTION = ThreadLocal.withInitial(DB::connect);
    private static boolean schemaReady;

    private static synchronized Connection connect() {
        try {
            Connection con = DriverManager.getConnection(URL);
            if (!schemaReady) {
                for (String script : new String[]{"host-schema.sql", "schema.sql"}) {
                    con.createStatement().execute("RUNSCRIPT FROM 'classpath:/" + script + "'");
                }
                schemaReady = true;
            }
            return con;
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The calling thread's connection; TX and the ORM work on it too. */
    public static Connection connection() {
        return CONNECTION.get();
    }

    /**
     * The route is ignored in this stub and every statement runs on the calling thread's one
     * connection, whereas the platform's DB picks the database by the route.
     */
    public static void execute(DBRoute route, String sql, Object... params) {
        executeBatch(route, sql, List.<Object[]>of(params));
    }

    public static void executeBatch(DBRoute route, String sql, List<Object[]> paramsList) {
        try (PreparedStatement ps = connection().prepareStatement(sql)) {
            for (Object[] params : paramsList) {
                bind(ps, params);
                ps.addBatch();
            }
            ps.executeBatch();
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    public static void bind(PreparedStatement ps, Object[] params) throws SQLException {
        for (int i = 0; i < params.length; i++) {
            Object value = params[i] instanceof SqlParameter ? ((SqlParameter) params[i]).getValue() : params[i];
            ps.setObject(i + 1, value);
        }
    }

    public static long genGlobalLongId() {
        try (ResultSet rs = connection().createStatement().executeQuery("SELECT NEXT VALUE FOR t_bos_id_seq")) {
            rs.next();
            return rs.getLong(1);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }
}
