package kd.hdtc.hrdbs.common.util;

import kd.bos.servicehelper.ISVServiceHelper;

/**
 * 开发商工具
 */
public class IsvUtils {

    private static final String KINGDEE = "kingdee";

    public static boolean isKingdeeISV() {
        return ISVServiceHelper.isKingdeeISV();
    }

    /**
     * @param isv an ISV id; blank means the platform maker's own
     * @return true when it is the current ISV
     */
    public static boolean isCurrentIsv(String isv) {
        return StringUtils.equals(StringUtils.isBlank(isv) ? KINGDEE : isv, ISVServiceHelper.getISVInfo().getId());
    }
}
