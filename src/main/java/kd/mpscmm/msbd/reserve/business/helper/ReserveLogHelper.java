/*
 * Writes reserve log records and feature-usage monitoring lines. writeLog creates an
 * msmod_reserve_log object with the current user and time, keeps the full message in msg_tag and a
 * shortened copy in msg, and saves it. writeCollectInfo builds a JSON object with a fixed keyword
 * and feature number plus the given count, time, form id and variables, and only writes it to the
 * log at info level.
 */
package kd.mpscmm.msbd.reserve.business.helper;

import com.alibaba.fastjson.JSONObject;

import java.util.Date;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class ReserveLogHelper {

    private static Log log = LogFactory.getLog(ReserveLogHelper.class);

    /**
     * Saves a reserve log entry; the msg field keeps at most 250 characters.
     */
    public static void writeLog(String msg) {
        long userId = RequestContext.get().getCurrUserId();
        Date date = new Date();
        DynamicObject logObj = BusinessDataServiceHelper.newDynamicObject("msmod_reserve_log");
        logObj.set("creater", userId);
        logObj.set("createdate", date);
        logObj.set("msg_tag", msg);
        // msg_tag was set before this cut, so it holds the full text; for a 300-character message
        // msg gets the first 250.
        if (msg.length() > 250) {
            msg = msg.substring(0, 250);
        }
        logObj.set("msg", msg);
        SaveServiceHelper.save(new DynamicObject[]{logObj});
    }


    /**
     * Nothing is saved; the JSON text goes only to the info log.
     */
    public static void writeCollectInfo(int count, Long time, String formid, Map<String, String> var) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("keyword", "POA-FEATURE-MONITOR");
        jsonObject.put("featureNumber", "SCM2021011");
        jsonObject.put("count", count);
        jsonObject.put("time:", time);
        jsonObject.put("formid", formid);
        jsonObject.put("var", var);
        log.info(jsonObject.toJSONString());
    }
}
