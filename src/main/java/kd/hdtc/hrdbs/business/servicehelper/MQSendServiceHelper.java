/*
 * Holds only a private logger and declares no methods.
 */
package kd.hdtc.hrdbs.business.servicehelper;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * mq发送服务
 */

public class MQSendServiceHelper {

    private static final Log LOG = LogFactory.getLog(MQSendServiceHelper.class);
}
