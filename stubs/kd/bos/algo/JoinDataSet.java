// Stand-in of the host platform: joins two data sets on pairs of equal fields (inner join); a selected
// field is taken from the left side when it has it, else from the right.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class JoinDataSet {
    private final DataSet left;
    private final DataSet right;
    private final List<String[]> keys = new ArrayList<>();
    private String[] selected;

    JoinDataSet(DataSet left, DataSet right) {
        this.left = left;
        this.right = right;
    }

    public JoinDataSet on(String leftField, String rightField) {
        keys.add(new String[]{leftField, rightField});
        return this;
    }

    public JoinDataSet select(String[] fields) {
        selected = fields;
        return this;
    }

    public DataSet finish() {
        List<Row> rightRows = new ArrayList<>();
        while (right.hasNext()) {
            rightRows.add(right.next());
        }
        List<Object[]> rows = new ArrayList<>();
        while (left.hasNext()) {
            Row l = left.next();
            for (Row r : rightRows) {
                if (keys.stream().allMatch(k -> Objects.equals(l.get(k[0]), r.get(k[1])))) {
                    Object[] row = new Object[selected.length];
                    for (int i = 0; i < row.length; i++) {
                        row[i] = l.contains(selected[i]) ? l.get(selected[i]) : r.get(selected[i]);
                    }
                    rows.add(row);
                }
            }
        }
        return new DataSet(Arrays.asList(selected), rows);
    }
}
