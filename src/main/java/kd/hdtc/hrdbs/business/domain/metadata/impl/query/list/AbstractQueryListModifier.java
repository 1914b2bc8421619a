/*
 * Rewrites the item nodes of a query list form's design metadata. A subclass's doModify removes
 * and appends list-column and filter nodes. modify then sets each column's Visible flag and gives
 * every registered column and filter node an Index. Column nodes come from the entity metadata of
 * the main and sub-query entities, kept only for fields in the context's needed-field map; filter
 * nodes come from each query-list field's filter flags. Four maps keyed by query key let the later
 * passes find the nodes and keep filters from being added twice. All inputs are read from
 * QueryContext at construction, so the context must be set up first.
 */
package kd.hdtc.hrdbs.business.domain.metadata.impl.query.list;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.MulComboProp;
import kd.bos.entity.property.PictureProp;
import kd.bos.entity.property.TimeProp;
import kd.bos.id.ID;
import kd.bos.list.SeqColumnType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hdtc.hrdbs.business.domain.metadata.impl.bo.FieldBo;
import kd.hdtc.hrdbs.business.domain.metadata.impl.query.QueryContext;
import kd.hdtc.hrdbs.common.pojo.query.QueryEntity;
import kd.hdtc.hrdbs.common.pojo.query.QueryField;
import kd.hdtc.hrdbs.common.pojo.query.QueryGenParam;
import kd.hdtc.hrdbs.common.pojo.query.QueryList;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.ConvertUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 处理QueryList
 *
 */
public abstract class AbstractQueryListModifier {

    private static final Log LOG = LogFactory.getLog(AbstractQueryListModifier.class);
    /**
     * nodeMap key
     */

    private static final String NOT_ORDER = "NotOrder";

    /**
     * List field id of the sequence column built by buildSeqNewDataColumnList.
     */
    private static final String FSEQ = "fseq";

    /**
     * 列表字段列类型
     */
    protected static final List<String> LIST_COLUMN_TYPES = ImmutableList.of("AvatarListColumnAp", "DateListColumnAp",
            "DecimalListColumnAp", "PictureListColumnAp", "CheckBoxListColumnAp", "MulComboListColumnAp",
            "ComboListColumnAp", "TimeListColumnAp", "ListColumnAp");

    /**
     * 配置了表单 从 designMetaData 中获取 formMetadata, QueryList 和 fastSearch 都是从这里获取元数据
     */

    protected List<Map<String, Object>> formMetadataList = QueryContext.get().getDesignMetadataParser().getFormMetadata();

    /**
     * 配置参数
     */
    protected QueryGenParam queryGenParam = QueryContext.get().getQueryGenParam();

    /**
     * 过滤类型配置
     */
    protected List<Map<String, Object>> filterNodeList = Lists.newArrayList();

    /**
     * 当前序号 显示出来的字段的序号 1000 起始
     */
    private int index = 1000;


    /**
     * 需要添加到设计器上的节点
     */
    protected List<Map<String, Object>> nodeList = new ArrayList<>(10);

    /**
     * 设计器元数据 需要展示的字段
     */
    private  Map<String, QueryField> queryFieldMap = QueryContext.get().getNeedQueryFieldMap();

    /**
     * queryKey queryField
     */
    private  Map<QueryField, String> queryFieldQueryKeyMap = QueryContext.get().getQueryListFieldMap().entrySet().stream()
            .collect(Collectors.toMap(Map.Entry::getValue, Map.Entry::getKey));

    /**
     * queryKey 列表字段配置
     */
    private Map<String, Map<String, Object>> queryKeyListColumnNodeMap = Maps.newHashMapWithExpectedSize(16);

    /**
     * queryKey 快速过滤
     */
    private Map<String, Map<String, Object>> queryKeyFastFilterNodeMap = Maps.newHashMapWithExpectedSize(16);

