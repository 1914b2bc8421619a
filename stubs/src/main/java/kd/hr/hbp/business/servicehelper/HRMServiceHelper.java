package kd.hr.hbp.business.servicehelper;

import kd.bos.servicehelper.DispatchServiceHelper;

/**
 * Host platform stand-in: calls the services of HR apps.
 */
public class HRMServiceHelper extends DispatchServiceHelper {
}
