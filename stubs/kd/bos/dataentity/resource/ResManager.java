// Stand-in of the host platform: resource texts; returns the given text, formatted with its arguments.
package kd.bos.dataentity.resource;

import java.text.MessageFormat;

public class ResManager {

    public static String loadKDString(String text, String resourceId, String systemType, Object... args) {
        return args.length == 0 ? text : MessageFormat.format(text, args);
    }
}
