/*
 * Holds only a private logger and declares no methods.
 */
package kd.hdtc.hrdbs.business.servicehelper;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 定时任务，异步任务发布
 */

public class TaskServiceHelper {

    private static final Log LOG = LogFactory.getLog(TaskServiceHelper.class);
}
