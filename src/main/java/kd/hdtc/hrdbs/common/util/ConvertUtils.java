package kd.hdtc.hrdbs.common.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 类型转换工具
 */
public class ConvertUtils {

    /**
     * @return a new mutable list of the array's elements
     */
    public static <T> List<T> toList(T[] array) {
        return new ArrayList<>(Arrays.asList(array));
    }

    /**
     * @return the value's text, or null for null
     */
    public static String toString(Object value) {
        return value == null ? null : value.toString();
    }
}
