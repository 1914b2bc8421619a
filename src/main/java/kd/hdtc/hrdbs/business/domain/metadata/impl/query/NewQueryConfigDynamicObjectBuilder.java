/*
 * Builds a brand-new query configuration for a number that does not exist yet. It fills queryDyn's
 * header fields and its entity, relation, relation-condition and selected-field entries from the
 * generation parameters, and loads the result into the bound query view's model. It then stores
 * the relation conditions, the operation list and the permission list as JSON in the view's page
 * cache. Each sub query entity yields one entity entry and one left-join relation entry, and each
 * of its relation conditions yields one condition entry and one cached condition map.
 */
package kd.hdtc.hrdbs.business.domain.metadata.impl.query;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrdbs.business.entity.CommonEntityServiceFactory;
import kd.hdtc.hrdbs.common.pojo.query.QueryEntity;
import kd.hdtc.hrdbs.common.pojo.query.RelationCondition;

/**
 * 首次生成查询方案逻辑
 */
public class NewQueryConfigDynamicObjectBuilder extends AbstractQueryBuilder {
    private static final Log LOG = LogFactory.getLog(NewQueryConfigDynamicObjectBuilder.class);

    /**
     * 重写 doBuild 逻辑，查询方案新建查询配置。
     */
    @Override
    public void doBuild() {
        LOG.info("build a new query dynamic object");

        // 构造查询方案数据
        buildNewDynamicObject();
        // queryDyn must be fully populated before createNewData hands it to the model of the view
        // bound in QueryContext.
        QueryContext.get().getQueryView().getModel().createNewData(queryDyn);
        Map<String, List<Map<String, Object>>> relationConditionCache = buildQueryRelationConditionCache();
        // The map is stored as JSON in the page cache of the view that the generator later passes
        // to QueryDynSourcePlugIn for saving.
        view.getPageCache().put("QueryDynSourcePlugInCache", SerializationUtils.toJsonString(relationConditionCache));

        // 构造操作值与权限值的缓存数据
        view.getPageCache()
                .put("operations_control_val", SerializationUtils.toJsonString(queryGenParam.getEntityOperationList()));
        view
                .getPageCache()
                .put("permission_control_val", SerializationUtils.toJsonString(queryGenParam.getPermissionItemsList()));
    }


    /**
     * 构建对应的关联条件缓存数据。
     *
     * @return Map
     */
    private Map<String, List<Map<String, Object>>> buildQueryRelationConditionCache() {
        // Keys join the main entity number and the sub entity number with a colon. For example,
        // main "a" with sub entities "b" and "c" gives keys "a:b" and "a:c", each mapped to its
        // own list of condition maps. A sub entity with no conditions still gets an empty list,
        // and two sub entities with the same number share one key, so the later one overwrites the
        // earlier.
        Map<String, List<Map<String, Object>>> queryDataMap = Maps.newHashMapWithExpectedSize(16);
        for (QueryEntity queryEntity : queryGenParam.getSubQueryEntityList()) {
            List<Map<String, Object>> conList = Lists.newArrayListWithExpectedSize(queryEntity
                    .getRelationConditionList()
                    .size());
            for (RelationCondition relationCondition : queryEntity.getRelationConditionList()) {
                Map<String, Object> conditionMap = new HashMap<>(16);
                // Each cached condition carries an explicit null id next to its parent field,
                // condition type and child field.
                conditionMap.put("id", null);
                conditionMap.put("parentField", relationCondition.getMainEntityProp());
                conditionMap.put("conditionField", relationCondition.getCondition());
                conditionMap.put("childField", relationCondition.getSubEntityProp());

                conList.add(conditionMap);
            }

            queryDataMap.put(queryGenParam.getMainEntity().getNumber() + ":" + queryEntity.getNumber(), conList);
        }
        return queryDataMap;
    }

