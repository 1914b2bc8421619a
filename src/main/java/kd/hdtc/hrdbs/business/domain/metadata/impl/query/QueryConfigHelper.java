/*
 * Loads a saved query entity's metadata into a dynamic form so it can be edited: header values go
 * into model fields, and joins, conditions, select, sort and plug-in lists become entry rows.
 * Permission settings, per-relation join conditions and the serialized operations are written as
 * JSON strings into the page cache. setDataFromEntityMetaCache drives the whole load, and its call
 * order matters. Later steps read back model values and entry rows that earlier steps wrote, such
 * as the main entity, the entity rows, devtype and parentid. One helper instance holds a model,
 * view and page cache taken from a single form view.
 */
package kd.hdtc.hrdbs.business.domain.metadata.impl.query;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.designer.query.QueryEntityParseHelper;
import kd.bos.designer.query.QueryEntityTreeNode;
import kd.bos.designer.query.QueryMetadataHelper;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.list.JoinEntity;
import kd.bos.entity.mulentities.QSConditionRow;
import kd.bos.entity.mulentities.QueryPlugInField;
import kd.bos.entity.mulentities.QuerySelectField;
import kd.bos.entity.mulentities.QuerySortField;
import kd.bos.entity.mulentities.QuerySourceJoinRelation;
import kd.bos.entity.mulentities.expr.QSIdentifierExpr;
import kd.bos.entity.mulentities.expr.QSPropExpr;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.dao.MetadataSerializer;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.QueryEntity;
import kd.bos.metadata.perm.PermissionControl;
import kd.bos.metadata.perm.PermissionDimension;
import kd.bos.metadata.perm.PermissionItem;
import kd.bos.util.StringUtils;
import kd.hdtc.hrdbs.common.exception.HRDBSBizException;

/**
 * @Description : 动态表单插件帮助类
 */
public class QueryConfigHelper {
    /**
     * Shared logger.
     */
    private static final Log LOG = LogFactory.getLog(QueryConfigHelper.class);
    /**
     * Model, view and page cache are all taken once from the same form view in the constructor,
     * and every read and write below goes through them.
     */
    private IDataModel dataModel;
    private IFormView formView;
    private IPageCache pageCache;
    /**
     * 运算选择页面
     */
    public static final String IDE_OPERATIONSELECT = "ide_operationselect";
    /**
     * 运算配置缓存KEY
     */
    public static final String OPERATIONS_CONTROL_VAL = "operations_control_val";
    /**
     * Page-cache key under which setPermissionItems stores the JSON list of permission items,
     * written even when that list is empty.
     */
    public static final String PERMISSION_CONTROL_VAL = "permission_control_val";
    /**
     * Page-cache key under which setQueryEntityPropForPermission stores the JSON list of select
     * fields that resolved to a property.
     */
    public static final String PERMISSION_FIELD_VAL = "permission_field_val";
    /**
     * 单据显示的表实体编码
     */
    public static final String SELECTFIELDENTITYNUMBER = "selectfieldentitynumber";
    /**
     * 相关性权限控制编辑页面
     */
    private static final String IDE_PERMITEMSEDIT = "ide_permitemsedit";
    /**
     * 扩展页面
     */
    private static final String BOS_DEVP_EXTAPPEXTPAGE = "bos_devp_extappextpage";
    /**
     * 查询方案数据缓存KEY
     */
    public static final String QUERY_DYN_SOURCE_PLUG_IN_CACHE = "QueryDynSourcePlugInCache";

    /*************************** 单据标识 ****************************************/
    /**
     * 多语言资源编号
     */
    private static final String QUERY_DYN_SOURCE_PLUG_IN_9 = "QueryDynSourcePlugIn_9";
    /**
     * 模型的插件分录
     */
    public static final String QUERY_QUERYPLUGIN_ENTRY = "querypluginentry";
    /**
     * 实体配置的分录
     */
    public static final String QUERY_ENTITY_ENTRY = "queryentityentry";
    /**
     * 表关系的分录
     */
    public static final String QUERY_RELATION_ENTRY = "queryrelationenrtry";
    /**
     * 表关系的条件
     */
    public static final String QUERY_RELATION_CONDITION_ENTRY = "queryrelaconditionentry";
    /**
     * 查询条件分录
     */
    public static final String QUERY_CONDITION_ENTRY = "queryconditionentry";
    /**
     * 查询字段分录
     */
    public static final String QUERY_SELECT_FIELDS_ENTRY = "queryselectfieldsentry";
    /**
     * 排序字段分录
     */
    public static final String QUERY_SORT_FIELDS_ENTRY = "querysortfieldentry";
    /**
     * Column key for a parent entity number in the relation entry.
     */
    public static final String PARENT_ENTITY_NUMBER = "parententitynumber";
    /**
     * 父实体别名
     */
    public static final String PARENT_ENTITY_ALIAS = "parententityalias";
    /**
     * Column keys for the child entity of a relation row; addChildQueryEntityToParentQuery reads
     * CHILD_ENTITY_ALIAS from a row to build a tree node.
     */
    public static final String CHILD_ENTITY_NUMBER = "childentitynumber";
    public static final String CHILD_ENTITY_ALIAS = "childentityalias";
    /**
     * 条件，参数字段
     */
    public static final String CONDITION_FIELD = "conditionfield";
    /**
     * Where-condition entry column that setWhereConditions fills with each row's right item.
     */
    public static final String CONDITION_VALUE = "conditionvalue";

