/*
 * Metadata helpers for form and entity design metadata. They either delegate to the shared
 * designer-data object or, when there is no current ISV id, build and save form and entity
 * metadata directly through the metadata DAO. They also read rows from the form-design table
 * through parameterised SQL whose IN lists hold one placeholder per key, and wrap those rows into
 * MetadataBo objects. From these rows they derive extension numbers and inherit paths, list the
 * queryable field names of an entity, and find extension app ids. The only shared state is the
 * static DesignerData instance; every other method works only on its arguments and the current
 * request context.
 */
package kd.hdtc.hrdbs.business.domain.metadata.impl.util;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.db.SqlBuilder;
import kd.bos.designer.dao.DesignerData;
import kd.bos.designer.dao.FormTemplateFactory;
import kd.bos.entity.AppInfo;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.SubEntryProp;
import kd.bos.isv.ISVService;
import kd.bos.metadata.AbstractElement;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.dao.MetadataReader;
import kd.bos.metadata.dao.MetadataWriter;
import kd.bos.metadata.dao.converter.FormMetadataConverter;
import kd.bos.metadata.entity.BillEntity;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.form.DesignFormMeta;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.DBServiceHelper;
import kd.hdtc.hrdbs.business.domain.metadata.impl.bo.MetadataBo;
import kd.hdtc.hrdbs.common.exception.HRDBSBizException;
import kd.hr.hbp.common.util.HRDBUtil;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * @class: MetadataUtils
 * @desc: 元数据工具类
 */
public abstract class MetadataUtils {

    /**
     * Single shared designer-data instance used by the number check and by the designer branch of
     * blank-model creation and saving.
     */
    public static final DesignerData DESIGNER_DATA = new DesignerData();

    /**
     * 参数说明：
     * 1、查询字段名
     * 2、参数占位符
     */
    private static final String QUERY_METADATA_SQL = "SELECT FID id, FMasterId masterId, FParentId parentId, FVERSION version, FNumber number, finheritpath inheritPath, fmodifydate modifyDate from  T_META_FORMDESIGN WHERE  %s in (%s);";

    /**
     * 参数说明：
     * 1、元数据主键id
     */
    private static final String METADATA_EXT_SQL = "SELECT FId id, FMasterId masterId, FNumber number, finheritpath inheritPath, fmodifydate modifyDate from  T_META_FORMDESIGN WHERE fmasterid in (%s) and ftype = '2' order by fmasterid, FInheritPath desc;";

    /**
     * 参数说明：
     * 1、元数据主键id
     * 2、isv标志（isvSign）
     */
    private static final String METADATA_EXT_ISV_SQL = "SELECT FId id, FMasterId masterId, FNumber number, finheritpath inheritPath, fmodifydate modifyDate from  T_META_FORMDESIGN WHERE fmasterid in (%s) and ftype = '2'  and fisv = ? order by fmasterid, FInheritPath desc;";

    /**
     * Property name that is left out of the query field list wherever it appears: at top level,
     * inside an entry, or inside a sub-entry.
     */
    private static final String MULTI_LANGUAGE_TEXT = "multilanguagetext";

    /**
     * 校验编码
     * @param number
     * @return
     */
    public static boolean checkNumber(String number) {
        // Delegates entirely to the designer-data object, with no local rules added.
        return DESIGNER_DATA.checkNumber(number);
    }

    /**
     * Picks the designer path or the local template path through useBosDesigner, so the same input
     * map must suit both implementations.
     */
    public static Map<String, Object> createBlankModel(Map<String, Object> parameters) {
        if (useBosDesigner()) {
            return DESIGNER_DATA.createBlankModel(parameters);
        } else {
            return createBlankModelSimple(parameters);
        }
    }

    private static boolean useBosDesigner() {
        // True only when the current ISV info has a non-empty id; an empty or null id sends
        // callers to the local "Simple" implementations.
        return HRStringUtils.isNotEmpty(ISVService.getISVInfo().getId());
    }

    /**
     * Uses the same switch as createBlankModel, so a model created on one path is saved on the
     * same path while the ISV id is unchanged.
     */
    public static Map<String, Object> save(Map<String, Object> content) {
        if (useBosDesigner()) {
            return DESIGNER_DATA.save(content, true);
        } else {
            return saveSimple(content);
        }
    }