    /**
     * 过滤方案
     */
    private Map<String, Map<String, Object>> queryKeySchemaFilterNodeMap = Maps.newHashMapWithExpectedSize(16);

    /**
     * 常用过滤
     */
    private Map<String, Map<String, Object>> queryKeyNormalFilterNodeMap = Maps.newHashMapWithExpectedSize(16);

    /**
     * 执行
     */
    public void modify() {
        LOG.info("modify query list start");
        // doModify must run first, because modifyVisible and modifyOrder only touch nodes
        // registered in the query-key maps, and doModify is what builds or registers them.
        doModify();
        modifyVisible();
        modifyOrder();
        LOG.info("modify query list end");
    }

    /**
     * Walks the query-list fields and maps each one back to its query key. For a registered list
     * column, it removes the Visible entry when the field is visible and sets Visible to an empty
     * string when it is hidden. Fields without a registered column node are left untouched.
     */
    private void modifyVisible() {
        List<QueryField> queryFieldList = QueryContext.get().getQueryListFieldList();
        for (QueryField queryField : queryFieldList) {
            String queryKey = queryFieldQueryKeyMap.get(queryField);
            Optional.ofNullable(queryKeyListColumnNodeMap.get(queryKey)).ifPresent(nodeMap -> {
                if (queryField.isVisible()) {
                    nodeMap.remove("Visible");
                } else {
                    nodeMap.put("Visible", "");
                }
            });
        }
    }

    /**
     * Numbers nodes in the order of the query-list field list. The column and all three filter
     * kinds of one field share the same Index. The counter advances once per field even when no
     * node is found, so with three fields where only the third has a column, that column gets
     * Index 1002. The counter is an instance field that starts at 1000 and is not reset.
     */
    private void modifyOrder() {
        List<QueryField> queryFieldList = QueryContext.get().getQueryListFieldList();
        for (QueryField queryField : queryFieldList) {
            String queryKey = queryFieldQueryKeyMap.get(queryField);
            Optional.ofNullable(queryKeyListColumnNodeMap.get(queryKey)).ifPresent(nodeMap -> {
                nodeMap.put("Index", ConvertUtils.toString(index));
            });
            Optional.ofNullable(queryKeyFastFilterNodeMap.get(queryKey)).ifPresent(nodeMap -> {
                nodeMap.put("Index", ConvertUtils.toString(index));
            });
            Optional.ofNullable(queryKeySchemaFilterNodeMap.get(queryKey)).ifPresent(nodeMap -> {
                nodeMap.put("Index", ConvertUtils.toString(index));});
            Optional.ofNullable(queryKeyNormalFilterNodeMap.get(queryKey)).ifPresent(nodeMap -> {
                nodeMap.put("Index", ConvertUtils.toString(index));});
            index++;
        }
    }

    /**
     * modify Query List
     */
    protected abstract void doModify();

    /**
     * 根据原始配置 创建过滤类型元数据
     */
    protected void initFilterNodeList() {
        // Each add method returns early when the field's flag is off or a node of that kind is
        // already registered under the field's query key. So nodes registered beforehand through
        // addFilterQueryKeyNode, or created for an earlier field with the same key, are not
        // created again.
        List<QueryField> queryFieldList = QueryContext.get().getQueryListFieldList();
        for (QueryField queryField : queryFieldList) {
            // 快捷搜索
            addFastFilterNode(queryField);
            // 方案过滤
            addSchemeFilterNode(queryField);
            // 常用过滤
            addNormalQueryFilter(queryField);
        }
    }

    /**
     * 删除
     *
     * @param columnAp _Type_
     */
    protected void clearNodeByType(String columnAp) {
        // Removal goes through the iterator so the list can change while it is walked;
        // formMetadataList must therefore be modifiable. Nodes for which skipCondition returns
        // true are kept whatever their type.
        Iterator<Map<String, Object>> iterator = formMetadataList.iterator();
        while (iterator.hasNext()) {
            Map<String, Object> nodeMap = iterator.next();
            if (skipCondition(nodeMap)) {
                continue;
            }
            if (columnAp.equals(nodeMap.get("_Type_"))) {
                iterator.remove();
            }
        }
    }

