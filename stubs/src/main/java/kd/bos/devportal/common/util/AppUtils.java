package kd.bos.devportal.common.util;

import java.util.Locale;

import kd.bos.host.HostDb;
import kd.bos.isv.ISVService;

/**
 * Host platform stand-in: makes numbers for apps and extensions.
 */
public class AppUtils {

    /**
     * @return the number with the current ISV's prefix ({@code <isv>_<number>}), unless the ISV is
     * the platform maker's or the number has it already
     */
    public static String autoExtendedNumber(String number) {
        String isv = ISVService.getISVInfo().getId().toLowerCase(Locale.ROOT);
        return "kingdee".equals(isv) || number.startsWith(isv + "_") ? number : isv + "_" + number;
    }

    /**
     * @return the number, with a counter appended when an app already has it
     */
    public static String autoAppNumber(String cloudId, String number, String tag) {
        String candidate = number;
        for (int i = 1; !HostDb.query("SELECT fid FROM t_meta_bizapp WHERE LOWER(fnumber) = ?",
                candidate.toLowerCase(Locale.ROOT)).isEmpty(); i++) {
            candidate = number + i;
        }
        return candidate;
    }
}