    public static Map<String, Object> getDesignerMetadata(String number) {
        // Resolves the form id from its number, then loads the designer metadata in the language
        // of the current request.
        String id = MetadataDao.getIdByNumber(number, MetaCategory.Form);
        Map<String, Object> designerMetadata = MetadataDao.loadDesignerMetadata(id, RequestContext.get().getLang().toString());
        // The loader may return null; only a loaded map gets the fixed subSystem value 1 and the
        // fixed isv value.
        if (designerMetadata != null) {
            designerMetadata.put("subSystem", 1);
            designerMetadata.put("isv", "kingdee");
        }
        return designerMetadata;
    }

    /**
     * For a query entity type the list holds the main entity type first, then all joined entity
     * types; any other type gives a one-element list.
     */
    public static List<MainEntityType> getEntityTypeList(String number) {
        List<MainEntityType> entityTypeList = new ArrayList<>();
        final MainEntityType mainType = EntityMetadataCache.getDataEntityType(number);
        if (mainType instanceof QueryEntityType) {
            QueryEntityType queryType = (QueryEntityType) mainType;
            entityTypeList.add(queryType.getMainEntityType());
            entityTypeList.addAll(queryType.getAllJoinEntityType());
        } else {
            entityTypeList.add(mainType);
        }
        return entityTypeList;
    }

    /**
     * Unwraps a query entity type to its main entity type, so callers always work with the entity
     * that owns the properties.
     */
    public static MainEntityType getMainEntityType(String number) {
        final MainEntityType mainType = EntityMetadataCache.getDataEntityType(number);
        if (mainType instanceof QueryEntityType) {
            QueryEntityType queryType = (QueryEntityType) mainType;
            return queryType.getMainEntityType();
        } else {
            return mainType;
        }
    }

    /**
     * 获取查询字段编码列表
     * @param number
     * @return
     */
    public static List<String> getQueryFieldNumberList(String number) {
        // Walks the main entity's properties up to two collection levels deep. Top-level names are
        // used as they are, entry fields become "entry.field", and sub-entry fields become
        // "subentry.field" with no outer entry prefix.
        MainEntityType mainEntityType = getMainEntityType(number);
        List<String> queryFieldNameList = Lists.newArrayListWithExpectedSize(mainEntityType.getProperties().size());
        // trick: 基础资料属性生成的字段编码都要去掉_id
        List<String> needDeleteFieldNumberList = Lists.newArrayListWithExpectedSize(10);
        // Each base-data property also queues its name plus "_id" for removal. For example, base
        // data "org" queues "org_id", so an "org_id" entry already in the list is dropped later
        // and only "org" stays.
        mainEntityType.getProperties().forEach(property -> {
            if (property instanceof EntryProp) {
                String entityName = property.getName();
                ((EntryProp) property).getDynamicCollectionItemPropertyType().getProperties().forEach(pro -> {
                    if (pro instanceof SubEntryProp) {
                        ((EntryProp) pro).getDynamicCollectionItemPropertyType().getProperties().forEach(subPro -> {
                            String queryField = pro.getName() + "." + subPro.getName();
                            if (!MULTI_LANGUAGE_TEXT.equals(subPro.getName())) {
                                queryFieldNameList.add(queryField);
                            }
                            if (subPro instanceof BasedataProp) {
                                needDeleteFieldNumberList.add(queryField + "_id");
                            }
                        });
                    } else {
                        String queryField = entityName + "." + pro.getName();
                        if (!MULTI_LANGUAGE_TEXT.equals(pro.getName())) {
                            queryFieldNameList.add(queryField);
                        }
                        if (pro instanceof BasedataProp) {
                            needDeleteFieldNumberList.add(queryField + "_id");
                        }
                    }
                });
            } else {
                if (!MULTI_LANGUAGE_TEXT.equals(property.getName())) {
                    queryFieldNameList.add(property.getName());
                }
                if (property instanceof BasedataProp) {
                    needDeleteFieldNumberList.add(property.getName() + "_id");
                }
            }
        });
        // Runs after the whole walk, so a "_id" name is removed even when it was added before the
        // base-data property that queues it.
        queryFieldNameList.removeAll(needDeleteFieldNumberList);
        return queryFieldNameList;
    }

