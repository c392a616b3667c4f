// Stand-in of the host platform: groups a data set's rows by fields and sums decimal fields; the result
// holds the group fields, then the sums in the order they were asked for.
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GroupbyDataSet {
    private final DataSet source;
    private final String[] groupFields;
    private final List<String> sumFields = new ArrayList<>();

    GroupbyDataSet(DataSet source, String[] groupFields) {
        this.source = source;
        this.groupFields = groupFields;
    }

    public GroupbyDataSet sum(String field) {
        sumFields.add(field);
        return this;
    }

    public DataSet finish() {
        Map<List<Object>, BigDecimal[]> groups = new LinkedHashMap<>();
        while (source.hasNext()) {
            Row row = source.next();
            List<Object> key = new ArrayList<>();
            for (String field : groupFields) {
                key.add(row.get(field));
            }
            BigDecimal[] sums = groups.computeIfAbsent(key, k -> new BigDecimal[sumFields.size()]);
            for (int i = 0; i < sums.length; i++) {
                BigDecimal value = (BigDecimal) row.get(sumFields.get(i));
                if (value != null) {
                    sums[i] = sums[i] == null ? value : sums[i].add(value);
                }
            }
        }
        List<String> names = new ArrayList<>(Arrays.asList(groupFields));
        names.addAll(sumFields);
        List<Object[]> rows = new ArrayList<>();
        groups.forEach((key, sums) -> {
            List<Object> row = new ArrayList<>(key);
            row.addAll(Arrays.asList(sums));
            rows.add(row.toArray());
        });
        return new DataSet(names, rows);
    }
}
