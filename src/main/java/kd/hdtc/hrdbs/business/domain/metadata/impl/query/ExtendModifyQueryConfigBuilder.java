/*
 * Rebuilds an extended query configuration so that fields inherited from its parent schemes are
 * kept and only new fields are added. doBuild resolves the extension's id from its number, loads
 * its stored data from the metadata cache into the view's model, and rebuilds the select-field
 * entry. The parent scheme ids come from the inheritance path column of the form design table, and
 * each parent's root query entity supplies select field ids and aliases. Rows whose id is a parent
 * id are kept; new rows come from buildField, which uses the overridden getQueryFieldMap to drop
 * aliases a parent already defines. initParentFieldSet must run before the first getQueryFieldMap
 * call, because the map is cached.
 */
package kd.hdtc.hrdbs.business.domain.metadata.impl.query;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.mulentities.QuerySelectField;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hdtc.hrdbs.common.pojo.query.QueryEntity;
import kd.hdtc.hrdbs.common.pojo.query.QueryField;

/**
 * 扩展查询方案修改构造器，保留父查询方案字段并追加新增字段
 */
public class ExtendModifyQueryConfigBuilder extends AbstractQueryBuilder {
    private static final Log LOG = LogFactory.getLog(ExtendModifyQueryConfigBuilder.class);
    /**
     * 父字段ID
     */
    private Set<String> parentIdSet = Sets.newHashSet();
    /**
     * 父字段number
     */
    private Set<String> parentNumberSet = Sets.newHashSet();
    /**
     * Hides the base class cache; it holds the base map minus every alias defined by a parent.
     */
    private Map<String, QueryField> queryFieldMap;
    /**
     * Set in doBuild and needed by initParentFieldSet to find the inheritance path.
     */
    private String extQueryId;

    @Override
    protected void doBuild() {
        String extQueryNumber = QueryContext.get().getQueryGenResult().getExtQueryNumber();
        LOG.info("modify extend query dynamic object, extNumber = {}", extQueryNumber);
        IDataModel dataModel = view.getModel();
        // The model gets queryDyn as new data before its id is set and the stored data is loaded.
        dataModel.createNewData(queryDyn);
        // 根据number 取extended entity id
        extQueryId = MetadataDao.getIdByNumber(extQueryNumber, MetaCategory.Entity);
        queryDyn.set("id", extQueryId);
        // The id is published on the generation result as well, so later steps use the same
        // extension.
        QueryContext.get().getQueryGenResult().setExtQueryId(extQueryId);

        // 从元数据缓存加载扩展查询方案数据
        QueryConfigHelper queryConfigHelper = new QueryConfigHelper(QueryContext.get().getQueryView());
        queryConfigHelper.setDataFromEntityMetaCache(extQueryId);
        // 过滤去重
        rebuildExtQuerySelectFieldEntry(dataModel.getDataEntity());
    }

    /**
     * 重新构建选择字段分录（主实体字段和子实体字段）过滤重复的父字段显示
     *
     * @param dataEntity
     */
    private void rebuildExtQuerySelectFieldEntry(DynamicObject dataEntity) {
        // Must come first, because the parent sets decide both which rows stay and which query
        // fields count as new.
        initParentFieldSet();
        Map<String, EntityType> entityType = queryDataEntityType.getAllEntities();
        EntityType entryType = entityType.get("queryselectfieldsentry");
        DynamicObjectCollection newSelectFieldCollection = new DynamicObjectCollection(entryType, queryDyn);

        // 将父字段加入构建好的Collection集合
        DynamicObjectCollection oriSelectFieldCollection = dataEntity.getDynamicObjectCollection("queryselectfieldsentry");
        // Existing rows whose id is not a parent id are dropped; they come back below only if
        // their key is still in the filtered query field map.
        for (DynamicObject dynamicObject : oriSelectFieldCollection) {
            if (this.parentIdSet.contains(dynamicObject.get("queryselectfieldsentryid"))) {
                newSelectFieldCollection.add(dynamicObject);
            }
        }

        // 主实体字段
        MainEntityType mainEntityType = MetadataServiceHelper.getDataEntityType(
            this.queryGenParam.getMainEntity().getNumber());
        buildField(mainEntityType, entryType, newSelectFieldCollection, true);
        // 子实体字段
        for (QueryEntity queryEntity : queryGenParam.getSubQueryEntityList()) {
            MainEntityType subEntityType = MetadataServiceHelper.getDataEntityType(queryEntity.getNumber());
            this.buildField(subEntityType, entryType, newSelectFieldCollection, false);
        }
        // The merged collection of parent rows plus new rows replaces the entry on queryDyn.
        queryDyn.set("queryselectfieldsentry",
            newSelectFieldCollection);
    }

