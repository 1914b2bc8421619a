/*
 * Adds new containers, toolbar buttons, entry operations, fields, entries, form plugins and a main
 * table name to the design metadata held in the shared MetadataContext. The constructor reads the
 * generation params from the context. For every toolbar container it derives a new-entry button
 * and a delete-entry button, then one operation per button. handle() writes containers, fields,
 * entries, operations and buttons, each step resolving parent ids of items written in earlier
 * steps. Fields and entries are cloned from template nodes and added to the form, entity and
 * entity tree nodes; any clone failing isMatch is flagged ignore for later handlers.
 */
package kd.hdtc.hrdbs.business.domain.metadata.impl.handle.modify;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hdtc.hrdbs.business.domain.metadata.impl.MetaNodeConstants;
import kd.hdtc.hrdbs.business.domain.metadata.impl.context.DesignMetadataParser;
import kd.hdtc.hrdbs.business.domain.metadata.impl.context.EntityMetadataNode;
import kd.hdtc.hrdbs.business.domain.metadata.impl.context.EntityTreeMetadataNode;
import kd.hdtc.hrdbs.business.domain.metadata.impl.context.FormMetadataNode;
import kd.hdtc.hrdbs.business.domain.metadata.impl.context.MetadataContext;
import kd.hdtc.hrdbs.business.domain.metadata.impl.context.MetadataSingleNode;
import kd.hdtc.hrdbs.business.domain.metadata.impl.context.RefMetadataNode;
import kd.hdtc.hrdbs.business.domain.metadata.impl.handle.MetadataHandle;
import kd.hdtc.hrdbs.common.enums.EntityModelTypeEum;
import kd.hdtc.hrdbs.common.enums.MetadataGenTypeEnum;
import kd.hdtc.hrdbs.common.pojo.metadata.BaseParam;
import kd.hdtc.hrdbs.common.pojo.metadata.ButtonParam;
import kd.hdtc.hrdbs.common.pojo.metadata.ContainerParam;
import kd.hdtc.hrdbs.common.pojo.metadata.EntryParam;
import kd.hdtc.hrdbs.common.pojo.metadata.FieldParam;
import kd.hdtc.hrdbs.common.pojo.metadata.FormPluginParam;
import kd.hdtc.hrdbs.common.pojo.metadata.OperationParam;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.PredicateContainer;
import kd.hdtc.hrdbs.common.util.StringUtils;

/**
 * Subclasses can override modifyFieldOther, which runs once for each added top-level field whose
 * cloned node passes isMatch, after that node is in all three trees.
 */
public class MetadataAddOn extends MetadataHandle {

    private static final Log LOG = LogFactory.getLog(MetadataAddOn.class);

    private final FormMetadataNode formMetadataNode;

    private final EntityMetadataNode entityMetadataNode;

    private final EntityTreeMetadataNode entityTreeMetadataNode;

    final List<FieldParam> fieldParamList;

    final List<EntryParam> entryParamList;

    private final List<ContainerParam> containerParamList;

    private final List<ButtonParam> buttonParamList = new ArrayList<>();
    private final List<OperationParam> operationParamList = new ArrayList<>();

    private final List<FormPluginParam> formPluginParamList;

    private final DesignMetadataParser designMetadataParser;

    private static PredicateContainer<BaseParam> tableNoGenPredicateContainer;

    static {
        tableNoGenPredicateContainer = PredicateContainer.getInstance();
        tableNoGenPredicateContainer.append(baseParam -> baseParam.getType() == MetadataGenTypeEnum.EXTEND_METADATA);
        tableNoGenPredicateContainer.append(baseParam -> !EntityModelTypeEum.BaseFormModel.name().equals(baseParam.getModelType()) && !EntityModelTypeEum.BillFormModel.name().equals(baseParam.getModelType()));
        tableNoGenPredicateContainer.append(baseParam -> baseParam.getType() == MetadataGenTypeEnum.EXTEND_ENTRY_METADATA);
        tableNoGenPredicateContainer.append(baseParam -> !baseParam.isAutoGenTableName());
    }