    /**
     * 主实体名称
     */
    public static final String MAIN_ENTITY_NAME = "mainentityname";
    /**
     * 查询模型主实体别名
     */
    public static final String MAIN_ENTITY_ALIAS = "mainentityalias";
    /**
     * 关联关系子实体属性
     */
    public static final String RELATION_CHILD_ENTITY_PROP = "relachildentityprop";
    /**
     * Column keys of the relation-condition entry that holds each join condition's two sides,
     * their display names and the compare type.
     */
    public static final String RELATION_CHILD_ENTITY_PROPDISNAME = "relachilddisplayname";
    public static final String RELATION_CONDITION_TYPE = "relaconditiontype";
    public static final String RELATION_PARENT_ENTITY_PROP = "relaparententityprop";
    public static final String RELATION_PARENT_ENTITY_PROPDISNAME = "relaparentdisplayname";
    /**
     * Key of the field-edit F7 page.
     */
    public static final String PAGE_QUERY_FIELD_MODIFY_VAL_F7 = "cts_queryfieldmodifyvalf7";
    /**
     * Columns of the entity entry, holding each joined entity's number and alias; the alias
     * lookups below match on the alias column and read the number or name column.
     */
    public static final String COLUMN_ENTITY_NUMBER = "entitynumber";
    public static final String COLUMN_ENTITY_ALIAS = "entityalias";
    /**
     * 分隔字符
     */
    public static final String SPLIT_STRING_FLAG = ":";
    /**
     * First column of the relation entry, filled with each relation's id in setJoinEntity.
     */
    public static final String QUERYSOURCE_JOIN_RELATION_ID = "querysourcejoinrelationid";
    /**
     * Key for a condition row id.
     */
    public static final String QS_CONDITION_ROW_ID = "qsconditionrowid";
    /**
     * 从已有数据源复制
     */
    private static final String COPY_EXIST_DATASOURCE = "copyexistdatasource";
    /**
     * 保存按钮
     */
    private static final String BAR_SAVE = "barsave";
    /**
     * 权限设置
     */
    private static final String BAR_PERMSET = "barpermset";
    /**
     * 运算设置
     */
    private static final String BAR_OPERATIONS_SET = "baroperationsset";
    /**
     * 查询模型ID
     */
    private static final String QUERY_ENTITY_ID = "queryEntityId";
    /**
     * 多语言资源所属项目
     */
    private static final String BOS_DESIGNER_PLUGIN = "bos-designer-plugin";
    /**
     * 当前页面ID
     */
    private static final String ITEM_ID = "itemId";
    /**
     * 元数据类型
     */
    private static final String META_TYPE = "metaType";
    /**
     * 属性名称
     */
    private static final String PROPERTY_NAME = "propertyName";
    /**
     * 业务应用Id
     */
    private static final String BIZ_APP_ID = "bizappid";

    /**
     * 自定义扩展菜单
     */
    private static final String BAR_EXTEND = "barextend";
    /**
     * 父级ID参数
     */
    private static final String PARENT_ID = "parentid";
    /**
     * 组别
     */
    private static final String GROUP = "group";
    /**
     * 当前单位ID
     */
    private static final String CURRENT_UNIT_ID = "currentUnitId";
    /**
     * 当前业务应用ID
     */
    private static final String CURRENT_BIZ_APP_ID = "currentBizAppId";
    /**
     * 查询模型实体编码属性
     */
    private static final String QUERY_ENTITY_NUMBER = "queryEntityNumber";
    /**
     * 编码属性
     */
    private static final String NUMBER = "number";
    /**
     * 值属性
     */
    private static final String VALUE = "value";
    /**
     * 引入实体按钮
     */
    private static final String BTN_IMPORT_ENTITY = "btnimportentity";
    /**
     * 排序字段导入按钮
     */
    private static final String BTN_SORT_FIELD_IMPORT = "btnsortfieldimport";
    /**
     * 查询字段导入按钮
     */
    private static final String BTN_QUERY_FIELD_IMPORT = "btnqueryfieldimport";
    /**
     * 编辑实体别名名称
     */
    private static final String EDIT_ENTITY_ALIAS_NAME = "editentityaliasname";
    /**
     * 行索引
     */
    private static final String ROW_INDEX = "rowindex";
    /**
     * 实体名称
     */
    private static final String ENTITY_NAME = "entityname";
    /**
     * 表关联类型
     */
    private static final String COMBINATION_TYPE = "combinationtype";
    /**
     * 父字段
     */
    private static final String PARENT_FIELD = "parentField";
    /**
     * 允许导入
     */
    private static final String ENABLE_IMPORT = "enableimport";
    /**
     * 继承路径
     */
    private static final String INHERIT_PATH = "inheritpath";
    /**
     * 开发方式
     */
    private static final String DEV_TYPE = "devtype";
    /**
     * 主元数据ID
     */
    private static final String MASTER_ID = "masterid";
    /**
     * 类型
     */
    private static final String TYPE = "_Type_";
    /**
     * 查询字段所属实体名称
     */
    private static final String SELECT_FIELD_ENTITY_NAME = "selectfieldentityname";
    /**
     * 查询字段ID
     */
    private static final String QUERY_SELECT_FIELDS_ENTRY_ID = "queryselectfieldsentryid";
    /**
     * 字段别名
     */
    public static final String SELECT_FIELD_ALIAS = "selectfieldalias";
    /**
     * 选择字段显示名
     */
    private static final String SELECT_FIELD_DISPLAY_NAME = "selectfielddisplayname";