    @Override
    public Map<String, QueryField> getQueryFieldMap() {
        if (queryFieldMap == null) {
            // Keeps the iteration order of the base map.
            queryFieldMap = Maps.newLinkedHashMapWithExpectedSize(16);
            for (Map.Entry<String, QueryField> mapEntry : super.getQueryFieldMap().entrySet()) {
                // 仅加入新增子字段
                if (!parentNumberSet.contains(mapEntry.getKey())) {
                    queryFieldMap.put(mapEntry.getKey(), mapEntry.getValue());
                }
            }
            // Replaces the full map that the base getter just registered as needed with this
            // filtered one.
            QueryContext.get().setNeedQueryFieldMap(queryFieldMap);
            LOG.info("extent queryFieldMap = {}", queryFieldMap);
        }
        return queryFieldMap;
    }

    /**
     * 初始化父扩展查询方案字段的id 与 number 集合
     */
    public void initParentFieldSet() {
        // Reads every id on the inheritance path as entity metadata, in path order.
        List<EntityMetadata> inheritMetaList = getInheritMetaList(extQueryId);
        for (EntityMetadata entityMetadata : inheritMetaList) {
            // A root entity that is not a QueryEntity fails with ClassCastException.
            kd.bos.metadata.entity.QueryEntity queryEntity =
                (kd.bos.metadata.entity.QueryEntity) entityMetadata.getRootEntity();
            // Ids and aliases from every parent's select fields are merged, and repeats collapse
            // in the sets.
            List<QuerySelectField> selectFieldList = queryEntity.getSelectFields();
            for (QuerySelectField querySelectField : selectFieldList) {
                parentIdSet.add(querySelectField.getId());
                parentNumberSet.add(querySelectField.getAlias());
            }
        }
        LOG.info("parentNumberSet = {}", parentNumberSet);
    }

    /**
     * 获取父扩展查询方案元数据集合
     *
     * @param queryEntityId
     * @return List<EntityMetadata>
     */
    private List<EntityMetadata> getInheritMetaList(String queryEntityId) {
        String[] inheritIdArray = getInheritIdArray(queryEntityId);
        List<EntityMetadata> inheritMetaList = new ArrayList<>(10);
        for (int j = 0; j < inheritIdArray.length; j++) {
            EntityMetadata metadata =
                (EntityMetadata)MetadataDao.readMeta(inheritIdArray[j], MetaCategory.Entity);
            inheritMetaList.add(metadata);
        }
        return inheritMetaList;
    }

    private String[] getInheritIdArray(String queryEntityId) {
        // The path is stored as a comma-separated list of ids; for example, a,b yields two parent
        // ids.
        String sql = "select finheritpath from t_meta_formdesign where FID = ?";
        SqlParameter[] params = new SqlParameter[1];
        params[0] = new SqlParameter(":FID", Types.VARCHAR, queryEntityId);
        ResultSetHandler<Object> callBackHandler = rs -> {
            String[] inheritIdArray = null;
            try {
                // Only the first row is read; with no row the handler returns a null array.
                if (rs.next()) {
                    String inheritPathStr = rs.getString(1);
                    inheritIdArray = inheritPathStr.split(",");
                }
                return inheritIdArray;
            } catch (SQLException e) {
                // SQL errors are rethrown as KDException carrying the SQL error code and the
                // driver's message.
                throw new KDException(e, BosErrorCode.sQL, String.format(Locale.ROOT, "Error:%s", e.getMessage()));
            }
        };
        // The query runs on the metadata database route.
        return (String[]) DB.query(DBRoute.meta, sql, params, callBackHandler);
    }
}
