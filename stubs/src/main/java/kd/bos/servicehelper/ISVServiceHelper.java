package kd.bos.servicehelper;

import kd.bos.isv.ISVInfo;
import kd.bos.isv.ISVService;

/**
 * Host platform stand-in: reads the current ISV.
 */
public class ISVServiceHelper {

    public static ISVInfo getISVInfo() {
        return ISVService.getISVInfo();
    }

    public static boolean isKingdeeISV() {
        return "kingdee".equals(getISVInfo().getId());
    }
}
