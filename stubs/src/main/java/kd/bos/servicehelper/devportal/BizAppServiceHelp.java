package kd.bos.servicehelper.devportal;

import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;

/**
 * Host platform stand-in: looks up apps.
 */
public class BizAppServiceHelp {

    /**
     * @return the id of the app of that number, or null
     */
    public static String getAppIdByAppNumber(String appNumber) {
        AppInfo appInfo = appNumber == null ? null : AppMetadataCache.getAppInfo(appNumber);
        return appInfo == null || !appNumber.equals(appInfo.getAppId()) ? null : appInfo.getId();
    }
}