    /**
     * Hook for clearNodeByType, where true keeps the node; the base version returns false, so
     * every node of the given type is removed.
     */
    protected boolean skipCondition(Map<String, Object> nodeMap) {
        return false;
    }


    /**
     * Appends column nodes for the main entity with an empty prefix, then for each sub-query
     * entity with its number and a dot as prefix, so field qty of sub-entity e has query key
     * e.qty. The nodes are added to the nodeList field, and that same list is returned.
     */
    protected List<Map<String, Object>> buildNewDataColumnList() {
        // 主实体字段
        nodeList.addAll(createNewDataColumns("", QueryContext.get().getQueryGenParam().getMainEntity().getNumber()));
        // 子查询字段
        for (QueryEntity queryEntity : queryGenParam.getSubQueryEntityList()) {
            nodeList.addAll(createNewDataColumns(queryEntity.getNumber() + '.', queryEntity.getNumber()));
        }
        return nodeList;
    }


    /**
     * Builds a common-filter node under filtergridview. If FieldBo yields a base entity id, the
     * node gets CommonBaseDataFilterColumnAp with Type text and BaseEntityId; otherwise it gets
     * CommonFilterColumnAp with Type enum.
     */
    private void addNormalQueryFilter(QueryField queryField) {
        if (!queryField.isNormalQueryFilter()) {
            return;
        }
        String queryFieldNumber = queryFieldQueryKeyMap.get(queryField);
        if (queryKeyNormalFilterNodeMap.containsKey(queryFieldNumber)) {
            return;
        }
        String baseEntityId = getBaseEntityId(queryField);
        Map<String, Object> nodeMap = Maps.newHashMap();
        nodeMap.put("ParentId", "filtergridview");
        nodeMap.put("_Type_", baseEntityId == null ? "CommonFilterColumnAp" : "CommonBaseDataFilterColumnAp");
        nodeMap.put("Type", baseEntityId == null ? "enum" : "text");
        // Placeholder only: modifyOrder overwrites it with the field's position, because the node
        // is registered under its query key below.
        nodeMap.put("Index", 1);
        nodeMap.put("Id", ID.genStringId());
        nodeMap.put("FieldName", queryFieldNumber);
        nodeMap.put("Key", getFilterKey((String) nodeMap.get("_Type_"), queryFieldNumber));
        nodeMap.put("Name", queryField.getFieldName());
        if (baseEntityId != null) {
            nodeMap.put("BaseEntityId", baseEntityId);
        }
        filterNodeList.add(nodeMap);
        queryKeyNormalFilterNodeMap.put(queryFieldNumber, nodeMap);
    }

    /**
     * Builds a FieldBo from the query entity number and field number and initializes it before
     * reading the base entity id; a null result selects the plain common filter type.
     */
    private String getBaseEntityId(QueryField queryField) {
        FieldBo fieldBo = new FieldBo(queryField.getQueryEntity().getNumber(), queryField.getFieldNumber());
        fieldBo.init();
        return fieldBo.getBaseEntityId();
    }

    /**
     * Builds a scheme-filter node under schemefilterview; like the fast-filter node, it has no
     * Index until modifyOrder adds one through its registration.
     */
    private void addSchemeFilterNode(QueryField queryField) {
        if (!queryField.isSchemeFilter()) {
            return;
        }
        String queryFieldNumber = queryFieldQueryKeyMap.get(queryField);
        if (queryKeySchemaFilterNodeMap.containsKey(queryFieldNumber)) {
            return;
        }
        Map<String, Object> nodeMap = Maps.newHashMap();
        nodeMap.put("ParentId", "schemefilterview");
        nodeMap.put("_Type_", "SchemeComboFilterColumnAp");
        nodeMap.put("Id", ID.genStringId());
        nodeMap.put("FieldName", queryFieldNumber);
        nodeMap.put("Key", getFilterKey((String) nodeMap.get("_Type_"), queryFieldNumber));
        nodeMap.put("Name", queryField.getFieldName());
        filterNodeList.add(nodeMap);
        queryKeySchemaFilterNodeMap.put(queryFieldNumber, nodeMap);
    }