    /**
     * 获取扩展元数据编码
     * @param number 编码
     * @return java.lang.String
     */
    public static String getExtMetaNumber(String number) {
        // Loads the form's design metadata by number, only to get the id that extension rows point
        // to through FMasterId.
        MetadataReader reader = new MetadataReader(false, RequestContext.get().getLang().toString());
        AbstractMetadata metadata = reader.readMetaForMetadataDao(MetadataDao.getIdByNumber(number, MetaCategory.Form),
                OrmUtils.getDataEntityType(DesignFormMeta.class), true, false);
        List<String> nodeList = new ArrayList<>();
        nodeList.add(metadata.getId());
        IDataEntityType designerMetaType = OrmUtils.getDataEntityType(DesignFormMeta.class);
        String tableName = designerMetaType.getAlias();
        SqlBuilder sqlBuilder = new SqlBuilder();
        // Selects extension rows (FType '2') of this form in ascending inherit-path order, so the
        // first row is the extension with the smallest inherit path.
        sqlBuilder.append("SELECT FID, FMasterId, FParentId, FENABLED, FVERSION, FNumber from ").append(tableName)
                .append(" WHERE ").appendIn("FMasterId", nodeList.toArray())
                .append(" and FType = '2' order by FInheritPath");
        final ResultSetHandler<List<String>> action = rs -> {
            List<String> numbers = new ArrayList<>();
            while (rs.next()){
                numbers.add(rs.getString("FNumber"));
            }
            return numbers;
        };
        // The route comes from the design-form entity type's route key, or falls back to the meta
        // route when that key is blank.
        final List<String> list = DB.query(getDbRoute(designerMetaType), sqlBuilder, action);
        // With no extension rows, the input number itself is returned, so callers always get a
        // usable number.
        return CollectionUtils.isEmpty(list) ? number : list.get(0);
    }

    /**
     * 获取扩展元数据编码
     * @param number 编码
     * @param isv isv
     * @return java.lang.String
     */
    public static String getExtMetaNumber(String number, boolean isv) {
        // Same lookup as the one-argument overload: the first extension by ascending inherit path,
        // or else the given number. With isv set, only the current ISV's extensions count.
        MetadataReader reader = new MetadataReader(false, RequestContext.get().getLang().toString());
        AbstractMetadata metadata = reader.readMetaForMetadataDao(MetadataDao.getIdByNumber(number, MetaCategory.Form),
                OrmUtils.getDataEntityType(DesignFormMeta.class), true, false);
        List<String> nodeList = new ArrayList<>();
        nodeList.add(metadata.getId());
        IDataEntityType designerMetaType = OrmUtils.getDataEntityType(DesignFormMeta.class);
        String tableName = designerMetaType.getAlias();
        SqlBuilder sqlBuilder = new SqlBuilder();
        sqlBuilder.append("SELECT FID, FMasterId, FParentId, FENABLED, FVERSION, FNumber from ").append(tableName)
                .append(" WHERE ").appendIn("FMasterId", nodeList.toArray())
                .append(" and FType = '2'");
        if (isv) {
            // The ISV id is bound as a parameter and the ORDER BY is added only after this
            // optional filter, because the clause must come last in the SQL.
            sqlBuilder.append(" and FISV = ?", ISVService.getISVInfo().getId());
        }
        sqlBuilder.append(" order by FInheritPath");
        final ResultSetHandler<List<String>> action = rs -> {
            List<String> numbers = new ArrayList<>();
            while (rs.next()){
                numbers.add(rs.getString("FNumber"));
            }
            return numbers;
        };
        final List<String> list = DB.query(getDbRoute(designerMetaType), sqlBuilder, action);
        return CollectionUtils.isEmpty(list) ? number : list.get(0);
    }

    /**
     * 获取编码和bo的映射
     * @param numberSet 编码集合
     * @return java.util.Map<java.lang.String,kd.hdtc.hrdbs.business.domain.metadata.impl.bo.MetadataBo>
     */
    public static Map<String, MetadataBo> getMetadataBoByNumberMap(Set<String> numberSet) {
        // The returned map is keyed by id, not by number, because getStringMetadataBoMap keys
        // every row by its id.
        return getStringMetadataBoMap("fnumber", numberSet);
    }

