package kd.mpscmm.msbd.reserve.business.helper;

import java.util.HashMap;
import java.util.Map;

/**
 * The field mapping of a bill: standard field name to the bill's field.
 */
public class BillColsMap {
    private final Map<String, String> balColMap = new HashMap<>();

    /**
     * Returns the live map, which ColsMapHelper fills through this getter.
     */
    public Map<String, String> getBalColMap() {
        return balColMap;
    }
}
