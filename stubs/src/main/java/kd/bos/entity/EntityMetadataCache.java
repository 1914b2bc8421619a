package kd.bos.entity;

import java.util.Map;

import kd.bos.host.HostMeta;

/**
 * Host platform stand-in: the runtime entity types the host built from its forms.
 */
public class EntityMetadataCache {

    /**
     * @return the entity type of the form of that number, or null
     */
    public static MainEntityType getDataEntityType(String number) {
        return HostMeta.entityType(number);
    }

    /**
     * @return the entity type of the form of that id, or null
     */
    public static MainEntityType getDataEntityTypeById(String id) {
        Map<String, Object> row = id == null ? null : HostMeta.row(id);
        return row == null ? null : HostMeta.entityType((String) row.get("fnumber"));
    }

    /**
     * The host rebuilds a form's entity type whenever the form is saved, so there is nothing to drop.
     */
    public static void removeDataEntityTypeLocalCache(String number) {
    }

    /**
     * @param appIdOrNumber an app's id or number
     * @return the app, or null
     */
    public static AppInfo getAppInfo(String appIdOrNumber) {
        return AppMetadataCache.getAppInfo(appIdOrNumber);
    }
}
