// Stand-in of the host platform: string checks.
package kd.bos.dataentity.utils;

public class StringUtils {

    /** True for null and for a value whose text is empty or only white space. */
    public static boolean isBlank(Object value) {
        return value == null || value.toString().isBlank();
    }
}
