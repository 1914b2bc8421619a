package kd.bos.dataentity.serialization;

import com.alibaba.fastjson.JSON;

import kd.hdtc.hrdbs.common.util.JsonUtils;

/**
 * Host platform stand-in: JSON text of objects. Objects read back are plain maps and lists.
 */
public class SerializationUtils {

    public static String toJsonString(Object value) {
        return JSON.toJSONString(value);
    }

    public static <T> T fromJsonString(String json, Class<T> type) {
        return JsonUtils.cast(json, type);
    }
}
