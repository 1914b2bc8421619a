package kd.bos.dataentity.utils;

import java.util.Collection;
import java.util.Map;

/**
 * Host platform stand-in: null-safe emptiness of any object.
 */
public class ObjectUtils {

    public static boolean isEmpty(Object value) {
        if (value instanceof Object[]) {
            return ((Object[]) value).length == 0;
        }
        if (value instanceof Collection) {
            return ((Collection<?>) value).isEmpty();
        }
        if (value instanceof Map) {
            return ((Map<?, ?>) value).isEmpty();
        }
        return value == null || "".equals(value);
    }
}