    /**
     * Relation-condition map keyed "entityNumber:relEntityNumber". putRelInCacheData writes to it
     * only when the page cache has no QUERY_DYN_SOURCE_PLUG_IN_CACHE entry yet. That call then
     * writes the cache entry, so every later call takes the other branch and this map keeps just
     * that first relation.
     */
    private HashMap<String, List<QueryCondition>> queryDataMap = new HashMap<String, List<QueryCondition>>();

    /**
     * The view must already have its model and page cache, because both are captured here and
     * never refreshed.
     */
    public QueryConfigHelper(IFormView formView) {
        this.dataModel = formView.getModel();
        this.formView = formView;
        this.pageCache = formView.getPageCache();
    }

    /**
     * 读取查询实体元数据并填充到页面模型中
     *
     * @param id 元数据ID
     */
    public void setDataFromEntityMetaCache(String id) {
        // Only KDException is handled below: a missing-metadata error is rewrapped as
        // HRDBSBizException with the same message, and any other KDException is rethrown
        // unchanged.
        try {
            // 实体元数据对象
            EntityMetadata metadata = (EntityMetadata) MetadataDao.readMeta(id, MetaCategory.Entity);
            // devtype and parentid stored here are read back later by
            // setQueryEntityPropForPermission to choose which entity's properties to resolve.
            getModel().setValue(INHERIT_PATH, metadata.getInheritPath());
            getModel().setValue(PARENT_ID, metadata.getParentId());
            getModel().setValue(DEV_TYPE, metadata.getDevType());
            getModel().setValue(MASTER_ID, metadata.getMasterId());

            // A query entity's metadata is expected to hold one item; more than one aborts the
            // load and asks for the metadata to be saved again.
            List items = metadata.getItems();
            if (items.size() > 1) {
                throw new HRDBSBizException(ResManager.loadKDString("元数据错误，需要重新保存!", "QueryDynSourcePlugIn_17", "bos-designer-plugin", new Object[0]));
            }
            // The steps below run in a fixed order. setMainEntity must come before the
            // select-field step, whose alias lookups read the main entity from the model.
            // Conversion must come before setJoinEntity and setJoinRelation, which read the
            // relations it may add. setJoinEntity must also precede the select-field step, which
            // searches the entity rows it creates.
            QueryEntity queryEntity = (QueryEntity) metadata.getRootEntity();
            //主实体编码
            setMainEntity(queryEntity);
            // 将查询方案的连接实体转换为连接关系
            convertQuerySourceJoinEntity(queryEntity);
            //查询实体
            setJoinEntity(queryEntity);
            //表关系(新的存储方式)
            setJoinRelation(queryEntity);
            //查询条件
            this.setWhereConditions(queryEntity);
            //查询字段
            setQuerySelectFields(queryEntity);
            //排序字段
            setQuerySortFields(queryEntity);
            //查询插件
            setQueryPlugInFields(queryEntity);
            //权限信息
            setPermissionInfo(queryEntity);
            //允许导入
            getModel().setValue(ENABLE_IMPORT, queryEntity.getBusinessControl().isEnableImport());
            // Model type passed to MetadataSerializer; only the "Operations" entry of the
            // resulting map is kept.
            String modelType = "DynamicFormModel";
            //组装函数名称
            QueryMetadataHelper.assembleOperationLang(id, queryEntity.getEntityName(), queryEntity);
            MetadataSerializer template = new MetadataSerializer(modelType);
            Map<String, Object> serializeToMap = template.serializeToMap(queryEntity);
            // Stores the operations as a JSON string under OPERATIONS_CONTROL_VAL.
            getPageCache().put(OPERATIONS_CONTROL_VAL, SerializationUtils.toJsonString(serializeToMap.get("Operations")));
        } catch (KDException e) {
            if (e.getErrorCode().equals(BosErrorCode.metaNotFound)) {
                throw new HRDBSBizException(e.getMessage());
            } else {
                throw e;
            }
        }
    }

    /**
     * 设置查询设置权限的额信息
     */
    private void setPermissionInfo(QueryEntity queryEntity) {
        // Writes four independent page-cache entries: control, dimension, items and the field list
        // used for permissions.
        setPermissionControl(queryEntity);
        setPermissionDimension(queryEntity);
        setPermissionItems(queryEntity);
        setQueryEntityPropForPermission(queryEntity);
    }

