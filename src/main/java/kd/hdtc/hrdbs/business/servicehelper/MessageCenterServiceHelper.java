/*
 * Holds only a private logger and declares no methods of its own.
 */
package kd.hdtc.hrdbs.business.servicehelper;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 消息中心调用
 */

public class MessageCenterServiceHelper {

    private static final Log LOG = LogFactory.getLog(MessageCenterServiceHelper.class);
}
