package kd.mpscmm.msbd.reserve.business;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.QueryServiceHelper;

public class ReserveAggregateHelper {

    /**
     * Reads the aggregate config: "aggregateField" is the list of aggregate dimension names, stored
     * comma-separated on the config row.
     */
    public static Map<String, Object> getAggregateConfig() {
        DynamicObject cfg = QueryServiceHelper.queryOne("msmod_reserveaggcfg", "aggregatefield", null);
        // Spaces around commas are dropped, so "org , material" gives [org, material]. The list is
        // fixed-size.
        List<String> dims = Arrays.asList(cfg.getString("aggregatefield").split("\\s*,\\s*"));
        Map<String, Object> config = new HashMap<>();
        config.put("aggregateField", dims);
        return config;
    }
}