    /**
     * 获取id和bo的映射
     * @param idSet id集合
     * @return java.util.Map<java.lang.String,kd.hdtc.hrdbs.business.domain.metadata.impl.bo.MetadataBo>
     */
    public static Map<String, MetadataBo> getMetadataBoByIdMap(Set<String> idSet) {
        return getStringMetadataBoMap("fid", idSet);
    }

    private static Map<String, MetadataBo> getStringMetadataBoMap(String key, Set<String> keySet) {
        // The key column name is put straight into the SQL text and the values go in as
        // parameters; three keys, for example, give "fnumber in (?,?,?)".
        String sql = String.format(Locale.ROOT, QUERY_METADATA_SQL, key, getOccupySymbol(keySet));
        // The set is turned into an array once and the placeholders are built from the same set,
        // so the values and the "?" marks match in count.
        return HRDBUtil.query(DBRoute.meta, sql, keySet.toArray(), resultSet -> {
            Map<String, MetadataBo> map = Maps.newHashMapWithExpectedSize(16);
            while (resultSet.next()) {
                MetadataBo metadataBo = packageBo(resultSet);
                // Rows with the same id overwrite each other, so each id maps to exactly one bo.
                map.put(metadataBo.getId(), metadataBo);
            }
            return map;
        });
    }

    /**
     * 将结果集包装到bo中
     * @param resultSet 结果集
     * @return kd.hdtc.hrdbs.business.domain.metadata.impl.bo.MetadataBo
     */
    private static MetadataBo packageBo(ResultSet resultSet) throws SQLException {
        MetadataBo metadataBo = new MetadataBo();
        // The column labels read here are the aliases defined in the SELECT constants, so any
        // query passed to this method must use the same aliases.
        metadataBo.setId(resultSet.getString("id"));
        metadataBo.setMasterId(resultSet.getString("masterId"));
        metadataBo.setModifyDate(resultSet.getTimestamp("modifyDate"));
        metadataBo.setInheritPath(resultSet.getString("inheritPath"));
        metadataBo.setNumber(resultSet.getString("number"));
        return metadataBo;
    }

    private static String getOccupySymbol(Set<String> numberSet) {
        // One "?" per element, joined by commas, for example two elements give "?,?".
        List<String> list = numberSet.stream().map(it -> "?").collect(Collectors.toList());
        return StringUtils.join(list.toArray(), ",");
    }

    /**
     * 获取父类元数据继承路径
     * @param boMap boMap
     * @return java.util.Map<java.lang.String,java.lang.String>
     */
    public static Map<String, String> getMetadataInheritPath(Map<String, MetadataBo> boMap) {
        // Collects the distinct bos and maps id to number, keeping the first number when ids
        // repeat; only the key set of this map is used below.
        Set<MetadataBo> boSet = boMap.entrySet().stream().map(Map.Entry::getValue).collect(Collectors.toSet());
        Map<String, String> map = boSet.stream().collect(Collectors.toMap(MetadataBo::getId, MetadataBo::getNumber, (o1, o2) -> o1));
        String sql = String.format(Locale.ROOT, METADATA_EXT_SQL, getOccupySymbol(map.keySet()));
        // Loads all extension rows of the given ids, ordered by master id and then by inherit path
        // in descending order.
        List<MetadataBo> metadataBoList = HRDBUtil.query(DBRoute.meta, sql, map.keySet().toArray(), resultSet -> {
            List<MetadataBo> boList = Lists.newArrayList();
            while (resultSet.next()) {
                boList.add(packageBo(resultSet));
            }
            return boList;
        });
        // Groups the extensions by the id of the metadata they extend, keeping the descending
        // inherit-path order inside each group.
        Map<String, List<MetadataBo>> mapList = metadataBoList.stream().collect(Collectors.groupingBy(MetadataBo::getMasterId));

        // 若元数据没有被扩展，继承路径则未初始id，此处进行处理
        Map<String, String> resultMap = boMap.entrySet().stream().map(Map.Entry::getValue)
                .collect(Collectors.toMap(MetadataBo::getId, it -> it.getInheritPath() + "," + it.getId()));
        for (Map.Entry<String, List<MetadataBo>> entry : mapList.entrySet()) {
            if (entry.getValue().isEmpty()) {
                continue;
            }
            // The first extension in the group, the one with the largest inherit path, replaces
            // the default. For example, extensions E1 ("P,A") and E2 ("P,A,E1") of A give
            // "P,A,E1,E2".
            MetadataBo bo = entry.getValue().get(0);
            resultMap.put(entry.getKey(), bo.getInheritPath() + "," + bo.getId());
        }
        return resultMap;
    }