    /**
     * Locale.ROOT keeps the lower-casing independent of the default locale; for example,
     * FilterColumnAp with billno gives filtercolumnapbillno.
     */
    private static String getFilterKey(String apType, String queryKey) {
        // 类型全转为小写后与 queryKey 拼接
        return apType.toLowerCase(Locale.ROOT) + queryKey;
    }

    /**
     * Builds a fast-search node under fastsearchgridview with type FilterColumnAp, at most one per
     * query key.
     */
    private void addFastFilterNode(QueryField queryField) {
        if (!queryField.isFastFilter()) {
            return;
        }
        String queryFieldNumber = queryFieldQueryKeyMap.get(queryField);
        if (queryKeyFastFilterNodeMap.containsKey(queryFieldNumber)) {
            return;
        }
        Map<String, Object> fastFilterNodeMap = Maps.newHashMap();
        fastFilterNodeMap.put("ParentId", "fastsearchgridview");
        fastFilterNodeMap.put("_Type_", "FilterColumnAp");
        fastFilterNodeMap.put("Id", ID.genStringId());
        fastFilterNodeMap.put("FieldName", queryFieldNumber);
        fastFilterNodeMap.put("Key", getFilterKey((String) fastFilterNodeMap.get("_Type_"), queryFieldNumber));
        fastFilterNodeMap.put("Name", queryField.getFieldName());
        filterNodeList.add(fastFilterNodeMap);
        queryKeyFastFilterNodeMap.put(queryFieldNumber, fastFilterNodeMap);
    }


    /**
     * 新增字段配置
     *
     * @param prefix 字段前缀标识 例如 支付信息.支付组织, 此时 prefix 为 支付信息. 需要拼接
     * @param number 字段所在实体编码
     */
    protected List<Map<String, Object>> createNewDataColumns(String prefix, String number) {
        // Loads the entity type from EntityMetadataCache and walks all of its fields. Basedata
        // properties are expanded before the dbIgnore test, so they are expanded even when marked
        // dbIgnore. Any other property becomes a column only when prefix plus name (for example e.
        // and qty giving e.qty) is a key of the needed-field map.
        List<Map<String, Object>> entityNodeList = new ArrayList<>(10);
        MainEntityType mainType = EntityMetadataCache.getDataEntityType(number);
        Map<String, IDataEntityProperty> allFields = mainType.getAllFields();
        if (CollectionUtils.isNotEmpty(allFields)) {
            for (Map.Entry<String, IDataEntityProperty> propertyEntry : allFields.entrySet()) {
                IDataEntityProperty prop = propertyEntry.getValue();
                // 添加基础资料列
                if (prop instanceof BasedataProp) {
                    addBasedataProp(prefix, entityNodeList, prop);
                    continue;
                }
                // 非数据库字段跳过
                if (prop.isDbIgnore()) {
                    continue;
                }
                String queryKey = prefix + prop.getName();
                QueryField queryField = queryFieldMap.get(queryKey);
                if (queryField == null) {
                    continue;
                }
                entityNodeList.add(createNodeMap(queryKey, queryField, prop));
            }
        }
        return entityNodeList;
    }
    /**
     * 创建基础资料列字段
     */
    private void addBasedataProp(String prefix, List<Map<String, Object>> entityNodeList, IDataEntityProperty prop) {
        // Recurses into the basedata's complex type, where a nested basedata property adds its own
        // name and a dot to the prefix. For example, prefix empty, property org, nested parent and
        // field name give org.parent.name. Sub-properties named id or multilanguagetext, or with a
        // blank name, are skipped. Kept ones are built with a null property, which gives them
        // ListColumnAp unless they are the avatar field.
        BasedataProp basedataProp = (BasedataProp) prop;
        DataEntityPropertyCollection baseDataProps = basedataProp.getComplexType().getProperties();
        if (CollectionUtils.isNotEmpty(baseDataProps)) {
            for (IDataEntityProperty complexProp : baseDataProps) {
                if (complexProp instanceof BasedataProp) {
                    String subPrefix = prefix + prop.getName() + ".";
                    addBasedataProp(subPrefix, entityNodeList, complexProp);
                    continue;
                }
                String ppName = complexProp.getName();
                if (!"id".equals(ppName) && !"multilanguagetext".equals(ppName) && !StringUtils.isBlank(ppName)) {
                    String queryKey = prefix + prop.getName() + '.' + complexProp.getName();
                    QueryField queryField = queryFieldMap.get(queryKey);
                    if (queryField == null) {
                        continue;
                    }
                    entityNodeList.add(createNodeMap(queryKey, queryField, null));
                }
            }
        }
    }

