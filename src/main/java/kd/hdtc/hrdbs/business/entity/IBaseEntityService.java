/*
 * Contract for a data service bound to a single entity: creating empty objects and entry rows,
 * lookups by key, filter, order, top and page, existence and count checks, saves and deletes, and
 * variants that return original collections or cached loads. AbstractBaseEntityService implements
 * these methods against one entity number, and CommonEntityServiceFactory hands out instances
 * typed as this interface.
 */
package kd.hdtc.hrdbs.business.entity;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public interface IBaseEntityService {

    DynamicObject generateEmptyDynamicObject();

    DynamicObject generateEmptyEntryDynamicObject(String entryEntityKey);

    DynamicObject query(String selectProperties, Object pk);

    DynamicObject[] query(String selectProperties, Object[] pks);

    DynamicObject[] query(String selectProperties, QFilter[] qFilters);

    DynamicObject[] query(String selectProperties, QFilter[] qFilters, String orderBy);

    DynamicObject[] query(String selectProperties, QFilter[] filters, String orderBy, int top);

    DynamicObject queryOne(String selectProperties, QFilter[] qFilter);

    DynamicObject queryOne(String selectProperties, QFilter[] qFilter, String order);

    DynamicObject queryOne(String selectProperties, Object pk);

    boolean isExists(QFilter qFilter);

    Object save(DynamicObject dy);

    Object[] save(DynamicObject[] dys);

    void delete(Object id);

    void delete(Object[] ids);

    int deleteByFilter(QFilter[] qFilters);

    List<DynamicObject> queryOriginalList(String selectFields, QFilter[] filters);

    /**
     * In the shown implementation this returns null when no row has the given id.
     */
    DynamicObject queryOriginalOne(String selectFields, Object pkId);

    DynamicObject queryOriginalOne(String selectFields, QFilter[] filters);

    List<DynamicObject> queryOriginalList(String selectFields, QFilter[] filters, String orderBys);

    Map<Object, DynamicObject> getMapFromCache(String selectFields, QFilter[] filters);

    DynamicObject getSingleFromCache(String selectFields, QFilter[] filters);

    /**
     * Implemented as an id-only query followed by a full load of those ids.
     */
    DynamicObject[] loadDynamicObjectArray(QFilter[] filters);

    /**
     * The implementation orders these pages by id.
     */
    DynamicObject[] queryPageCollection(String selectProperties, QFilter[] qFilters, int pageIndex, int pageSize);

    DynamicObject[] queryPageCollection(String selectProperties, QFilter[] qFilters, String orderBy, int pageIndex, int pageSize);

    int count(QFilter[] filters);
}
