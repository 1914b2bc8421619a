package kd.bos.servicehelper;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.host.HostOrm;
import kd.bos.orm.query.QFilter;

/**
 * Host platform stand-in: loads complete entity objects. The host keeps no cache apart from its
 * database, so the cache reads read the database.
 */
public class BusinessDataServiceHelper {

    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(EntityMetadataCache.getDataEntityType(entityName));
    }

    /**
     * @return the selected objects by id
     */
    public static Map<Object, DynamicObject> loadFromCache(String entityName, String selectFields, QFilter[] filters) {
        // selectFields is ignored, so complete objects come back; the platform loads only the
        // selected properties.
        Map<Object, DynamicObject> objects = new LinkedHashMap<>();
        HostOrm.load(EntityMetadataCache.getDataEntityType(entityName), filters, null, 0, -1)
                .forEach(object -> objects.put(object.getPkValue(), object));
        return objects;
    }

    public static DynamicObject loadSingleFromCache(String entityName, String selectFields, QFilter[] filters) {
        return loadFromCache(entityName, selectFields, filters).values().stream().findFirst().orElse(null);
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entityName) {
        return HostOrm.load(EntityMetadataCache.getDataEntityType(entityName), pk);
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entityName, String selectFields) {
        return loadSingleFromCache(pk, entityName);
    }

    /**
     * @param pageIndex the page, from 0
     */
    public static DynamicObject[] load(String entityName, String selectFields, QFilter[] filters, String orderBy,
            int pageIndex, int pageSize) {
        return HostOrm.load(EntityMetadataCache.getDataEntityType(entityName), filters, orderBy, pageIndex * pageSize, pageSize)
                .toArray(new DynamicObject[0]);
    }

    public static DynamicObject[] load(Object[] pks, DynamicObjectType type) {
        return java.util.Arrays.stream(pks).map(pk -> HostOrm.load((MainEntityType) type, pk))
                .filter(object -> object != null).toArray(DynamicObject[]::new);
    }
}
