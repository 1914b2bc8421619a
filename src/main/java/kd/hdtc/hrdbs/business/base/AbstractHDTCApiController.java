/*
 * Empty abstract base for API controllers; its logger is private, so subclasses need their own.
 */
package kd.hdtc.hrdbs.business.base;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * API 控制器基类
 */
public abstract class AbstractHDTCApiController {

    private static final Log LOG = LogFactory.getLog(AbstractHDTCApiController.class);

}