    /**
     * 获取isv扩展数据
     * @param masterIdSet 源元数据ID集合
     * @return java.util.List<kd.hdtc.hrdbs.business.domain.metadata.impl.bo.MetadataBo>
     */
    public static List<MetadataBo> getIsvExtMetadata(Set<String> masterIdSet) {
        String sql = String.format(Locale.ROOT, METADATA_EXT_ISV_SQL, getOccupySymbol(masterIdSet));
        // The master ids come first and the ISV id is added last, to match the order of the IN
        // placeholders and the final "fisv = ?" in the SQL.
        List<Object> paramList = Lists.newArrayList(masterIdSet);
        paramList.add(ISVService.getISVInfo().getId());
        return HRDBUtil.query(DBRoute.meta, sql, paramList.toArray(), resultSet -> {
            List<MetadataBo> boList = Lists.newArrayListWithCapacity(10);
            while (resultSet.next()) {
                boList.add(packageBo(resultSet));
            }
            return boList;
        });
    }

    private static DBRoute getDbRoute(IDataEntityType metaType){
        String dbRouteKey = metaType.getDBRouteKey();
        return StringUtils.isBlank(dbRouteKey) ? DBRoute.meta : DBRoute.of(dbRouteKey);
    }

    public static Map<String, Object> createBlankModelSimple(Map<String, Object> parameters) {
        // Reads modelType, id (used as the new key), name, parentId, bizappid and devType from the
        // parameters; devType defaults to "0" when blank.
        String modelType = (String) parameters.get("modelType");
        String entityNumber = (String) parameters.get("id");
        String objName = (String) parameters.get("name");
        LocaleString name = new LocaleString("zh_CN", objName);
        String parentId = (String) parameters.get("parentId");
        String bizAppId = (String) parameters.get("bizappid");
        String devType = (String) parameters.get("devType");
        devType = StringUtils.isBlank(devType) ? "0" : devType;
        FormTemplateFactory.createTemplate(modelType);
        // A template parent is required, because the new form is cloned from the parent's runtime
        // metadata below.
        if (StringUtils.isBlank(parentId)) {
            throw new HRDBSBizException("templdate id should not be empty");
        }
        // The parent's runtime form is reused as the new form. It gets a fresh generated id, and
        // the parent id is appended to the parent's inherit path. For example, path "X" and parent
        // "P" give "X,P"; an empty path gives just "P".
        FormMetadata formMeta = (FormMetadata)MetadataDao.readRuntimeMeta(parentId, MetaCategory.Form);
        formMeta.setId(DBServiceHelper.genStringId());
        String inheritPath = formMeta.getInheritPath();
        formMeta.setModelType(modelType);
        formMeta.setParentId(parentId);
        formMeta.setDevType(devType);
        if (!StringUtils.isEmpty(parentId)) {
            if (StringUtils.isBlank(inheritPath)) {
                inheritPath = parentId;
            } else {
                inheritPath = inheritPath + ',' + parentId;
            }

            formMeta.setInheritPath(inheritPath);
            // Every form element taken over from the parent is flagged as inherited.
            setInheritFlag(formMeta.getItems());
        }

        formMeta.setKey(entityNumber);
        formMeta.setName(name);
        String entityId = (String) parameters.get("entityId");
        // Reads the parent's entity while formMeta still holds the parent's entity id; this must
        // happen before setEntityId further down.
        EntityMetadata entityMeta = (EntityMetadata)MetadataDao.readRuntimeMeta(formMeta.getEntityId(), MetaCategory.Entity);
        entityMeta.setParentId(parentId);
        // The entity takes the new form's id, so the form and its entity share one id.
        entityMeta.setId(formMeta.getId());
        entityMeta.setModelType(modelType);
        entityMeta.getRootEntity().setTemplate(false);
        if (entityMeta.getRootEntity() instanceof BillEntity) {
            ((BillEntity)entityMeta.getRootEntity()).setDefaultPageSetting("{\"mblist\":\"\",\"pclist\":\"\",\"pcbill\":\"\",\"mbbill\":\"\"}");
        }

        setInheritFlag(entityMeta.getItems());
        entityId = formMeta.getId();
        entityMeta.setKey(entityNumber);
        entityMeta.setName(name);
        entityMeta.getRootEntity().setKey(entityNumber);
        // The entity's database route is taken from the business app's info, looked up by the
        // given app id.
        entityMeta.getRootEntity().setdbRoute(getDBRouteNameByAppId(bizAppId));
        formMeta.setBizappId(bizAppId);
        entityMeta.setBizappId(bizAppId);
        // The entity is bound to the form and gets its final key and name before the form is built
        // into its zh_CN design map.
        formMeta.bindEntityMetadata(entityMeta);
        formMeta.setEntityId(entityId);
        formMeta.setIsv("kingdee");
        return formMeta.buildDesignMeta("zh_CN");
    }

