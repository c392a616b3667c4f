// Stand-in of the host platform: a query condition on fields ("=", "!=", ">", "<", ">=", "<=", "in"),
// joined with and(); the ORM turns it into parameterised SQL.
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.StringJoiner;
import java.util.function.Function;

public class QFilter {
    private final List<Object[]> conditions = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        and(property, cp, value);
    }

    public QFilter and(String property, String cp, Object value) {
        conditions.add(new Object[]{property, cp, value});
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    /** The condition as SQL over the columns that column gives for each field; its values go to params. */
    public String toSql(Function<String, String> column, List<Object> params) {
        StringJoiner sql = new StringJoiner(" AND ");
        for (Object[] condition : conditions) {
            String col = column.apply((String) condition[0]);
            if ("in".equalsIgnoreCase((String) condition[1])) {
                // Values must be an array here; the platform's QFilter also takes a collection for
                // "in".
                Object[] values = (Object[]) condition[2];
                params.addAll(Arrays.asList(values));
                sql.add(col + " IN (" + String.join(",", Collections.nCopies(values.length, "?")) + ")");
            } else {
                params.add(condition[2]);
                sql.add(col + " " + condition[1] + " ?");
            }
        }
        return sql.toString();
    }
}
