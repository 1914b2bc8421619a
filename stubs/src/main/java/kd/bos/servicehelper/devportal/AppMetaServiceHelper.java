package kd.bos.servicehelper.devportal;

import com.alibaba.fastjson.JSON;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.devportal.AppFunctionPacketElement;
import kd.bos.host.HostDb;
import kd.bos.host.HostOrm;
import kd.bos.isv.ISVService;
import kd.bos.metadata.devportal.AppMetadata;

/**
 * Host platform stand-in: registers apps and keeps their metadata (in t_meta_appmetadata).
 */
public class AppMetaServiceHelper {

    /**
     * Registers a {@code bos_devportal_bizapp} object as an app of the current ISV.
     */
    public static Map<String, Object> save(DynamicObject bizApp) {
        bizApp.set("isv", ISVService.getISVInfo().getId());
        HostOrm.save(new DynamicObject[]{bizApp});
        return Collections.singletonMap("success", Boolean.TRUE);
    }

    /**
     * @return the app's metadata; an app that has none yet has no function packets
     */
    public static AppMetadata loadAppMetadataById(String appId) {
        if (appId == null || AppMetadataCache.getAppInfo(appId) == null) {
            throw new IllegalArgumentException("no app " + appId);
        }
        List<Map<String, Object>> rows = HostDb.query("SELECT fdata FROM t_meta_appmetadata WHERE fid = ?", appId);
        AppMetadata appMetadata = rows.isEmpty() ? new AppMetadata() : JSON.parseObject((String) rows.get(0).get("fdata"), AppMetadata.class);
        appMetadata.setId(appId);
        return appMetadata;
    }

    public static Map<String, Object> save(AppMetadata appMetadata) {
        HostDb.update("DELETE FROM t_meta_appmetadata WHERE fid = ?", appMetadata.getId());
        HostDb.update("INSERT INTO t_meta_appmetadata (fid, fdata) VALUES (?, ?)", appMetadata.getId(), JSON.toJSONString(appMetadata));
        return Collections.singletonMap("success", Boolean.TRUE);
    }

    public static AppFunctionPacketElement CreateBlankAppFunctionPacketElement() {
        return new AppFunctionPacketElement();
    }
}
