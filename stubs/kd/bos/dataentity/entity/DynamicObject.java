// Stand-in of the host platform: a data row of an entity, its values by field name.
package kd.bos.dataentity.entity;

import java.util.LinkedHashMap;
import java.util.Map;

public class DynamicObject {
    private final String entityName;
    private final Map<String, Object> values = new LinkedHashMap<>();
    private final boolean fromDatabase;

    public DynamicObject(String entityName, boolean fromDatabase) {
        this.entityName = entityName;
        this.fromDatabase = fromDatabase;
    }

    public String getEntityName() {
        return entityName;
    }

    /** The values set or loaded, by field name. */
    public Map<String, Object> getValues() {
        return values;
    }

    /** Whether the row was read from the database, so that saving it updates instead of inserting. */
    public boolean isFromDatabase() {
        return fromDatabase;
    }

    public Object get(String name) {
        return values.get(name);
    }

    public void set(String name, Object value) {
        values.put(name, value);
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : String.valueOf(value);
    }

    public long getLong(String name) {
        Object value = get(name);
        return value == null ? 0L : ((Number) value).longValue();
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public Object getPkValue() {
        Object id = get("id");
        return id instanceof DynamicObject ? ((DynamicObject) id).getPkValue() : id;
    }
}
