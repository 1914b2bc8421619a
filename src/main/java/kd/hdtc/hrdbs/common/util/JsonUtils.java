package kd.hdtc.hrdbs.common.util;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * JSON 工具
 */
public class JsonUtils {

    /**
     * Parses JSON text into the given type. JSON objects become LinkedHashMap and arrays List at
     * every depth, since callers cast nested values to those types.
     *
     * @param json JSON text
     * @param type LinkedHashMap, List or another type that fastjson reads
     * @return the parsed value
     */
    public static <T> T cast(String json, Class<T> type) {
        if (type.isAssignableFrom(LinkedHashMap.class) || type.isAssignableFrom(ArrayList.class)) {
            return type.cast(toPlain(JSON.parse(json)));
        }
        return JSON.parseObject(json, type);
    }

    private static Object toPlain(Object value) {
        if (value instanceof Map) {
            Map<Object, Object> map = new LinkedHashMap<>();
            ((Map<?, ?>) value).forEach((key, item) -> map.put(key, toPlain(item)));
            return map;
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            ((List<?>) value).forEach(item -> list.add(toPlain(item)));
            return list;
        }
        return value;
    }

    /**
     * @param value object to write
     * @return its JSON text
     * @throws IOException when the object cannot be written
     */
    public static String toString(Object value) throws IOException {
        try {
            return JSON.toJSONString(value);
        } catch (RuntimeException ex) {
            throw new IOException(ex);
        }
    }
}
