/*
 * Fills the select-field entry of a query configuration object from the entities named in the
 * query generation parameters. build() runs the subclass's doBuild() and then sets the responsible
 * group on the query view's model. Main-entity fields get no prefix, while each sub entity's
 * fields are prefixed with its name, and basedata fields are expanded into their properties
 * recursively. A row is added only when its dotted key is in the query field map, which is fetched
 * lazily. Parameters, result and view are all taken from QueryContext.get() when the builder is
 * created.
 */
package kd.hdtc.hrdbs.business.domain.metadata.impl.query;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hdtc.hrdbs.business.domain.metadata.impl.util.MetadataUtils;
import kd.hdtc.hrdbs.common.pojo.query.QueryEntity;
import kd.hdtc.hrdbs.common.pojo.query.QueryField;
import kd.hdtc.hrdbs.common.pojo.query.QueryGenParam;
import kd.hdtc.hrdbs.common.pojo.query.QueryGenResult;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;

/**
 * <p>
 * 查询配置方案动态对象构造器
 */
public abstract class AbstractQueryBuilder {
    private static final Log LOG = LogFactory.getLog(AbstractQueryBuilder.class);
    protected static final String BOS_ENTITY_OBJECT = "bos_entityobject";

    /**
     * Entity type of the query configuration; its entities supply the queryselectfieldsentry entry
     * type.
     */
    protected MainEntityType queryDataEntityType =
        MetadataUtils.getMainEntityType("cts_querydynsource");
    /**
     * New data object owned by this builder; entry collections built here use it as their parent.
     */
    protected DynamicObject queryDyn = new DynamicObject(queryDataEntityType);
    protected QueryGenParam queryGenParam = QueryContext.get().getQueryGenParam();
    protected QueryGenResult queryGenResult = QueryContext.get().getQueryGenResult();
    /**
     * Null until the first getQueryFieldMap call, then cached.
     */
    private Map<String, QueryField> queryFieldMap;
    protected IFormView view = QueryContext.get().getQueryView();

    /**
     * doBuild runs before the group is set, so a subclass can replace the model's data first;
     * ExtendModifyQueryConfigBuilder calls createNewData there.
     */
    public void build() {
        LOG.info("query config dynamic object build start");
        this.doBuild();
        // 负责组织
        view.getModel().setValue("group",
            queryGenParam.getUnit());
        LOG.info("query config dynamic object build end");
    }

    protected abstract void doBuild();

    /**
     * Returns a new collection, with main-entity fields first and sub-entity fields after them in
     * list order; queryDyn itself is not changed.
     */
    protected DynamicObjectCollection buildQuerySelectFieldEntry() {
        Map<String, EntityType> entityType = queryDataEntityType.getAllEntities();
        EntityType entryType =
            entityType.get("queryselectfieldsentry");
        DynamicObjectCollection entryCollection =
            new DynamicObjectCollection(entryType, queryDyn);

        // 主实体字段
        MainEntityType mainEntityType = MetadataServiceHelper
            .getDataEntityType(queryGenParam.getMainEntity().getNumber());
        // Passing true means main-entity keys are bare property names without an entity prefix.
        buildField(mainEntityType, entryType, entryCollection, true);
        // 子实体字段
        for (QueryEntity queryEntity : queryGenParam.getSubQueryEntityList()) {
            MainEntityType subEntityType =
                MetadataServiceHelper.getDataEntityType(queryEntity.getNumber());
            this.buildField(subEntityType, entryType, entryCollection, false);
        }
        return entryCollection;
    }

