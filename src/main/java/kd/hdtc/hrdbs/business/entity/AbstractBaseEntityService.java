/*
 * Base for per-entity data services: each instance is bound to one entity number at construction
 * and builds one HRBaseServiceHelper for it, which the query, save, delete and count methods pass
 * straight through to. Cache loads, paged loads and the id-then-load path go through
 * BusinessDataServiceHelper or QueryServiceHelper instead, using the stored entity number. Both
 * queryOriginalOne variants build on queryOriginalList and keep its first row. Subclasses only
 * supply the entity number through the constructor.
 */
package kd.hdtc.hrdbs.business.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public abstract class AbstractBaseEntityService implements IBaseEntityService {

    /**
     * Used directly by the cache, paging and id-then-load methods. The helper below was built from
     * this same value, so reassigning the field later would leave the two pointing at different
     * entities.
     */
    protected String entityNumber;

    /**
     * Created once per instance for entityNumber and reused by every pass-through method, so no
     * call builds its own helper.
     */
    protected HRBaseServiceHelper hrBaseServiceHelper;

    /**
     * Must run before any method is used, since the helper is only created here.
     */
    protected AbstractBaseEntityService(String entityNumber) {
        this.entityNumber = entityNumber;
        this.hrBaseServiceHelper = new HRBaseServiceHelper(entityNumber);
    }

    @Override
    public DynamicObject generateEmptyDynamicObject() {
        return hrBaseServiceHelper.generateEmptyDynamicObject();
    }

    @Override
    public DynamicObject generateEmptyEntryDynamicObject(String entryEntity) {
        return hrBaseServiceHelper.generateEmptyEntryDynamicObject(entryEntity);
    }

    @Override
    public DynamicObject query(String selectProperties, Object pk) {
        // Looks up by a filter on the id field rather than through the helper's primary-key
        // overload used by queryOne(String, Object).
        return hrBaseServiceHelper.queryOne(selectProperties, new QFilter("id",
                QFilter.equals, pk));
    }

    @Override
    public DynamicObject[] query(String selectProperties, Object[] pks) {
        // A single id IN (pks) filter, so all keys are fetched in one query rather than one query
        // per key.
        return hrBaseServiceHelper.query(selectProperties, new QFilter("id",
                QFilter.in, pks).toArray());
    }

    @Override
    public DynamicObject[] query(String selectProperties, QFilter[] qFilters) {
        return hrBaseServiceHelper.query(selectProperties, qFilters);
    }

    @Override
    public DynamicObject[] query(String selectProperties, QFilter[] qFilters, String orderBy) {
        return hrBaseServiceHelper.query(selectProperties, qFilters, orderBy);
    }

    @Override
    public DynamicObject[] query(String selectProperties, QFilter[] filters, String orderBy, int top) {
        return hrBaseServiceHelper.query(selectProperties, filters, orderBy, top);
    }

    @Override
    public DynamicObject queryOne(String selectProperties, QFilter[] qFilters) {
        return hrBaseServiceHelper.queryOne(selectProperties, qFilters);
    }

    @Override
    public DynamicObject queryOne(String selectProperties, QFilter[] qFilters, String order) {
        return hrBaseServiceHelper.queryOne(selectProperties, qFilters, order);
    }

    @Override
    public DynamicObject queryOne(String selectProperties, Object pk) {
        return hrBaseServiceHelper.queryOne(selectProperties, pk);
    }

    @Override
    public boolean isExists(QFilter qFilter) {
        return hrBaseServiceHelper.isExists(qFilter);
    }

    @Override
    public Object save(DynamicObject dy) {
        return hrBaseServiceHelper.saveOne(dy);
    }

    @Override
    public Object[] save(DynamicObject[] dys) {
        return hrBaseServiceHelper.save(dys);
    }

    @Override
    public void delete(Object pk) {
        hrBaseServiceHelper.deleteOne(pk);
    }

    @Override
    public void delete(Object[] pks) {
        hrBaseServiceHelper.delete(pks);
    }

    @Override
    public int deleteByFilter(QFilter[] qFilters) {
        return hrBaseServiceHelper.deleteByFilter(qFilters);
    }

    /**
     * 查询原始实体
     * @param selectFields 查询字段
     * @param filters 查询条件
     * @return 查询结果
     */
    @Override
    public List<DynamicObject> queryOriginalList(String selectFields, QFilter[] filters) {
        return hrBaseServiceHelper.queryOriginalCollection(selectFields, filters);
    }

    /**
     * 查询原始实体，返回第一条，无数据时返回null
     * @param selectFields 选择字段
     * @param pkId 主键ID
     * @return 查询结果
     */
    @Override
    public DynamicObject queryOriginalOne(String selectFields, Object pkId) {
        // Filters on id and keeps the first row; an empty result gives null instead of an
        // exception.
        List<DynamicObject> dynamicObjectList = queryOriginalList(selectFields, new QFilter("id", QFilter.equals, pkId).toArray());
        if (CollectionUtils.isEmpty(dynamicObjectList)) {
            return null;
        }
        return dynamicObjectList.get(0);
    }

    /**
     * 查询原始实体，返回第一条，无数据时返回null
     * @param selectFields 选择字段
     * @param filters 过滤条件
     * @return 查询结果
     */
    @Override
    public DynamicObject queryOriginalOne(String selectFields, QFilter[] filters) {
        // When several rows match, only the first in query order is returned, so callers needing
        // one particular row must make the filters select it uniquely.
        List<DynamicObject> dynamicObjectList = queryOriginalList(selectFields, filters);
        if (CollectionUtils.isEmpty(dynamicObjectList)) {
            return null;
        }
        return dynamicObjectList.get(0);
    }

    /**
     * 查询原始实体
     * @param selectFields 查询字段
     * @param filters 查询条件
     * @param orderBys 排序字段
     * @return 查询结果
     */
    @Override
    public List<DynamicObject> queryOriginalList(String selectFields, QFilter[] filters, String orderBys) {
        return hrBaseServiceHelper.queryOriginalCollection(selectFields, filters, orderBys);
    }

    /**
     * 缓存加载对应的数据，key:id;value:load出对应的完整的动态对象
     *
     * @param selectFields
     * @param filters
     * @return
     */
    @Override
    public Map<Object, DynamicObject> getMapFromCache(String selectFields, QFilter[] filters) {
        // Uses the stored entityNumber instead of the helper; the map is keyed by id, as the
        // comment above says.
        return BusinessDataServiceHelper.loadFromCache(this.entityNumber, selectFields, filters);
    }

    /**
     * 缓存加载对应的数据，只返回符合条件的第一条数据
     *
     * @param selectFields
     * @param filters
     * @return
     */
    @Override
    public DynamicObject getSingleFromCache(String selectFields, QFilter[] filters) {
        // Like getMapFromCache, but only the first matching object is returned.
        return BusinessDataServiceHelper.loadSingleFromCache(this.entityNumber, selectFields, filters);
    }

    /**
     * 分页查询
     *
     * @param selectProperties
     * @param qFilters
     * @param pageIndex
     * @param pageSize
     * @return
     */
    @Override
    public DynamicObject[] queryPageCollection(String selectProperties, QFilter[] qFilters, int pageIndex, int pageSize) {
        // Fixes the order to id so that a given pageIndex maps to the same rows on repeated calls;
        // pageIndex and pageSize are passed unchanged to the platform load.
        return BusinessDataServiceHelper.load(this.entityNumber, selectProperties, qFilters, "id", pageIndex, pageSize);
    }

    /**
     * 分页查询
     *
     * @param selectProperties
     * @param qFilters
     * @param orderBy
     * @param pageIndex
     * @param pageSize
     * @return
     */
    @Override
    public DynamicObject[] queryPageCollection(String selectProperties, QFilter[] qFilters, String orderBy, int pageIndex, int pageSize) {
        // Same as the id-ordered overload, but the caller chooses the order, which should be
        // deterministic for pages not to overlap.
        return BusinessDataServiceHelper.load(this.entityNumber, selectProperties, qFilters, orderBy, pageIndex, pageSize);
    }


    /** 按过滤条件查出id，再加载完整的动态对象
     * @param filters     过滤条件
     * @return DynamicObject[], 动态对象数组
     **/
    @Override
    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        // Works in two steps: a DataSet query collects only the matching ids, then those ids are
        // loaded as complete objects of the entity's runtime type.
        DataSet ds = null;
        List<Object> listIds = new ArrayList<>();
        try {
            // The first argument labels the query; only the id column is selected, so row.get(0)
            // below is always the id.
            ds = QueryServiceHelper.queryDataSet("BusinessDataServiceHelper.LoadFromCache", this.entityNumber
                    , "id", filters, null);
            ds.forEach(row -> listIds.add(row.get(0)));
        } finally {
            // Closing in finally releases the DataSet even if iteration throws; ds stays null only
            // when the query call itself failed.
            if (ds != null) {
                ds.close();
            }
        }

        // If no row matched, an empty id array is passed to load.
        DynamicObjectType type = EntityMetadataCache.getDataEntityType(this.entityNumber);
        return BusinessDataServiceHelper.load(listIds.toArray(new Object[listIds.size()]), type);
    }

    /**
     * 查询总条数
     * @param filters
     * @return
     */
    @Override
    public int count(QFilter[] filters) {
        // Passes the stored entity number explicitly to the helper that was built from it.
        return hrBaseServiceHelper.count(this.entityNumber, filters);
    }


}
