package kd.hdtc.hrdbs.common.util;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 日志工具
 */
public class LogUtils {

    private static final Log LOG = LogFactory.getLog(LogUtils.class);

    /**
     * Runs the action and logs how long it took; what the action throws reaches the caller.
     */
    public static void printTimeCostLog(String name, Runnable action) {
        long start = System.currentTimeMillis();
        try {
            action.run();
        } finally {
            LOG.info("{} cost {} ms", name, System.currentTimeMillis() - start);
        }
    }
}
