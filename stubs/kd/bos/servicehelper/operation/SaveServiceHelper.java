// Stand-in of the host platform: saves data rows, inserting new ones (id from DB.genGlobalLongId when
// unset) and updating loaded ones; a DynamicObject value is stored as its pk.
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.entity.EntityMetadataCache;

public class SaveServiceHelper {

    /**
     * Returns nothing, unlike the platform's save, which returns the saved rows; only each row's
     * own values become columns, so entry rows are not written to tables of their own.
     */
    public static void save(DynamicObject[] dataEntities) {
        for (DynamicObject obj : dataEntities) {
            boolean update = obj.isFromDatabase();
            if (!update && obj.get("id") == null) {
                obj.set("id", DB.genGlobalLongId());
            }
            List<String> cols = new ArrayList<>();
            List<Object> params = new ArrayList<>();
            obj.getValues().forEach((name, value) -> {
                if (value != null || update) {
                    cols.add("f" + name);
                    params.add(value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
                }
            });
            String table = EntityMetadataCache.meta(obj.getEntityName(), "table");
            String sql = "INSERT INTO " + table + " (" + String.join(",", cols) + ") VALUES ("
                    + String.join(",", Collections.nCopies(cols.size(), "?")) + ")";
            if (update) {
                sql = "UPDATE " + table + " SET " + String.join("=?,", cols) + "=? WHERE fid=?";
                params.add(obj.getPkValue());
            }
            DB.execute(null, sql, params.toArray());
        }
    }
}