    /**
     * 构造 node 节点
     *
     * @param queryKey   查询表字段Key
     * @param queryField 查询表字段
     * @param prop       实体属性, 基础资料子属性时为 null
     * @return 新增节点配置
     */
    private Map<String, Object> createNodeMap(String queryKey, QueryField queryField, IDataEntityProperty prop) {
        // A LinkedHashMap keeps the attributes in insertion order. Only a basedata sub-property
        // (prop null) whose field name equals the localized resource AbstractQueryListModifier_0
        // gets the avatar column type; every other node takes its type from getType.
        Map<String, Object> listNodeMap = Maps.newLinkedHashMap();
        listNodeMap.put("ParentId", "gridview");
        String fieldName = queryField.getFieldName();
        if (prop == null && HRStringUtils.equals(fieldName, ResManager.loadKDString("人员头像", "AbstractQueryListModifier_0", "hdtc-hrdbs-business", new Object[0]))) {
            listNodeMap.put("_Type_", "AvatarListColumnAp");
        } else {
            listNodeMap.put("_Type_", getType(prop));
        }
        listNodeMap.put("Name", fieldName);
        listNodeMap.put("Order", NOT_ORDER);
        listNodeMap.put("SeqColumnType", SeqColumnType.NotSeq.name());
        // Key comes from getFilterKey, using the column type and the field's query key; for
        // example, ListColumnAp with org.name gives listcolumnaporg.name.
        String nodeKey = queryFieldQueryKeyMap.get(queryField);
        listNodeMap.put("ListFieldId", nodeKey);
        listNodeMap.put("ColumnOrderAndFilter", true);
        listNodeMap.put("Id", ID.genStringId());
        listNodeMap.put("Key", getFilterKey((String) listNodeMap.get("_Type_"), nodeKey));
        if (queryField.isHyperLink()) {
            listNodeMap.put("Hyperlink", Boolean.TRUE);
        }
        // Registration lets modifyVisible and modifyOrder set Visible and Index later; a later
        // node with the same key replaces this one in the map.
        addListColumnQueryKeyNode(queryKey, listNodeMap);
        return listNodeMap;
    }