    /**
     * 构造查询方案动态对象
     */
    private void buildNewDynamicObject() {
        // Both editentityaliasname and mainentityalias use the main entity number, while number
        // and name come straight from the generation parameters.
        queryDyn.set("dstype", "QueryList");
        queryDyn.set("currentappid", queryGenResult.getRealAppId());
        queryDyn.set("group", queryGenParam.getUnit());
        queryDyn.set("enableimport", Boolean.FALSE);
        queryDyn.set("number", queryGenParam.getNumber());
        queryDyn.set("editentityaliasname", queryGenParam.getMainEntity().getNumber());
        queryDyn.set("name", queryGenParam.getName());
        // mainentityname is filled with an entity-object record, not a string, looked up by the
        // main entity number.
        queryDyn.set("mainentityname", getMainEntity(queryGenParam.getMainEntity().getNumber()));
        queryDyn.set("mainentityalias", queryGenParam.getMainEntity().getNumber());

        // 设置实体
        queryDyn.set("queryentityentry", buildQueryEntityEntry());

        // 设置关联关系分录
        queryDyn.set("queryrelationenrtry", buildQueryRelationEntry());

        // 设置关联条件分录
        queryDyn.set("queryrelaconditionentry", buildQueryRelationConditionEntry());

        // 设置默认查询字段至已选字段
        queryDyn.set("queryselectfieldsentry", buildQuerySelectFieldEntry());
    }

    /**
     * Adds one entry per sub query entity, with the entity number used as both alias and number.
     * The collection is parented to queryDyn and typed from its "queryentityentry" entry type.
     */
    private DynamicObjectCollection buildQueryEntityEntry() {
        Map<String, EntityType> entityType = queryDataEntityType.getAllEntities();
        EntityType entryType = entityType.get("queryentityentry");
        DynamicObjectCollection queryEntityEntryCollection = new DynamicObjectCollection(entryType, queryDyn);

        for (QueryEntity queryEntity : queryGenParam.getSubQueryEntityList()) {
            DynamicObject queryEntityEntry = new DynamicObject(entryType);
            queryEntityEntry.set("entityalias", queryEntity.getNumber());
            queryEntityEntry.set("entitynumber", queryEntity.getNumber());
            queryEntityEntry.set("entityname", queryEntity.getName());
            queryEntityEntryCollection.add(queryEntityEntry);
        }

        return queryEntityEntryCollection;
    }

    private DynamicObjectCollection buildQueryRelationEntry() {
        Map<String, EntityType> entityType = queryDataEntityType.getAllEntities();
        EntityType entryType = entityType.get("queryrelationenrtry");
        DynamicObjectCollection entryCollection = new DynamicObjectCollection(entryType, queryDyn);

        // Each relation links the main entity alias as parent to one sub entity as child.
        for (QueryEntity queryEntity : queryGenParam.getSubQueryEntityList()) {
            DynamicObject entry = new DynamicObject(entryType);
            entry.set("parententityalias", queryGenParam.getMainEntity().getNumber());
            entry.set("childentityalias", queryEntity.getNumber());
            entry.set("childentitynumber", queryEntity.getNumber());
            // 设置默认关联类型：左关连
            entry.set("combinationtype", "LeftJoin");
            entryCollection.add(entry);
        }
        return entryCollection;
    }

    private DynamicObjectCollection buildQueryRelationConditionEntry() {
        Map<String, EntityType> entityType = queryDataEntityType.getAllEntities();
        EntityType entryType = entityType.get("queryrelaconditionentry");
        DynamicObjectCollection entryCollection = new DynamicObjectCollection(entryType, queryDyn);

        // Conditions are flattened across all sub entities in order. For example, a first sub
        // entity with two conditions and a second with one give three entries: the first entity's
        // two, then the second's one.
        for (QueryEntity queryEntity : queryGenParam.getSubQueryEntityList()) {
            for (RelationCondition relationCondition : queryEntity.getRelationConditionList()) {
                DynamicObject entry = new DynamicObject(entryType);
                entry.set("relaparententityprop", relationCondition.getMainEntityProp());
                entry.set("relaparentdisplayname", relationCondition.getMainEntityPropName());
                entry.set("relachildentityprop", relationCondition.getSubEntityProp());
                entry.set("relachilddisplayname", relationCondition.getSubEntityPropName());
                entry.set("relaconditiontype", relationCondition.getCondition());
                entryCollection.add(entry);
            }
        }

        return entryCollection;
    }

    /**
     * Reads only id, name and number from "bos_entityobject" for the record whose number equals
     * the given one.
     */
    private DynamicObject getMainEntity(String number) {
        QFilter filter = new QFilter("number", "=", number);
        return CommonEntityServiceFactory.getEntityService("bos_entityobject")
                .queryOne(String.join(",", "id", "name", "number"), filter.toArray());
    }
}
