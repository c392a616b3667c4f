package kd.mpscmm.msbd.reserve;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import kd.bos.db.DB;

/**
 * Puts rows into the test database and reads them back.
 */
public class TestDb {

    public static void exec(String... sqls) {
        for (String sql : sqls) {
            // Statements run one by one, in the order given.
            DB.execute(null, sql);
        }
    }

    public static void clear(String... tables) {
        for (String table : tables) {
            exec("DELETE FROM " + table);
        }
    }

    /** Each row of the query as its values joined by commas, decimals without trailing zeros. */
    public static List<String> rows(String sql) throws SQLException {
        List<String> rows = new ArrayList<>();
        ResultSet rs = DB.connection().createStatement().executeQuery(sql);
        while (rs.next()) {
            List<String> values = new ArrayList<>();
            // JDBC columns count from 1.
            for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                Object value = rs.getObject(i);
                // A decimal 5.00 prints as "5", so expected rows need no scale. SQL NULL prints as
                // "null".
                values.add(value instanceof BigDecimal ? ((BigDecimal) value).stripTrailingZeros().toPlainString() : String.valueOf(value));
            }
            // Values are joined unquoted, so a value holding a comma looks like two values.
            rows.add(String.join(",", values));
        }
        return rows;
    }
}
