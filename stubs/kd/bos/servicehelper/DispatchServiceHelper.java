// Stand-in of the host platform: calls a service of another application; here the call is only logged.
package kd.bos.servicehelper;

import java.util.Arrays;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class DispatchServiceHelper {
    private static final Log log = LogFactory.getLog(DispatchServiceHelper.class);

    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... params) {
        log.info(String.join(".", cloudId, appId, serviceName, methodName) + Arrays.toString(params));
        // Always null; the platform returns the called service's result.
        return null;
    }
}
