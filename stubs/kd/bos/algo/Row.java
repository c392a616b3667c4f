// Stand-in of the host platform: one row of a data set, read by field name or by index.
package kd.bos.algo;

import java.util.List;

public class Row {
    private final List<String> names;
    private final Object[] values;

    Row(List<String> names, Object[] values) {
        this.names = names;
        this.values = values;
    }

    boolean contains(String name) {
        return names.contains(name);
    }

    public Object get(String name) {
        return values[names.indexOf(name)];
    }

    public Object get(int index) {
        return values[index];
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : String.valueOf(value);
    }
}
