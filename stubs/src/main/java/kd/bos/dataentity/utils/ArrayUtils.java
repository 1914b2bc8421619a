package kd.bos.dataentity.utils;

/**
 * Host platform stand-in: null-safe array checks.
 */
public class ArrayUtils {

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }
}
