// Stand-in of the host platform: the ORM's queries. Fields are "path [as] alias"; a field's column is
// "f" + its name; a dotted path LEFT JOINs through entries (same fid) and references (fid = the field's column).
package kd.bos.servicehelper;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.function.Function;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.orm.query.QFilter;

import static kd.bos.entity.EntityMetadataCache.meta;

public class QueryServiceHelper {

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        return rows(queryDataSet(null, entityName, selectFields, filters, null), entityName, false);
    }

    public static DynamicObject queryOne(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = query(entityName, selectFields, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    static DynamicObjectCollection rows(DataSet dataSet, String entityName, boolean fromDatabase) {
        DynamicObjectCollection rows = new DynamicObjectCollection();
        while (dataSet.hasNext()) {
            Row row = dataSet.next();
            DynamicObject obj = new DynamicObject(entityName, fromDatabase);
            for (int i = 0; i < dataSet.getNames().size(); i++) {
                obj.set(dataSet.getNames().get(i), row.get(i));
            }
            rows.add(obj);
        }
        return rows;
    }

    /** With no select fields it reads every column of the entity's table, named by field. */
    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBys) {
        // algoKey is ignored here, while the platform uses it to name the resulting data set.
        StringBuilder from = new StringBuilder(meta(entityName, "table")).append(" t");
        Map<String, String> joined = new HashMap<>();
        Function<String, String> column = path -> {
            String[] parts = path.trim().split("\\.");
            String entity = entityName;
            String alias = "t";
            for (int i = 0; i < parts.length - 1; i++) {
                String target = meta(entity, "entry." + parts[i]);
                String on = target != null ? "fid" : "f" + parts[i];
                target = target != null ? target : meta(entity, "ref." + parts[i]);
                String next = joined.get(alias + "." + parts[i]);
                if (next == null) {
                    next = "t" + (joined.size() + 1);
                    joined.put(alias + "." + parts[i], next);
                    from.append(" LEFT JOIN ").append(meta(target, "table")).append(' ').append(next)
                            .append(" ON ").append(next).append(".fid = ").append(alias).append('.').append(on);
                }
                entity = target;
                alias = next;
            }
            return alias + ".f" + parts[parts.length - 1];
        };
        List<String> names = new ArrayList<>();
        StringJoiner cols = new StringJoiner(", ");
        if (selectFields == null) {
            cols.add("t.*");
        } else {
            for (String field : selectFields.split(",")) {
                String[] words = field.trim().split("\\s+");
                cols.add(column.apply(words[0]));
                names.add(words[words.length - 1]);
            }
        }
        List<Object> params = new ArrayList<>();
        StringJoiner where = new StringJoiner(" AND ", " WHERE ", "").setEmptyValue("");
        for (QFilter filter : filters == null ? new QFilter[0] : filters) {
            where.add(filter.toSql(column, params));
        }
        StringJoiner order = new StringJoiner(", ", " ORDER BY ", "").setEmptyValue("");
        for (String field : orderBys == null ? new String[0] : orderBys.split(",")) {
            String[] words = field.trim().split("\\s+");
            order.add(column.apply(words[0]) + (words.length > 1 ? " " + words[1] : ""));
        }
        String sql = "SELECT " + cols + " FROM " + from + where + order;
        // Every query runs on the one connection of DB, whereas the platform sends it to the
        // database of the entity's route.
        try (PreparedStatement ps = DB.connection().prepareStatement(sql)) {
            DB.bind(ps, params.toArray());
            ResultSet rs = ps.executeQuery();
            ResultSetMetaData md = rs.getMetaData();
            for (int i = names.size(); i < md.getColumnCount(); i++) {
                names.add(md.getColumnLabel(i + 1).toLowerCase().substring(1));
            }
            List<Object[]> rows = new ArrayList<>();
            while (rs.next()) {
                Object[] row = new Object[names.size()];
                for (int i = 0; i < row.length; i++) {
                    row[i] = rs.getObject(i + 1);
                }
                rows.add(row);
            }
            return new DataSet(names, rows);
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }
}