    /**
     * Read from the context when the instance is built; handleEntryField puts multi-type field
     * table names into this map, and getMulTableName scans its values to pick the next free
     * suffix.
     */
    private Map<String, String> keyTableNameMap = MetadataContext.get().getKeyTableNameMap();

    /**
     * The order matters: containerParamList must be set before initButtonParamList reads it, and
     * initOperationParamList reads the buttons that call has just added.
     */
    public MetadataAddOn() {
        this.formMetadataNode = getMetadataContext().getFormMetadataNode();
        this.entityMetadataNode = getMetadataContext().getEntityMetadataNode();
        this.entityTreeMetadataNode = getMetadataContext().getEntityTreeMetadataNode();
        this.fieldParamList = getMetadataContext().getMetadataGenParam().getFieldParamList();
        this.entryParamList = getMetadataContext().getMetadataGenParam().getEntryParamList();
        this.containerParamList = getMetadataContext().getMetadataGenParam().getContainerParamList();
        initButtonParamList(buttonParamList);
        initOperationParamList(operationParamList);
        this.formPluginParamList = getMetadataContext().getMetadataGenParam().getFormPluginParamList();
        this.designMetadataParser = getMetadataContext().getDesignMetadataParser();
    }

    /**
     * Only containers of type AdvConToolbarAp get buttons, two each, parented to that container;
     * the number and the operation key are the same string, which getToolbarEntryKey relies on to
     * map an operation back to its button.
     */
    private void initButtonParamList(List<ButtonParam> buttonParamList) {
        containerParamList.forEach(containerParam -> {
            if ("AdvConToolbarAp".equals(containerParam.getType())) {
                ButtonParam newEntryButtonParam = new ButtonParam();
                newEntryButtonParam.setNumber(getButtonNumber(containerParam, "newentry"));
                newEntryButtonParam.setParentNumber(containerParam.getNumber());
                newEntryButtonParam.setName(ResManager.loadKDString("增行", "MetadataAddOn_2", "hdtc-hrdbs-business", new Object[0]));
                newEntryButtonParam.setOperationKey(getButtonNumber(containerParam, "newentry"));
                newEntryButtonParam.setType("AdvConBarItemAp");
                newEntryButtonParam.setOperationType("newentry");

                ButtonParam delEntryButtonParam = new ButtonParam();
                delEntryButtonParam.setNumber(getButtonNumber(containerParam, "delentry"));
                delEntryButtonParam.setParentNumber(containerParam.getNumber());
                delEntryButtonParam.setName(ResManager.loadKDString("删行", "MetadataAddOn_3", "hdtc-hrdbs-business", new Object[0]));
                delEntryButtonParam.setOperationKey(getButtonNumber(containerParam, "delentry"));
                delEntryButtonParam.setType("AdvConBarItemAp");
                delEntryButtonParam.setOperationType("deleteentry");
                buttonParamList.addAll(ImmutableList.of(newEntryButtonParam, delEntryButtonParam));
            }
        });
    }

    /**
     * Joins location, suffix and key with underscores, e.g. location "detail", suffix "bar" and
     * key "newentry" give "detail_bar_newentry".
     */
    private String getButtonNumber(ContainerParam containerParam, String buttonKey) {
        return new StringBuilder(containerParam.getLocation())
                .append("_")
                .append(containerParam.getSuffix())
                .append("_")
                .append(buttonKey).toString();
    }

    /**
     * Each button yields one operation whose key is the button number and whose operation type is
     * copied from the button (newentry or deleteentry).
     */
    private void initOperationParamList(List<OperationParam> operationParamList) {
        buttonParamList.forEach(buttonParam -> {
            OperationParam operationParam = new OperationParam();
            operationParam.setName(buttonParam.getName());
            operationParam.setKey(buttonParam.getNumber());
            operationParam.setType("Operation");
            operationParam.setOperationType(buttonParam.getOperationType());
            operationParamList.add(operationParam);
        });
    }

    /**
     * Containers go first because entries and buttons look up their container's id. Entries
     * precede operations because operations resolve an entry id. The table name is handled last.
     */
    @Override
    public void handle() {
        handleContainer();
        handleField();
        handleEntry();

        handleOperation();

        handleButton();

        handleFormPlugin();

        handleTableName();
    }