    /**
     * 获取查询实体的属性
     *
     * @param queryEntity
     */
    private void setQueryEntityPropForPermission(QueryEntity queryEntity) {
        // When devtype is "2", properties come from the entity named by the parentid model value
        // instead of the query entity's own id. Both values were written in
        // setDataFromEntityMetaCache before this runs.
        String entityId = queryEntity.getId();
        IPageCache pageCache = getPageCache();
        if ("2".equals(this.getModel().getValue("devtype"))) {
            entityId = this.getModel().getValue("parentid").toString();
        }
        IDataEntityType dataEntityType = EntityMetadataCache.getDataEntityTypeById(entityId);
        DataEntityPropertyCollection properties = dataEntityType.getProperties();
        //查询字段
        List<QuerySelectField> querySelectFieldList = queryEntity.getSelectFields();
        List<Map<String, String>> queryFieldList = new ArrayList<Map<String, String>>();
        // Each select field is resolved against the entity's properties. Fields with no matching
        // property are left out of the list. Those that resolve become a map of field type,
        // display name, alias (as "Key") and id.
        for (QuerySelectField querySelectField : querySelectFieldList) {
            IDataEntityProperty selectFieldProp = QueryEntityParseHelper.getFieldProperty(querySelectField, properties, queryEntity);
            if (null != selectFieldProp) {
                Map<String, String> fieldInfoMap = new HashMap<String, String>();
                fieldInfoMap.put(TYPE, this.getMappingFieldName(selectFieldProp.getClass().getName()));
                fieldInfoMap.put("Name", querySelectField.getDisplayName());
                fieldInfoMap.put("Key", querySelectField.getAlias());
                fieldInfoMap.put("Id", querySelectField.getId());
                queryFieldList.add(fieldInfoMap);
            }
        }
        pageCache.put(PERMISSION_FIELD_VAL, SerializationUtils.toJsonString(queryFieldList));
    }

    /**
     * 获取字段属性类型对应的字段类别
     *
     * @param propClassName
     * @return
     */
    private String getMappingFieldName(String propClassName) {
        // Builds a field type name from a property class name by cutting the package and the first
        // "Prop" and appending "Field". For example, "a.b.DecimalProp" becomes "DecimalProp", then
        // "Decimal", then "DecimalField". Class names that do not end in "Prop" give an empty
        // string.
        String fieldTypeName = "";
        if (propClassName.endsWith("Prop")) {
            String propName = propClassName.substring(propClassName.lastIndexOf(".") + 1);
            fieldTypeName = propName.substring(0, propName.indexOf("Prop")) + "Field";
        }
        return fieldTypeName;
    }

    /**
     * 设置权限控制项
     *
     * @param queryEntity
     */
    private void setPermissionItems(QueryEntity queryEntity) {
        IPageCache pageCache = getPageCache();
        List<Map<String, String>> permItemList = new ArrayList<Map<String, String>>();
        List<PermissionItem> permissionItems = queryEntity.getPermissionItems();
        // A null item list still stores an empty JSON list, so the cache key is always written.
        if (permissionItems != null) {
            for (PermissionItem permItem : permissionItems) {
                Map<String, String> permItemMap = new HashMap<String, String>();
                permItemMap.put("Id", permItem.getId());
                permItemMap.put("ItemId", permItem.getItemId());
                permItemMap.put("Index", permItem.getIndex());
                permItemList.add(permItemMap);
            }
        }
        pageCache.put(PERMISSION_CONTROL_VAL, SerializationUtils.toJsonString(permItemList));
    }

    /**
     * 设置权限维度
     *
     * @param queryEntity
     */
    private void setPermissionDimension(QueryEntity queryEntity) {
        IPageCache pageCache = getPageCache();
        PermissionDimension permissionDimension = queryEntity.getPermissionDimension();
        // Nothing is cached when the query entity has no dimension. Otherwise the dimension
        // settings are wrapped as {"value": {...}} and stored under the key "PermissionDimension".
        if (permissionDimension != null) {
            Map<String, String> permDimensionMap = new HashMap<String, String>();
            permDimensionMap.put(TYPE, "PermissionDimension");
            permDimensionMap.put("Key", "PermissionDimension");
            permDimensionMap.put("DimensionControl", permissionDimension.getDimension());
            permDimensionMap.put("DataDimensionField", permissionDimension.getDataDimensionField());
            permDimensionMap.put("DataDimension", permissionDimension.getDataDimension());
            permDimensionMap.put("DataAssistDimensionField", permissionDimension.getDataAssistDimensionField());
            permDimensionMap.put("DataAssistDimension", permissionDimension.getDataAssistDimension());
            permDimensionMap.put("PublishApps", permissionDimension.getPublishApps());
            Map<String, Object> permDimensionValMap = new HashMap<String, Object>();
            permDimensionValMap.put(VALUE, permDimensionMap);
            pageCache.put("PermissionDimension", SerializationUtils.toJsonString(permDimensionValMap));
        }
    }

