package kd.bos.util;

/**
 * Host platform stand-in: null-safe string checks.
 */
public class StringUtils {

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
