/*
 * Guards a required string: assertNotEmpty throws HRDBSBizException, whose message starts with the
 * given name, when StringUtils.isEmpty holds for the value.
 */
package kd.hdtc.hrdbs.common.asserts;

import kd.hdtc.hrdbs.common.exception.HRDBSBizException;
import kd.hdtc.hrdbs.common.util.StringUtils;

/**
 * 断言
 */
public class MyAssert {

    /**
     * @throws HRDBSBizException when the value is empty
     */
    public static void assertNotEmpty(String value, String name) {
        if (StringUtils.isEmpty(value)) {
            throw new HRDBSBizException(name + " should not be empty");
        }
    }
}