    /**
     * 设置权限控制
     *
     * @param queryEntity
     */
    private void setPermissionControl(QueryEntity queryEntity) {
        IPageCache pageCache = getPageCache();
        PermissionControl permissionControl = queryEntity.getPermissionControl();
        // Same wrapping as the dimension. The three boolean flags are stored as the strings "true"
        // or "false", and nothing is written when there is no control.
        if (permissionControl != null) {
            Map<String, String> permControlMap = new HashMap<String, String>();
            permControlMap.put(TYPE, "PermissionControl");
            permControlMap.put("Key", "PermissionControl");
            permControlMap.put("ControlFunction", String.valueOf(permissionControl.isControlFunction()));
            permControlMap.put("ForbidDataPerm", String.valueOf(permissionControl.isForbidDataPerm()));
            permControlMap.put("AnonymousUserControl", String.valueOf(permissionControl.isAnonymousUserControl()));
            Map<String, Object> permControlValMap = new HashMap<String, Object>();
            permControlValMap.put(VALUE, permControlMap);
            pageCache.put("PermissionControl", SerializationUtils.toJsonString(permControlValMap));
        }
    }

    /**
     * 设置查询的插件
     *
     * @param queryEntity
     */
    private void setQueryPlugInFields(QueryEntity queryEntity) {
        List<QueryPlugInField> queryPlugInFields = queryEntity.getQueryPlugInFields();
        // An empty plug-in list adds no rows. Otherwise one entry row per plug-in is created in a
        // single batch, in list order, with name and status.
        if (queryPlugInFields.size() > 0) {
            TableValueSetter vs = new TableValueSetter();
            vs.addField("pluginname");
            vs.addField("pluginstatus");
            int size = queryPlugInFields.size();
            for (int i = 0; i < size; i++) {
                QueryPlugInField queryPlugInField = queryPlugInFields.get(i);
                vs.addRow(new Object[]{queryPlugInField.getPluginName(),
                        queryPlugInField.getPluginStatus()
                });
            }
            AbstractFormDataModel model = (AbstractFormDataModel) getModel();
            model.batchCreateNewEntryRow(QUERY_QUERYPLUGIN_ENTRY, vs);
        }
    }

    /**
     * 设置排序字段
     *
     * @param queryEntity
     */
    private void setQuerySortFields(QueryEntity queryEntity) {
        List<QuerySortField> selectFields = queryEntity.getQuerySortFields();
        // One sort entry row per sort field in list order, with alias, display name and sort type;
        // an empty list adds no rows.
        if (selectFields.size() > 0) {
            TableValueSetter vs = new TableValueSetter();
            vs.addField("sortfieldalias");
            vs.addField("sortfieldname");
            vs.addField("sorttype");
            int size = selectFields.size();
            for (int i = 0; i < size; i++) {
                QuerySortField sortField = selectFields.get(i);
                vs.addRow(new Object[]{
                        sortField.getAlias(),
                        sortField.getDisplayName(),
                        sortField.getSortType()
                });
            }
            AbstractFormDataModel model = (AbstractFormDataModel) getModel();
            model.batchCreateNewEntryRow(QUERY_SORT_FIELDS_ENTRY, vs);
        }
    }

    /**
     * 获得实体的名称
     *
     * @param entityAlias
     * @return
     */
    private String getEntityNameByAlias(String entityAlias) {
        // Looks first in the entity entry rows for a row whose alias matches exactly, returning
        // its entity name. Failing that, it uses the "name" of the main entity object if the alias
        // equals the model's main-entity alias. It returns null when neither matches.
        String entityName = null;
        if (!StringUtils.isEmpty(entityAlias)) {
            // 从表单当前值中获取数据
            DynamicObjectCollection dynColl = (DynamicObjectCollection) getModel().getEntryEntity(QUERY_ENTITY_ENTRY);
            for (Iterator iterator = dynColl.iterator(); iterator.hasNext(); ) {
                DynamicObject dynObj = (DynamicObject) iterator.next();
                String curEntityAlias = dynObj.getString(COLUMN_ENTITY_ALIAS);
                if (entityAlias.equals(curEntityAlias)) {
                    entityName = dynObj.getString(ENTITY_NAME);
                    break;
                }
            }
        }
        if (entityName == null) {
            String mainEntityAlias = (String) getModel().getValue(MAIN_ENTITY_ALIAS);
            if (entityAlias.equals(mainEntityAlias)) {
                DynamicObject mainEntity = (DynamicObject) getModel().getValue(MAIN_ENTITY_NAME);
                if (mainEntity != null) {
                    entityName = mainEntity.getString("name");
                }
            }
        }
        return entityName;
    }

    /**
     * 根据 entityalias.field的字段名称获得实体别名
     *
     * @param fieldName
     * @return
     */
    private String getEntityAliasByFieldName(String fieldName) {
        // Takes the entity alias from the part before the first dot of a field path, so "t1.name"
        // gives "t1", and "a.b.c" gives "a". A path with no dot falls back to the main entity's
        // number. That value is used whenever the derived alias cannot be resolved to an entity
        // name.
        String[] fieldNames = fieldName.split("\\.");
        String entityAlias = null;
        // 主实体编码
        DynamicObject dynObj = (DynamicObject) getModel().getValue(MAIN_ENTITY_NAME);
        // A main entity that has not been set yields an empty string as the fallback.
        String mainEntityAlias = (dynObj == null) ? "" : dynObj.getString(NUMBER);
        //获取主实体的别名
        if (fieldNames.length > 1) {
            entityAlias = fieldNames[0];
        } else {
            // 使用主实体的别名
            entityAlias = mainEntityAlias;
        }
        //如果别名有误，判断下别名是否存在合法的表，存在合法的表继续，不存在合法的表，直接采用主表的别名
        if (this.getEntityNameByAlias(entityAlias) == null) {
            entityAlias = mainEntityAlias;
        }
        return entityAlias;
    }