    private void handleTableName() {
        // Any single predicate matching skips the table, so every condition must fail before a
        // table is added.
        if (tableNoGenPredicateContainer.anyMatch(getMetadataContext().getMetadataGenParam().getBaseParam())) {
            return;
        }
        String tableName = getMetadataContext().getMetadataGenParam().getBaseParam().getTableName();
        String metadataNumber = getMetadataContext().getMetadataGenParam().getBaseParam().getMetadataNumber();
        // An explicit table name is used as given; only a generated one is built here and cut to
        // length.
        if (StringUtils.isEmpty(tableName)) {
            // The ISV id is compared case-insensitively against this fixed value to choose the
            // prefix t_ over tk_.
            if ("kingdee".equalsIgnoreCase(getMetadataContext().getIsvId())) {
                tableName = "t_" + metadataNumber;
            } else {
                tableName = "tk_" + metadataNumber;
            }
            // Generated names are capped at 25 characters, e.g. a 30-character metadata number
            // with prefix tk_ keeps only its first 22 characters.
            tableName = tableName.length() > 25 ? tableName.substring(0, 25) : tableName;
        }
        getMetadataContext().getRootNode().addTable(tableName);
    }

    /**
     * Writes each container as a form metadata item, one at a time, so a container can name as its
     * parent one added earlier in the list.
     */
    private void handleContainer() {
        containerParamList.forEach(containerParam -> {
            // Containers whose key is already in the form node are left untouched, so existing
            // containers are not duplicated.
            if (formMetadataNode.contains(containerParam.getNumber())) {
                return;
            }

            List<Map<String, Object>> formMetadataList = new ArrayList<>(containerParamList.size());
            Map<String, Object> containerMap = Maps.newHashMapWithExpectedSize(7);
            containerMap.put("_Type_", containerParam.getType());
            containerMap.put("Id", ID.genStringId());
            containerMap.put("Index", containerParam.getIndex());
            containerMap.put("Name", containerParam.getName());
            containerMap.put("Key", containerParam.getNumber());
            containerMap.put("Collapsible", containerParam.isCollapsible());
            containerMap.put("BackColor", "#ffffff");
            // Plain AdvConAp containers get a fixed style with a 10px top margin and full width
            // with no grow or shrink.
            if ("AdvConAp".equals(containerParam.getType())) {
                Map<String, Object> containerRuleMap = new HashMap<>();
                containerRuleMap.put("_Type_", "Style");
                Map<String, Object> margin = new HashMap<>();
                margin.put("_Type_", "Margin");
                margin.put("Top", "10px");
                containerRuleMap.put("Margin", margin);
                containerMap.put("Style", containerRuleMap);

                // 扩展容器布局
                containerMap.put("Grow", 0);
                containerMap.put("Shrink", 0);
                containerMap.put("Width", "100%");
            }

            // Rule map entries are applied after the defaults, so they can replace any key set
            // above, including Style or Width.
            if (CollectionUtils.isNotEmpty(containerParam.getContainerRuleMap())) {
                containerMap.putAll(containerParam.getContainerRuleMap());
            }
            // The parent must be in the design metadata before this lookup, either from the
            // original form or from an earlier container in this loop.
            String parentId = designMetadataParser.getIdByNumber(containerParam.getParentNumber());
            containerMap.put("ParentId", parentId);

            formMetadataList.add(containerMap);
            designMetadataParser.addFormMetadata(formMetadataList);

            // Refreshing after every single addition lets the next container, and later steps,
            // look up this one by number.
            designMetadataParser.initKeyIdMap();
        });
    }

