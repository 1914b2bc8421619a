package kd.hr.hbp.business.servicehelper;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.host.HostOrm;
import kd.bos.orm.query.QFilter;

/**
 * Host platform stand-in: data access bound to one entity. Queries return complete objects; the
 * "original" queries return flat rows of the selected fields.
 */
public class HRBaseServiceHelper {

    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public static HRBaseServiceHelper create(String entityName) {
        return new HRBaseServiceHelper(entityName);
    }

    private MainEntityType type() {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entityName);
        if (type == null) {
            throw new IllegalArgumentException("no entity " + entityName);
        }
        return type;
    }

    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject(type());
    }

    public DynamicObject generateEmptyEntryDynamicObject(String entryEntity) {
        return new DynamicObject(type().getAllEntities().get(entryEntity));
    }

    public DynamicObject queryOne(Object pk) {
        return HostOrm.load(type(), pk);
    }

    /**
     * The selectProperties argument is ignored here, as in the other queries that take it, so
     * every property of the object loads, whereas the platform's helper loads only the listed
     * properties.
     */
    public DynamicObject queryOne(String selectProperties, Object pk) {
        return queryOne(pk);
    }

    public DynamicObject queryOne(String selectProperties, QFilter filter) {
        return queryOne(selectProperties, new QFilter[]{filter});
    }

    public DynamicObject queryOne(String selectProperties, QFilter[] filters) {
        return queryOne(selectProperties, filters, null);
    }

    public DynamicObject queryOne(String selectProperties, QFilter[] filters, String orderBy) {
        DynamicObject[] objects = query(selectProperties, filters, orderBy, 1);
        return objects.length == 0 ? null : objects[0];
    }

    public DynamicObject[] query(String selectProperties, QFilter[] filters) {
        return query(selectProperties, filters, null);
    }

    public DynamicObject[] query(String selectProperties, QFilter[] filters, String orderBy) {
        return query(selectProperties, filters, orderBy, -1);
    }

    public DynamicObject[] query(String selectProperties, QFilter[] filters, String orderBy, int top) {
        return HostOrm.load(type(), filters, orderBy, 0, top).toArray(new DynamicObject[0]);
    }

    public boolean isExists(QFilter filter) {
        return count(entityName, new QFilter[]{filter}) > 0;
    }

    public int count(String entityName, QFilter[] filters) {
        return HostOrm.count(EntityMetadataCache.getDataEntityType(entityName), filters);
    }

    public Object saveOne(DynamicObject object) {
        return save(new DynamicObject[]{object})[0];
    }

    /**
     * Saves each object by its own type.
     */
    public Object[] save(DynamicObject[] objects) {
        return HostOrm.save(objects);
    }

    public void deleteOne(Object pk) {
        delete(new Object[]{pk});
    }

    public void delete(Object[] pks) {
        HostOrm.delete(type(), Arrays.asList(pks));
    }

    public int deleteByFilter(QFilter[] filters) {
        return HostOrm.delete(type(), HostOrm.ids(type(), filters, null, 0, -1));
    }

    public DynamicObjectCollection queryOriginalCollection(String selectFields, QFilter[] filters) {
        return queryOriginalCollection(selectFields, filters, null);
    }

    public DynamicObjectCollection queryOriginalCollection(String selectFields, QFilter[] filters, String orderBy) {
        List<DynamicObject> objects = HostOrm.load(type(), filters, orderBy, 0, -1);
        return HostOrm.flat(objects, selectFields);
    }

    public DynamicObject queryOriginalOne(String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = queryOriginalCollection(selectFields, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }
}
