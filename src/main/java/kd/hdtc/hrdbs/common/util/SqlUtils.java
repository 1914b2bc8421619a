package kd.hdtc.hrdbs.common.util;

import java.util.Collections;
import java.util.List;

/**
 * SQL 工具
 */
public class SqlUtils {

    /**
     * @param size number of parameters
     * @return that many "?" placeholders
     */
    public static List<String> getQuestionList(int size) {
        return Collections.nCopies(size, "?");
    }
}
