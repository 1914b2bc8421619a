package kd.hdtc.hrdbs.common.util.platform;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 动态对象工具
 */
public class DynamicObjectUtils {

    /**
     * Length kept in the plain field of a big text.
     */
    private static final int SHORT_TEXT_LENGTH = 255;

    /**
     * Sets a big text: the full text into {@code <field>_tag}, a copy cut to 255 characters into the
     * field itself.
     */
    public static void setBigText(DynamicObject dynamicObject, String field, String text) {
        dynamicObject.set(field + "_tag", text);
        dynamicObject.set(field, text == null || text.length() <= SHORT_TEXT_LENGTH ? text : text.substring(0, SHORT_TEXT_LENGTH));
    }
}