    /**
     * Adds each operation to the entity metadata, marked Inherit, with its key set last.
     */
    private void handleOperation() {
        operationParamList.forEach(operationParam -> {
            List<Map<String, Object>> entityMetadataList = new ArrayList<>(operationParamList.size());
            Map<String, Object> operationMap = Maps.newHashMapWithExpectedSize(7);
            operationMap.put("_Type_", operationParam.getType());
            operationMap.put("Id", ID.genStringId());
            operationMap.put("Name", operationParam.getName());
            operationMap.put("OperationType", operationParam.getOperationType());
            operationMap.put("Inherit", Boolean.TRUE);
            Map<String, Object> parameter = new HashMap<>();

            // donothing gets one disabled plugin with an empty class name. Any other type is bound
            // to the entry of its toolbar's container (getToolbarEntryKey), so a toolbar container
            // needs at least one entry param, or get(0) throws.
            if ("donothing".equals(operationParam.getOperationType())) {
                List<Map<String, Object>> pluginList = new ArrayList<>();
                Map<String, Object> pluginMap = new HashMap<>();
                pluginMap.put("_Type_", "Plugin");
                pluginMap.put("Inherit", Boolean.TRUE);
                pluginMap.put("ClassName", "");
                pluginMap.put("Description", "");
                pluginMap.put("Enabled", Boolean.FALSE);
                pluginList.add(pluginMap);
                operationMap.put("Plugins", pluginList);
            } else {
                parameter.put("_Type_", "EntryOpParameter");
                String parentId = designMetadataParser.getIdByNumber(getToolbarEntryKey(operationParam));
                parameter.put("EntryId", parentId);
                operationMap.put("Parameter", parameter);
            }

            operationMap.put("Key", operationParam.getKey());
            entityMetadataList.add(operationMap);
            designMetadataParser.addEntityMeta(entityMetadataList);

            designMetadataParser.initKeyIdMap();
        });
    }

    /**
     * The entry placed in the same container as the toolbar whose button runs the operation, or the
     * first entry when none is placed there.
     */
    private String getToolbarEntryKey(OperationParam operationParam) {
        // Follows operation key to the button with the same number, then to the toolbar container
        // holding that button, and takes that container's parent number.
        String toolbarParentNumber = buttonParamList.stream()
                .filter(buttonParam -> buttonParam.getNumber().equals(operationParam.getKey()))
                .flatMap(buttonParam -> containerParamList.stream()
                        .filter(containerParam -> containerParam.getNumber().equals(buttonParam.getParentNumber())))
                .map(ContainerParam::getParentNumber).findFirst().orElse(null);
        // Picks the entry whose container number equals that parent. For example, an operation
        // under toolbar "detail_tb" that sits in container "detail" uses the entry placed in
        // "detail"; otherwise it uses the first entry.
        return entryParamList.stream().filter(entryParam -> StringUtils.equals(toolbarParentNumber, entryParam.getContainerNumber()))
                .findFirst().orElse(entryParamList.get(0)).getEntryKey();
    }

    /**
     * Runs after handleContainer so each button's parent toolbar id can be resolved; buttons
     * already present in the form node are skipped.
     */
    private void handleButton() {
        buttonParamList.forEach(buttonParam -> {
            if (formMetadataNode.contains(buttonParam.getNumber())) {
                return;
            }

            List<Map<String, Object>> formMetadataList = new ArrayList<>(buttonParamList.size());
            Map<String, Object> buttonMap = Maps.newHashMapWithExpectedSize(7);
            buttonMap.put("_Type_", buttonParam.getType());
            buttonMap.put("Id", ID.genStringId());
            buttonMap.put("Index", buttonParam.getIndex());
            buttonMap.put("Name", buttonParam.getName());
            // Buttons are visible in the init, new and edit states.
            buttonMap.put("Visible", "init,new,edit");
            buttonMap.put("Key", buttonParam.getNumber());
            String parentId = designMetadataParser.getIdByNumber(buttonParam.getParentNumber());
            buttonMap.put("ParentId", parentId);
            buttonMap.put("OperationKey", buttonParam.getOperationKey());

            formMetadataList.add(buttonMap);
            designMetadataParser.addFormMetadata(formMetadataList);

            designMetadataParser.initKeyIdMap();
        });
    }