    /**
     * 查询字段集合
     *
     * @param queryEntity
     */
    private void setQuerySelectFields(QueryEntity queryEntity) {
        List<QuerySelectField> selectFields = queryEntity.getSelectFields();
        // Each select field becomes one entry row. Its owning entity alias and name are derived
        // from the field alias through the lookups above, so the entity entry rows and the main
        // entity must already be in the model.
        if (selectFields.size() > 0) {
            TableValueSetter vs = new TableValueSetter();
            vs.addField(SELECT_FIELD_ENTITY_NAME);
            vs.addField(SELECTFIELDENTITYNUMBER);
            vs.addField(QUERY_SELECT_FIELDS_ENTRY_ID);
            vs.addField(SELECT_FIELD_ALIAS);
            vs.addField(SELECT_FIELD_DISPLAY_NAME);
            int size = selectFields.size();
            for (int i = 0; i < size; i++) {
                QuerySelectField selectField = selectFields.get(i);
                String entityAlias = this.getEntityAliasByFieldName(selectField.getAlias());
                vs.addRow(new Object[]{
                        this.getEntityNameByAlias(entityAlias),
                        entityAlias,
                        selectField.getId(),
                        selectField.getAlias(),
                        selectField.getLocaleDisplayName()
                });
            }
            AbstractFormDataModel model = (AbstractFormDataModel) getModel();
            model.batchCreateNewEntryRow(QUERY_SELECT_FIELDS_ENTRY, vs);
        }
    }

    /**
     * 设置主实体
     *
     * @param queryEntity
     */
    private void setMainEntity(QueryEntity queryEntity) {
        // Writes the query's name, key, main entity, main alias and edit-alias name into header
        // fields that the alias lookups read back later.
        LocaleString queryEntityName = queryEntity.getName();
        String entityName = queryEntity.getEntityName();
        String entityAlias = queryEntity.getEntityAlias();
        getModel().setValue("name", queryEntityName);
        getModel().setValue(NUMBER, queryEntity.getKey());
        getModel().setValue(MAIN_ENTITY_NAME, entityName);
        getModel().setValue(MAIN_ENTITY_ALIAS, entityAlias);
        getModel().setValue(EDIT_ENTITY_ALIAS_NAME, queryEntity.getEditEntityAliasName());
    }

    /**
     * 查询实体
     *
     * @param queryEntity
     */
    private void setJoinEntity(QueryEntity queryEntity) {
        // Fills two entries in one pass: one entity row per join entity (display name, entity
        // name, alias), and one relation-entry row per join relation. Relation rows hold the id,
        // then the relation's entity number in the parent-alias column, then its related entity
        // number in the child-alias column, then the join type.
        List<JoinEntity> joinEntities = queryEntity.getJoinEntitys();
        TableValueSetter vs = new TableValueSetter();
        vs.addField(ENTITY_NAME);
        vs.addField(COLUMN_ENTITY_NUMBER);
        vs.addField(COLUMN_ENTITY_ALIAS);
        //新的关联关系表
        TableValueSetter vsRel = new TableValueSetter();
        vsRel.addField(QUERYSOURCE_JOIN_RELATION_ID);
        vsRel.addField(PARENT_ENTITY_ALIAS);
        vsRel.addField(CHILD_ENTITY_ALIAS);
        vsRel.addField(COMBINATION_TYPE);
        for (JoinEntity joinEntity : joinEntities) {
            String joinAlias = joinEntity.getAlias();
            String joinEntityName = joinEntity.getEntityName();
            String joinName = joinEntity.getDisplayName();
            vs.addRow(new Object[]{
                    joinName,
                    joinEntityName,
                    joinAlias
            });
        }
        //获取查询源的关系
        List<QuerySourceJoinRelation> querySourceJoinRelaList = queryEntity.getJoinRelations();
        for (QuerySourceJoinRelation querySourceJoinRela : querySourceJoinRelaList) {
            vsRel.addRow(new Object[]{querySourceJoinRela.getId(),
                    querySourceJoinRela.getEntityNumber(),
                    querySourceJoinRela.getRelEntityNumber(),
                    querySourceJoinRela.getJoinType()
            });
        }
        AbstractFormDataModel model = (AbstractFormDataModel) getModel();
        model.batchCreateNewEntryRow(QUERY_ENTITY_ENTRY, vs);
        model.batchCreateNewEntryRow(QUERY_RELATION_ENTRY, vsRel);
    }

