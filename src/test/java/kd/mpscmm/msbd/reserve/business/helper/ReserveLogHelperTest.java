/*
 * Tests the two log writers: one stores a message row in the test database, the other sends one
 * JSON line to the java.util.logging logger named after the helper class.
 */
package kd.mpscmm.msbd.reserve.business.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.mpscmm.msbd.reserve.TestDb;

class ReserveLogHelperTest {

    @Test
    void writeLogCutsMsgButKeepsTheWholeTag() throws Exception {
        TestDb.clear("t_msmod_reservelog");

        ReserveLogHelper.writeLog("x".repeat(300));

        // A 300-character message is cut to 250 characters in fmsg while fmsg_tag keeps all 300.
        assertEquals(List.of("250,300"), TestDb.rows("SELECT LENGTH(fmsg), LENGTH(fmsg_tag) FROM t_msmod_reservelog"));
    }

    @Test
    void writeCollectInfoLogsOneJsonLine() {
        List<String> lines = new ArrayList<>();
        Logger logger = Logger.getLogger(ReserveLogHelper.class.getName());
        // List.add returns true, so the filter keeps each message and then rejects the record,
        // capturing the line without printing it; the finally block removes the filter for later
        // tests.
        logger.setFilter(record -> !lines.add(record.getMessage()));
        try {
            ReserveLogHelper.writeCollectInfo(3, 40L, "msmod_reserveaggre", Map.of("k", "v"));
        } finally {
            logger.setFilter(null);
        }

        assertEquals(1, lines.size());
        JSONObject json = JSONObject.parseObject(lines.get(0));
        assertEquals("POA-FEATURE-MONITOR", json.getString("keyword"));
        assertEquals("SCM2021011", json.getString("featureNumber"));
        assertEquals(3, json.getIntValue("count"));
        assertEquals(40L, json.getLongValue("time:"));
        assertEquals("msmod_reserveaggre", json.getString("formid"));
        assertEquals("v", json.getJSONObject("var").getString("k"));
    }
}