    /**
     * Sequence numbers are assigned first, covering every field param, not only those being added.
     */
    private void handleField() {
        handleFieldSeq();
        // Only fields flagged isAdd are created. Each must have entries in both the entity object
        // node map and the current node map, or the lookup fails with a NullPointerException.
        fieldParamList.stream().filter(it -> it.isAdd()).forEach(fieldParam -> {
            MetadataSingleNode singleNode = findEntityObjSingleNode(fieldParam);
            RefMetadataNode currentNode = getMetadataContext().getCurrentNodeMap().get(fieldParam);
            // The template node is cloned, so it stays unchanged, and the clone takes the id,
            // number and parent container recorded for this field.
            MetadataSingleNode newNode = singleNode.clone();
            newNode.setId(currentNode.getNewId());
            newNode.setNumber(currentNode.getFieldParam().getNumber());
            newNode.setParentNumber(fieldParam.getContainerNumber());
            currentNode.setMetadataSingleNode(newNode);
            // A node that fails isMatch is kept on the ref node but added to no tree, and the
            // ignore flag makes later handlers such as MetadataAfterConvertAddOn skip it.
            if (newNode.isMatch()) {
                newNode.modifyBaseInfo();
                formMetadataNode.add(newNode);
                entityMetadataNode.add(newNode);
                entityTreeMetadataNode.add(newNode);
                // 对于元数据中的一些自定义处理
                modifyFieldOther(newNode, fieldParam);
            } else {
                fieldParam.setIgnore(true);
            }
        });
    }

    /**
     * 对于元数据中的一些自定义处理
     */
    protected void modifyFieldOther(MetadataSingleNode newNode, FieldParam fieldParam) {

    }

    /**
     * Fields with index 0 are numbered from 1001 in list order, e.g. indices 5, 0, 0 become 5,
     * 1001, 1002; non-zero indices are kept.
     */
    private void handleFieldSeq() {
        int seq = 1001;
        for (FieldParam fieldParam : fieldParamList) {
            if (fieldParam.getIndex() == 0) {
                fieldParam.setIndex(seq++);
            }
        }
    }

    /**
     * Handles each entry the same way as fields, then its own fields. Entries run after containers
     * because the form ParentId is looked up from the container number.
     */
    private void handleEntry() {
        entryParamList.forEach(entryParam -> {
            MetadataSingleNode singleNode = findEntryObjSingleNode(entryParam);
            // 根据高代码的entry找到生成的元数据实体节点的id
            RefMetadataNode currentNode = getMetadataContext().getCurrentEntryNodeMap().get(entryParam);
            // 扩展元数据的entry
            MetadataSingleNode newNode = singleNode.clone();
            newNode.setNumber(entryParam.getEntryKey());
            newNode.setEntry(true);
            newNode.setId(currentNode.getNewId());
            newNode.setParentNumber(entryParam.getContainerNumber());
            // 修改form中的entry的parentid
            newNode.getEntryFormMetadataMap().put("ParentId", designMetadataParser.getIdByNumber(entryParam.getContainerNumber()));
            // 修改entity中的entry的tablename
            newNode.getEntityMetadataMap().put("TableName", entryParam.getTableName());
            // 修改entry的名称
            newNode.getEntityMetadataMap().put("Name", entryParam.getEntryName());
            newNode.getEntryFormMetadataMap().put("Name", entryParam.getEntryName());
            newNode.getEntityTreeMetadataMap().put("Name", entryParam.getEntryName());

            // The field rule map is applied after ParentId and Name, so its entries override them
            // in the form map only.
            newNode.getEntryFormMetadataMap().putAll(entryParam.getFieldRuleMap());
            currentNode.setMetadataSingleNode(newNode);

            // The entry's own fields are processed after this check even when the entry itself is
            // flagged ignore.
            if (newNode.isMatch()) {
                newNode.modifyBaseInfo();
                formMetadataNode.add(newNode);
                entityMetadataNode.add(newNode);
                entityTreeMetadataNode.add(newNode);

                designMetadataParser.initKeyIdMap();
            } else {
                entryParam.setIgnore(true);
            }

            // 处理子表
            handleEntryField(entryParam);
        });
    }