    /**
     * 构建查询方案字段分录
     *
     * @param mainEntityType
     * @param entryType
     * @param entryCollection
     * @param isSelf
     */
    protected void buildField(MainEntityType mainEntityType, EntityType entryType,
        DynamicObjectCollection entryCollection, boolean isSelf) {
        Map<String, IDataEntityProperty> fieldMap = mainEntityType.getAllFields();
        // An entity with no fields adds no rows.
        if (CollectionUtils.isEmpty(fieldMap)) {
            return;
        }
        // Example: for a sub entity named emp with property age, the key is emp.age; for the main
        // entity the key is just age.
        String mainEntityTypeName = isSelf ? "" : mainEntityType.getName() + ".";
        String mainEntityTypeDisplayName =
            isSelf ? "" : mainEntityType.getDisplayName().getLocaleValue() + ".";
        for (Map.Entry<String, IDataEntityProperty> fieldEntry : fieldMap.entrySet()) {
            IDataEntityProperty prop = fieldEntry.getValue();
            if (prop instanceof BasedataProp) {
                // 处理基础资料字段
                addBasedataProp(entryType, entryCollection, mainEntityTypeName, mainEntityTypeDisplayName, prop);
            } else {
                String queryKey = mainEntityTypeName + prop.getName();
                // Only properties listed in the query field map become select fields; all others
                // are skipped silently.
                if (!getQueryFieldMap().containsKey(queryKey)) {
                    // 没有该字段的查询字段
                    continue;
                }

                QueryField queryField = getQueryFieldMap().get(queryKey);
                DynamicObject entry = new DynamicObject(entryType);
                // The alias is the same key used for the lookup.
                entry.set("selectfieldalias",
                    mainEntityTypeName + prop.getName());
                entry.set("selectfielddisplayname",
                    queryField.getFieldName());
                entry.set("selectfieldentityname",
                    mainEntityTypeDisplayName);
                entryCollection.add(entry);
            }
        }
    }

    /**
     * 处理基础资料字段
     *
     * @param entryType
     * @param entryCollection
     * @param prefix
     * @param entityDisplayName
     * @param prop
     */
    private void addBasedataProp(EntityType entryType, DynamicObjectCollection entryCollection,
        String prefix, String entityDisplayName, IDataEntityProperty prop) {
        // Callers pass only BasedataProp instances, whether from buildField or from this method's
        // recursion.
        BasedataProp basedataProp = (BasedataProp)prop;
        DataEntityPropertyCollection baseDataProps = basedataProp.getComplexType().getProperties();
        if (CollectionUtils.isNotEmpty(baseDataProps)) {
            for (IDataEntityProperty pp : baseDataProps) {
                if (pp instanceof BasedataProp) {
                    // 递归
                    String subPrefix = prefix + prop.getName() + ".";
                    addBasedataProp(entryType, entryCollection, subPrefix, entityDisplayName, pp);
                } else {
                    String ppName = pp.getName();
                    // id、多语文本及空属性不查询
                    if ("id".equals(ppName)
                        || "multilanguagetext".equals(ppName)
                        || StringUtils.isBlank(ppName)) {
                        continue;
                    }

                    // Example: prefix emp., basedata dept and property name give the key
                    // emp.dept.name.
                    String queryKey = prefix + prop.getName() + "." + pp.getName();
                    if (!getQueryFieldMap().containsKey(queryKey)) {
                        // 没有该字段的查询字段
                        continue;
                    }

                    QueryField queryField = getQueryFieldMap().get(queryKey);
                    DynamicObject entry = new DynamicObject(entryType);
                    // The full dotted key is used as the alias, and the entity name is that of the
                    // owning entity, not of the basedata.
                    entry.set("selectfieldalias", queryKey);
                    entry.set("selectfielddisplayname",
                        queryField.getFieldName());
                    entry.set("selectfieldentityname",
                        entityDisplayName);
                    entryCollection.add(entry);
                }
            }
        }
    }

    /**
     * Replaces the given object's select-field entry with a newly built collection.
     */
    protected void rebuildQuerySelectFieldEntry(final DynamicObject queryDyn) {
        queryDyn.set("queryselectfieldsentry",
            this.buildQuerySelectFieldEntry());
    }

    /**
     * On the first call, copies QueryContext's query field map into its needed map and caches it;
     * ExtendModifyQueryConfigBuilder overrides this to drop fields already defined by parent
     * schemes.
     */
    public Map<String, QueryField> getQueryFieldMap() {
        if (queryFieldMap == null) {
            QueryContext.get().setNeedQueryFieldMap(QueryContext.get().getQueryFieldMap());
            queryFieldMap = QueryContext.get().getQueryFieldMap();
        }
        return queryFieldMap;
    }
}