    /**
     * 表关系
     *
     * @param queryEntity
     */
    private void setJoinRelation(QueryEntity queryEntity) {
        // Turns each join relation's condition rows into QueryCondition objects and caches them
        // per entity pair. Relations with no condition rows are skipped entirely.
        List<QuerySourceJoinRelation> querySourceJoinRelations = queryEntity.getJoinRelations();
        for (QuerySourceJoinRelation rel : querySourceJoinRelations) {
            String entityNumber = rel.getEntityNumber();
            String relEntityNumber = rel.getRelEntityNumber();
            List<QSConditionRow> qsConditionRows = rel.getCondition();
            List<QueryCondition> conditionList = new ArrayList<QueryCondition>(10);
            for (QSConditionRow row : qsConditionRows) {
                String leftItem = "";
                // A left item that is not a QSPropExpr is cast to QSIdentifierExpr, and the right
                // item is always cast to QSIdentifierExpr. Any other expression type throws
                // ClassCastException here.
                if (row.getLeftItem() instanceof QSPropExpr) {
                    QSPropExpr qsl = (QSPropExpr) row.getLeftItem();
                    leftItem = qsl.getPropName();
                } else {
                    QSIdentifierExpr qsl = (QSIdentifierExpr) row.getLeftItem();
                    leftItem = qsl.getExpr();
                }
                QSIdentifierExpr qsr = (QSIdentifierExpr) row.getRightItem();
                String rightItem = qsr.getExpr();
                String compareOp = row.getCompareOp();
                // The left side becomes parentField, the operator becomes conditionField and the
                // right side becomes childField.
                QueryCondition condition = new QueryCondition(row.getId(), leftItem, compareOp, rightItem);
                conditionList.add(condition);
            }
            if (conditionList.size() != 0) {
                this.putRelInCacheData(entityNumber, relEntityNumber, conditionList);
            }
        }
    }

    /**
     * 实体之间的对应关系放入缓存
     *
     * @param entityNumber
     * @param relEntityNumber
     * @param conditionList
     */
    private void putRelInCacheData(String entityNumber, String relEntityNumber, List<QueryCondition> conditionList) {
        // The cache key is "entityNumber:relEntityNumber", for example "mainent:t1". When the
        // cache entry already exists, it is parsed back into a map, new conditions are appended to
        // any list under that key, and the whole map is rewritten. Otherwise the instance map is
        // seeded and written out.
        String pageCacheData = this.getPageCache().get(QUERY_DYN_SOURCE_PLUG_IN_CACHE);
        if (pageCacheData != null) {
            LinkedHashMap<String, List> queryDataMap = (LinkedHashMap) SerializationUtils.fromJsonString(pageCacheData, Map.class);
            List<QueryCondition> oldConditionList = queryDataMap.get(entityNumber + SPLIT_STRING_FLAG + relEntityNumber);
            //关系中的数据
            if (oldConditionList != null) {
                oldConditionList.addAll(conditionList);
                queryDataMap.put(entityNumber + SPLIT_STRING_FLAG + relEntityNumber, oldConditionList);
            } else {
                queryDataMap.put(entityNumber + SPLIT_STRING_FLAG + relEntityNumber, conditionList);
            }
            // 放入 QueryDynSourcePlugInCache 的缓存中
            this.getPageCache().put(QUERY_DYN_SOURCE_PLUG_IN_CACHE, SerializationUtils.toJsonString(queryDataMap));
        } else {
            this.queryDataMap.put(entityNumber + SPLIT_STRING_FLAG + relEntityNumber, conditionList);
            this.getPageCache().put(QUERY_DYN_SOURCE_PLUG_IN_CACHE, SerializationUtils.toJsonString(this.queryDataMap));
        }
    }

    /**
     * 获得实体的编码
     *
     * @param entityAlias
     * @return
     */
    private String getEntityNumberByAlias(String entityAlias) {
        // Same lookup as getEntityNameByAlias but returns the entity number column. It also
        // tolerates a null alias or a null main-entity alias, returning null in those cases.
        String entityNumber = null;
        if (!StringUtils.isEmpty(entityAlias)) {
            // 从表单当前值中获取数据
            DynamicObjectCollection dynColl = (DynamicObjectCollection) getModel().getEntryEntity(QUERY_ENTITY_ENTRY);
            for (Iterator iterator = dynColl.iterator(); iterator.hasNext(); ) {
                DynamicObject dynObj = (DynamicObject) iterator.next();
                String curEntityAlias = dynObj.getString(COLUMN_ENTITY_ALIAS);
                if (entityAlias.equals(curEntityAlias)) {
                    entityNumber = dynObj.getString(COLUMN_ENTITY_NUMBER);
                    break;
                }
            }
        }
        if (entityNumber == null && entityAlias != null) {
            String mainEntityAlias = (String) getModel().getValue(MAIN_ENTITY_ALIAS);
            if (mainEntityAlias != null && entityAlias.equals(mainEntityAlias)) {
                DynamicObject mainEntity = (DynamicObject) getModel().getValue(MAIN_ENTITY_NAME);
                if (mainEntity != null) {
                    entityNumber = mainEntity.getString(NUMBER);
                }
            }
        }
        return entityNumber;
    }

