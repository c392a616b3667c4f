// Stand-in of the host platform: rows in memory, read once from first to last.
package kd.bos.algo;

import java.util.Iterator;
import java.util.List;

public class DataSet {
    private final List<String> names;
    private final Iterator<Object[]> rows;

    public DataSet(List<String> names, List<Object[]> rows) {
        this.names = names;
        this.rows = rows.iterator();
    }

    public List<String> getNames() {
        return names;
    }

    public boolean hasNext() {
        return rows.hasNext();
    }

    public Row next() {
        return new Row(names, rows.next());
    }

    public GroupbyDataSet groupBy(String[] fields) {
        return new GroupbyDataSet(this, fields);
    }

    /** Rows in memory hold no cursor, so there is nothing to release. */
    public void close() {
    }

    public JoinDataSet join(DataSet other, JoinType type) {
        return new JoinDataSet(this, other);
    }
}
