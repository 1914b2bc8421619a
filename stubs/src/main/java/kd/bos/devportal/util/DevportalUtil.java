package kd.bos.devportal.util;

import kd.bos.host.HostMeta;

/**
 * Host platform stand-in: the developer portal's page tools.
 */
public class DevportalUtil {

    /**
     * @return {@code base + suffix}, with a counter appended when a form already has that number
     */
    public static String autoFormNumber(String base, String suffix) {
        String candidate = base + suffix;
        for (int i = 1; HostMeta.idByNumber(candidate) != null; i++) {
            candidate = base + suffix + i;
        }
        return candidate;
    }

    /**
     * Deletes the form of that id from the designer store; its data tables stay.
     */
    public static void deletePage(String id, String bizAppId, boolean deleteChildren, String bizUnitId, String devType,
            String pageType, String formNumber) {
        HostMeta.delete(id);
    }
}