    public static String getDBRouteNameByAppId(String appId) {
        // Returns the route configured on the app's cached info.
        AppInfo appInfo = EntityMetadataCache.getAppInfo(appId);
        return appInfo.getDbRoute();
    }

    public static Map<String, Object> saveSimple(Map<String, Object> content) {
        // Expects a "formmeta" map with a "ModelType" entry inside the content; the writer for
        // that model type saves the form and its entity together.
        Map<String, Object> formMeta = (Map<String, Object>) content.get("formmeta");
        String modelType = (String) formMeta.get("ModelType");
        AbstractMetadata metadata = new FormMetadataConverter().convertTo(content);
        EntityMetadata entityMetadata = ((FormMetadata)metadata).getEntityMetadata();
        // The entity takes the form's ISV sign, so both metadata objects are saved under the same
        // sign.
        entityMetadata.setIsvSign(metadata.getIsvSign());
        // Clears the cached sub runtime metadata for this form id before writing.
        clearSubRuntimeMeta((FormMetadata) metadata);
        return new MetadataWriter(modelType).save(Boolean.TRUE, new AbstractMetadata[]{metadata, entityMetadata});
    }

    private static void clearSubRuntimeMeta(AbstractMetadata formMeta) {
        List<String> formIds = new ArrayList<>();
        formIds.add(formMeta.getId());
        // Wraps the single form id in a list because the DAO call takes a list of ids.
        MetadataDao.clearSubRuntimeMeta(formIds);
    }

    private static void setInheritFlag(List<? extends AbstractElement> elementList) {
        elementList.forEach(ele -> ele.setInherit(true));
    }

    /**
     * 获取扩展应用id集合
     * @param appIdSet 应用id集合
     * @return java.util.Set<java.lang.String>
     */
    public static Set<String> getExtAppInfoByAppIds(Set<String> appIdSet) {
        // Empty or null input returns a new empty set without running a query.
        if (CollectionUtils.isEmpty(appIdSet)) {
            return new HashSet<>();
        }
        IDataEntityType designerMetaType = OrmUtils.getDataEntityType(DesignFormMeta.class);
        SqlBuilder sqlBuilder = new SqlBuilder();
        // Returns the ids of the business-app rows whose master id is one of the given app ids.
        sqlBuilder.append("select fid from t_meta_bizapp where ").appendIn("FMasterId", appIdSet.toArray());
        final ResultSetHandler<Set<String>> action = rs -> {
            Set<String> appIds = Sets.newHashSetWithExpectedSize(appIdSet.size());
            while (rs.next()){
                appIds.add(rs.getString("fid"));
            }
            return appIds;
        };
        final Set<String> extAppIdSet = DB.query(getDbRoute(designerMetaType), sqlBuilder, action);
        // An empty or null query result is replaced with a new empty set, so callers never get
        // null.
        return CollectionUtils.isEmpty(extAppIdSet) ? new HashSet<>() : extAppIdSet;
    }
}