    /**
     * Only sub-fields flagged isAdd are created, using the entry-entity node maps rather than the
     * top-level field maps.
     */
    private void handleEntryField(EntryParam entryParam) {
        entryParam.getFieldParamList().stream().filter(it -> it.isAdd()).forEach(fieldParam -> {

            MetadataSingleNode singleNode = findEntryEntityObjSingleNode(fieldParam);
            // 根据子表字段找到生成的元数据节点
            RefMetadataNode currentNode = getMetadataContext().getCurrentEntryEntityNodeMap().get(fieldParam);
            MetadataSingleNode newNode = singleNode.clone();
            newNode.setNumber(fieldParam.getNumber());
            newNode.setId(currentNode.getNewId());
            newNode.setParentNumber(fieldParam.getContainerNumber());
            currentNode.setMetadataSingleNode(newNode);

            // 修改子表form的显示属性
            newNode.getFormMetadataMap().put("Invisible", fieldParam.isInvisible());

            // 设置多类型元数据的tablename
            if (fieldParam.getType().equals("MulBasedataFieldentry")) {
                // Each multi-type field gets its own table name derived from the entry's table,
                // registered before the next field so suffixes do not collide.
                keyTableNameMap.put(fieldParam.getNumber(), getMulTableName(entryParam));
            }

            // Unlike entries, an added sub-field does not refresh the key-id map.
            if (newNode.isMatch()) {
                newNode.modifyBaseInfo();
                formMetadataNode.add(newNode);
                entityMetadataNode.add(newNode);
                entityTreeMetadataNode.add(newNode);
            } else {
                fieldParam.setIgnore(true);
            }
        });
    }

    /**
     * Names no longer than MUL_TABLE_NAME_PREFIX_MAX_LENGTH are returned as they are; longer ones
     * are cut to that length.
     */
    private String getMainTablePrefix(String mainTableName) {

        if (mainTableName.length() <= MetaNodeConstants.MUL_TABLE_NAME_PREFIX_MAX_LENGTH) {
            return mainTableName;
        }
        return mainTableName.substring(0, MetaNodeConstants.MUL_TABLE_NAME_PREFIX_MAX_LENGTH);
    }


    /**
     * 为多类型基础资料获取表名
     * @param entryParam 表实体
     * @return 表名
     */
    private String getMulTableName(EntryParam entryParam) {
        String mainTableName = entryParam.getTableName();
        // With no entry table name, an empty string is stored as the field's table name.
        if (StringUtils.isEmpty(mainTableName)) {
            return "";
        }

        // 表名前缀
        String mainTableNamePrefix = getMainTablePrefix(mainTableName);
        return getMulTableName(mainTableNamePrefix);
    }

    private String getMulTableName(String mainTableNamePrefix) {

        // The prefix is placed into the regex as is, and the suffix must be one or two digits, so
        // a value such as prefix_m100 is not counted.
        String regex = mainTableNamePrefix + "_m(\\d{1,2})";
        Pattern pattern = Pattern.compile(regex);

        // Takes the highest matching suffix across all stored table names, e.g. tk_emp_m1 and
        // tk_emp_m3 give tk_emp_m4; with no match the result is prefix_m1.
        int maxIndex = 0;
        for (Map.Entry<String, String> mapEntry : keyTableNameMap.entrySet()) {
            String tableName = mapEntry.getValue();
            Matcher matcher = pattern.matcher(tableName);
            if (matcher.matches()) {
                String indexStr = matcher.group(1);
                int index = Integer.parseInt(indexStr);
                if (index > maxIndex) {
                    maxIndex = index;
                }
            }
        }

        return mainTableNamePrefix + "_m" + (maxIndex + 1);
    }


    /**
     * Passes the whole form plugin param list to the root node in one call.
     */
    private void handleFormPlugin() {
        getMetadataContext().getRootNode().addFormPlugin(formPluginParamList);
    }

    /**
     * Returns the template node to clone for a top-level field.
     */
    private MetadataSingleNode findEntityObjSingleNode(FieldParam fieldParam) {
        return getMetadataContext().getEntityObjNodeMap().get(fieldParam).getMetadataSingleNode();
    }

    private MetadataSingleNode findEntryObjSingleNode(EntryParam entryParam) {
        return getMetadataContext().getEntryObjNodeMap().get(entryParam).getMetadataSingleNode();
    }

    private MetadataSingleNode findEntryEntityObjSingleNode(FieldParam fieldParam) {
        return getMetadataContext().getEntryEntityObjNodeMap().get(fieldParam).getMetadataSingleNode();
    }

}
