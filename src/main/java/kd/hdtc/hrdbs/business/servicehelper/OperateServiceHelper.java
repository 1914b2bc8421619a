/*
 * Inherits all operation methods from OperationServiceHelper and adds only a private logger.
 */
package kd.hdtc.hrdbs.business.servicehelper;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.operation.OperationServiceHelper;

/**
 * 单据操作
 */

public class OperateServiceHelper extends OperationServiceHelper {

    private static final Log LOG = LogFactory.getLog(OperateServiceHelper.class);
}