    /**
     * 将设置了关联关系的子表添加的父表节点的子节点存放
     *
     * @param dynObj
     * @param parentNode
     */
    private void addChildQueryEntityToParentQuery(DynamicObject dynObj, QueryEntityTreeNode parentNode) {
        // The child node's number is found through the child alias in the entity rows. The
        // parent's child list is created the first time a child is added.
        QueryEntityTreeNode childNode = new QueryEntityTreeNode();
        childNode.setEntityAlias(dynObj.getString(CHILD_ENTITY_ALIAS));
        childNode.setEntityNumber(getEntityNumberByAlias(dynObj.getString(CHILD_ENTITY_ALIAS)));
        childNode.setParent(parentNode);
        if (parentNode.getChildList() == null) {
            List<QueryEntityTreeNode> childList = new ArrayList<QueryEntityTreeNode>();
            parentNode.setChildList(childList);
        }
        parentNode.getChildList().add(childNode);
    }

    /**
     * 转换查询源连接实体到新的表关联关系上
     *
     * @param queryEntity
     */
    private void convertQuerySourceJoinEntity(QueryEntity queryEntity) {
        // Runs only when the query has no join relations at all. Each join entity then gets a
        // LeftJoin relation from the main entity to the join alias with one condition: main FK
        // property = alias.property. Example: alias "t1", FK "org", property "id" gives left prop
        // "org" on the main entity and right "t1.id". The relations are added to queryEntity
        // itself, so the later steps read them.
        if (queryEntity.getJoinRelations().isEmpty()) {
            List<JoinEntity> joinEntityList = queryEntity.getJoinEntitys();
            //不存在查询源的关系，则根据基础查询的主表与关联表的字段进行拼接
            for (JoinEntity joinEntity : joinEntityList) {
                QuerySourceJoinRelation rel = new QuerySourceJoinRelation();
                rel.setRelEntityNumber(joinEntity.getAlias());
                rel.setEntityNumber(queryEntity.getEntityName());
                rel.setJoinType("LeftJoin");
                QSConditionRow row = new QSConditionRow();
                row.setLeftItem(new QSPropExpr(queryEntity.getEntityName(), joinEntity.getFKProperty()));
                row.setCompareOp("=");
                row.setRightItem(new QSIdentifierExpr(joinEntity.getAlias() + "." + joinEntity.getProperty()));
                rel.addCondition(row);
                queryEntity.addQuerySourceJoinRelation(rel);
            }
        }
    }

    /**
     * 设置查询条件
     *
     * @param queryEntity
     */
    private void setWhereConditions(QueryEntity queryEntity) {
        List<QSConditionRow> whereConditions = queryEntity.getWhereConditions();
        // One condition entry row per where condition, in order. The four columns receive the left
        // item, the compare operator, the right item and the right-parenthesis value; an empty
        // list adds no rows.
        if (whereConditions.size() > 0) {
            TableValueSetter vs = new TableValueSetter();
            vs.addField(CONDITION_FIELD);
            vs.addField("conditiontype");
            vs.addField(CONDITION_VALUE);
            vs.addField("conditionlogiccondition");
            int size = whereConditions.size();
            for (int i = 0; i < size; i++) {
                QSConditionRow conditionRow = whereConditions.get(i);
                vs.addRow(new Object[]{
                        conditionRow.getLeftItem(),
                        conditionRow.getCompareOp(),
                        conditionRow.getRightItem(),
                        conditionRow.getRightParenthesis()
                });
            }
            AbstractFormDataModel model = (AbstractFormDataModel) getModel();
            model.batchCreateNewEntryRow(QUERY_CONDITION_ENTRY, vs);
        }
    }

    /**
     * Serializable holder for one join condition: row id, left side, operator (kept in
     * conditionField) and right side. It is an inner class, so every instance is tied to a
     * QueryConfigHelper.
     */
    class QueryCondition implements Serializable {

        /**
         * Fixed serialization id for this holder.
         */
        private static final long serialVersionUID = -4598536842661975247L;
        private String id = null;
        private String parentField = null;
        private String conditionField = null;
        private String childField = null;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        /**
         * @return the parentField
         */
        public String getParentField() {
            return parentField;
        }

        /**
         * @param parentField the parentField to set
         */
        public void setParentField(String parentField) {
            this.parentField = parentField;
        }

        /**
         * @return the conditionField
         */
        public String getConditionField() {
            return conditionField;
        }

        /**
         * @param conditionField the conditionField to set
         */
        public void setConditionField(String conditionField) {
            this.conditionField = conditionField;
        }

        /**
         * @return the childField
         */
        public String getChildField() {
            return childField;
        }

        /**
         * @param childField the childField to set
         */
        public void setChildField(String childField) {
            this.childField = childField;
        }

        /**
         * Argument order is id, left side, operator, right side, matching the call in
         * setJoinRelation.
         */
        public QueryCondition(String id, String parentField, String conditionField, String childField) {
            this.id = id;
            this.parentField = parentField;
            this.conditionField = conditionField;
            this.childField = childField;
        }
    }

    /**
     * Model taken from the view at construction.
     */
    public IDataModel getModel() {
        return dataModel;
    }

    /**
     * View passed to the constructor.
     */
    public IFormView getView() {
        return formView;
    }

    /**
     * Page cache shared by the load steps.
     */
    public IPageCache getPageCache() {
        return pageCache;
    }
}
