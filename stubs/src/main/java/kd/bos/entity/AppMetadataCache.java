package kd.bos.entity;

import java.util.List;
import java.util.Map;

import kd.bos.host.HostDb;

/**
 * Host platform stand-in: the registered apps (t_meta_bizapp).
 */
public class AppMetadataCache {

    /**
     * @param appIdOrNumber an app's id or number
     * @return the app, or null
     */
    public static AppInfo getAppInfo(String appIdOrNumber) {
        List<Map<String, Object>> rows = HostDb.query(
                "SELECT fid, fnumber, fbizcloudid, fisv FROM t_meta_bizapp WHERE fid = ? OR fnumber = ?", appIdOrNumber, appIdOrNumber);
        if (rows.isEmpty()) {
            return null;
        }
        Map<String, Object> row = rows.get(0);
        return new AppInfo((String) row.get("fid"), (String) row.get("fnumber"), (String) row.get("fbizcloudid"), (String) row.get("fisv"));
    }
}
