package kd.hdtc.hrdbs.common.util;

import java.util.Map;

/**
 * 字符串工具：commons-lang3 的空值安全判断和占位符填充
 */
public class StringUtils extends org.apache.commons.lang3.StringUtils {

    /**
     * Replaces each {@code {key}} in the text by the value of that key.
     *
     * @param text     text with placeholders
     * @param paramMap placeholder values
     * @return the filled text
     */
    public static String replaceHold(String text, Map<String, ?> paramMap) {
        String result = text;
        for (Map.Entry<String, ?> entry : paramMap.entrySet()) {
            result = replace(result, "{" + entry.getKey() + "}", String.valueOf(entry.getValue()));
        }
        return result;
    }
}
