package kd.mpscmm.msbd.reserve.common.util;

public class ResUtil {

    /**
     * Formats a resource text with its arguments (String.format placeholders such as %1$s).
     */
    public static String formatMsg(String msg, Object... args) {
        // Placeholders follow String.format (%1$s), not MessageFormat's {0}.
        return String.format(msg, args);
    }
}