    /**
     * Null, as for basedata sub-properties, and unlisted classes give ListColumnAp. MulComboProp
     * is tested before ComboProp, so a property that is both gets the multi-select type.
     */
    private String getType(IDataEntityProperty prop) {
        if (prop == null) {
            return "ListColumnAp";
        }
        if (prop instanceof DateProp || prop instanceof DateTimeProp) {
            return "DateListColumnAp";
        }
        if (prop instanceof DecimalProp) {
            return "DecimalListColumnAp";
        }
        if (prop instanceof PictureProp) {
            return "PictureListColumnAp";
        }
        if (prop instanceof BooleanProp) {
            return "CheckBoxListColumnAp";
        }
        if (prop instanceof MulComboProp) {
            return "MulComboListColumnAp";
        }
        if (prop instanceof ComboProp) {
            return "ComboListColumnAp";
        }
        if (prop instanceof TimeProp) {
            return "TimeListColumnAp";
        }
        return "ListColumnAp";
    }


    /**
     * Each register method stores a node under a key and replaces any node already there; the
     * filter maps are what the add filter methods check before creating a node.
     */
    public final void addListColumnQueryKeyNode(String queryKey, Map<String, Object> listNodeMap) {
        this.queryKeyListColumnNodeMap.put(queryKey, listNodeMap);
    }

    public final void addFastFilterQueryKeyNode(String nodeKey, Map<String, Object> nodeMap) {
        this.queryKeyFastFilterNodeMap.put(nodeKey, nodeMap);
    }

    public final void addSchemeFilterQueryKeyNode(String nodeKey, Map<String, Object> nodeMap) {
        this.queryKeySchemaFilterNodeMap.put(nodeKey, nodeMap);
    }

    public final void addNormalFilterQueryKeyNode(String nodeKey, Map<String, Object> nodeMap) {
        this.queryKeyNormalFilterNodeMap.put(nodeKey, nodeMap);
    }

    /**
     * Registers a kept filter node under its FieldName, so that initFilterNodeList does not add a
     * filter of that kind for the key again. A node without the key field is registered under an
     * empty string, and nodes of other types are left alone.
     */
    protected void addFilterQueryKeyNode(Map<String, Object> nodeMap) {
        String queryKey = (String) nodeMap.getOrDefault("FieldName", "");
        Object type = nodeMap.get("_Type_");
        if ("SchemeComboFilterColumnAp".equals(type)) {
            addSchemeFilterQueryKeyNode(queryKey, nodeMap);
        } else if ("FilterColumnAp".equals(type)) {
            addFastFilterQueryKeyNode(queryKey, nodeMap);
        } else if ("CommonFilterColumnAp".equals(type) || "CommonBaseDataFilterColumnAp".equals(type)) {
            addNormalFilterQueryKeyNode(queryKey, nodeMap);
        }
    }

    /**
     * Returns a one-element list with a sequence column when the query list asks for one.
     * Otherwise it returns an empty modifiable list, including when queryGenParam or its query
     * list is null. The node is never registered, so modifyOrder leaves its Index at 1, below the
     * 1000-based numbers of field columns. Its Key is fixed rather than built by getFilterKey.
     */
    protected  List<Map<String, Object>> buildSeqNewDataColumnList() {
        boolean generateSeq = Optional.ofNullable(queryGenParam).map(QueryGenParam::getQueryList).map(QueryList::isGenerateSeq).orElse(false);
        if (generateSeq) {
            Map<String, Object> seqNodeMap = Maps.newHashMapWithExpectedSize(16);
            seqNodeMap.put("ParentId", "gridview");
            seqNodeMap.put("_Type_", "ListColumnAp");
            seqNodeMap.put("Name", ResManager.loadKDString("序号", "AbstractQueryListModifier_1", "hdtc-hrdbs-business", new Object[0]));
            seqNodeMap.put("Order", NOT_ORDER);
            seqNodeMap.put("SeqColumnType", SeqColumnType.EntitySeq.name());
            seqNodeMap.put("ListFieldId", FSEQ);
            seqNodeMap.put("Id", ID.genStringId());
            seqNodeMap.put("Index", 1);
            seqNodeMap.put("Key", "listcolumnap.fseq");
            return Lists.newArrayList(seqNodeMap);
        }
        return Lists.newArrayListWithCapacity(10);
    }
}
