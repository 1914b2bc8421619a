package kd.bos.metadata.devportal;

import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;

/**
 * Host platform stand-in: reads app registrations.
 */
public class AppReader {

    /**
     * @return the number of the app of that id, or null
     */
    public static String getAppNumberById(String appId) {
        AppInfo appInfo = AppMetadataCache.getAppInfo(appId);
        return appInfo == null || !appId.equals(appInfo.getId()) ? null : appInfo.getAppId();
    }
}
