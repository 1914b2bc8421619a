/*
 * Represents one node being generated: its id, number and parent number, plus the raw form,
 * entry-form, entity and entity-tree maps taken from the design-time metadata. The modify and add
 * methods write straight into those maps. The constructor reads the key-to-table-name map from the
 * thread's MetadataContext, so a context with its origin map already set must be bound before any
 * instance is made, clones included. Most methods dereference refMetadataNode or the maps they
 * touch without checks, so the matching setters must run first. Multi-base-data table names are
 * chosen from the shared key map and recorded back into it.
 */
package kd.hdtc.hrdbs.business.domain.metadata.impl.context;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hdtc.hrdbs.business.domain.metadata.impl.MetaNodeConstants;
import kd.hdtc.hrdbs.common.pojo.metadata.FieldParam;
import kd.hdtc.hrdbs.common.pojo.metadata.FormPluginParam;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;

public class MetadataSingleNode implements Cloneable {

    private static final String FEATURES = "Features";
    private static final Log LOG = LogFactory.getLog(MetadataSingleNode.class);
    private String id;

    private String number;

    private String parentNumber;

    private RefMetadataNode refMetadataNode;

    private Map<String, Object> entityMetadataMap;

    private Map<String, Object> entityTreeMetadataMap;

    private Map<String, Object> formMetadataMap;

    private Map<String, Object> entryFormMetadataMap;

    /**
     * 是否为单据体
     **/
    public boolean entry;

    /**
     * If MetadataContext.get() returns null, this initializer throws NullPointerException. The map
     * is the context's own field, so entries added by one node are seen by every other node of the
     * run.
     */
    private Map<String, String> keyTableNameMap = MetadataContext.get().getKeyTableNameMap();


    public void setParentNumber(String parentNumber) {
        this.parentNumber = parentNumber;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public Map<String, Object> getEntityMetadataMap() {
        return entityMetadataMap;
    }

    void setEntityMetadataMap(Map<String, Object> entityMetadataMap) {
        this.entityMetadataMap = entityMetadataMap;
    }

    public Map<String, Object> getEntityTreeMetadataMap() {
        return entityTreeMetadataMap;
    }

    void setEntityTreeMetadataMap(Map<String, Object> entityTreeMetadataMap) {
        this.entityTreeMetadataMap = entityTreeMetadataMap;
    }

    void setRefMetadataNode(RefMetadataNode refMetadataNode) {
        this.refMetadataNode = refMetadataNode;
    }

    public Map<String, Object> getFormMetadataMap() {
        return formMetadataMap;
    }

    void setFormMetadataMap(Map<String, Object> formMetadataMap) {
        this.formMetadataMap = formMetadataMap;
    }

    public boolean isEntry() {
        return entry;
    }

    public void setEntry(boolean entry) {
        this.entry = entry;
    }

    public Map<String, Object> getEntryFormMetadataMap() {
        return entryFormMetadataMap;
    }

    public void setEntryFormMetadataMap(Map<String, Object> entryFormMetadataMap) {
        this.entryFormMetadataMap = entryFormMetadataMap;
    }

    /**
     * Only the form map decides a match. The other maps are not checked.
     */
    public boolean isMatch() {
        return getFormMetadataMap() != null;
    }

    /**
     * Writes identity into the form map (Key, Id, FieldId, ParentId resolved from the parent
     * number, Inherit false, and Index when a field param is present) and Key and Id into the
     * entity and entity-tree maps. All three maps must be set. modifyEntity then dereferences
     * refMetadataNode without a check, so refMetadataNode must also be set, even though the Index
     * step tolerates it being null.
     */
    public void modifyBaseInfo() {
        getFormMetadataMap().put("Key", this.number);
        getFormMetadataMap().put("Id", this.id);
        getFormMetadataMap().put("FieldId", this.id);
        getFormMetadataMap().put("ParentId", MetadataContext.get().getParentId(this.parentNumber));
        getFormMetadataMap().put("Inherit", Boolean.FALSE);
        FieldParam fieldParam = Optional.ofNullable(refMetadataNode).map(RefMetadataNode::getFieldParam).orElse(null);
        if (fieldParam != null) {
            getFormMetadataMap().put("Index", fieldParam.getIndex());
        }
        getEntityMetadataMap().put("Key", this.number);
        getEntityMetadataMap().put("Id", this.id);
        getEntityTreeMetadataMap().put("Key", this.number);
        getEntityTreeMetadataMap().put("Id", this.id);
        modifyEntity();
    }

    /**
     * Only fields inside an entry get a ParentId in the entity and entity-tree maps. That id is
     * resolved from the entry key, so the field attaches to its entry rather than to the root.
     */
    public void modifyEntity() {
        if (refMetadataNode.getFieldParam() == null || refMetadataNode.getFieldParam().getEntryParam() == null) {
            return;
        }
        getEntityMetadataMap().put("ParentId", MetadataContext.get().getParentId(refMetadataNode.getFieldParam().getEntryParam().getEntryKey()));
        getEntityTreeMetadataMap().put("ParentId", MetadataContext.get().getParentId(refMetadataNode.getFieldParam().getEntryParam().getEntryKey()));
    }

    /**
     * Copies the id, the number and each non-empty map into a new LinkedHashMap. The copy is
     * shallow, so nested maps and lists are still shared. Empty or null maps stay null in the
     * clone. The parent number, refMetadataNode and entry flag are not copied, and creating the
     * clone needs a bound context.
     */
    @Override
    public MetadataSingleNode clone() {
        MetadataSingleNode clone = new MetadataSingleNode();
        clone.setId(this.id);
        clone.setNumber(this.number);
        if (CollectionUtils.isNotEmpty(this.formMetadataMap)) {
            clone.setFormMetadataMap(new LinkedHashMap<>(this.formMetadataMap));
        }
        if (CollectionUtils.isNotEmpty(this.entryFormMetadataMap)) {
            clone.setEntryFormMetadataMap(new LinkedHashMap<>(this.entryFormMetadataMap));
        }
        if (CollectionUtils.isNotEmpty(this.entityMetadataMap)) {
            clone.setEntityMetadataMap(new LinkedHashMap<>(this.entityMetadataMap));
        }
        if (CollectionUtils.isNotEmpty(this.entityTreeMetadataMap)) {
            clone.setEntityTreeMetadataMap(new LinkedHashMap<>(this.entityTreeMetadataMap));
        }
        return clone;
    }

    /**
     * The GL flag is set only when the entity _Type_ marks a multi-language text field. Other
     * types are left unchanged.
     */
    public void modifyMuliLang(Boolean gl) {
        if (MetaNodeConstants.MULI_LANG_TEXT_FIELD.equals(getEntityMetadataMap().get("_Type_"))) {
            getEntityMetadataMap().put("GL", gl);
        }
    }

    public void modifyBaseDataProp(String id) {
        if (MetaNodeConstants.BASE_DATA_PROP_FIELD.equals(getEntityMetadataMap().get("_Type_"))) {
            getEntityMetadataMap().put("RefBaseFieldId", id);
        }
    }

    /**
     * Turns an entry-field appearance into a plain field appearance. Any other form _Type_ is left
     * alone.
     */
    public void modifyEntryField() {
        if ("EntryFieldAp".equals(getFormMetadataMap().get("_Type_"))) {
            getFormMetadataMap().put("_Type_", "FieldAp");
        }
    }

    /**
     * Each rule entry overwrites the same key in the form map, which must be set, and in the
     * entity-tree and entity maps only when those exist.
     */
    public void modifyFieldRule(Map<String, Object> fieldRuleMap) {
        for (Map.Entry<String, Object> ruleEntry : fieldRuleMap.entrySet()) {
            String ruleKey = ruleEntry.getKey();
            Object ruleValue = ruleEntry.getValue();

            getFormMetadataMap().put(ruleKey, ruleValue);

            if (getEntityTreeMetadataMap() != null) {
                getEntityTreeMetadataMap().put(ruleKey, ruleValue);
            }

            if (getEntityMetadataMap() != null) {
                getEntityMetadataMap().put(ruleKey, ruleValue);
            }
        }
    }

    public void addTable(String tableName) {
        getEntityMetadataMap().put("TableName", tableName);
    }

    public void modifyFieldName(String fieldName) {
        if (refMetadataNode.getFieldParam().isAutoGenFieldName()) {
            getEntityMetadataMap().put("FieldName", fieldName);
        }
    }

    /**
     * Merges plugins by class name. Any existing Plugins list is kept, and any parameter whose
     * class name is already in it is skipped. Example: existing [A] plus params [A, B] gives [A,
     * B]. The class-name set is built once before the loop, so a class name repeated inside
     * pluginParamList is added each time.
     */
    public void addFormPlugin(List<FormPluginParam> pluginParamList) {
        Map<String, Object> formMetadataMap = getFormMetadataMap();
        // When Plugins is present, the existing list is appended to in place, so it must be
        // mutable. Otherwise a new list is created and stored at the end.
        List<Map<String, Object>> pluginList = Optional.ofNullable((List<Map<String, Object>>) formMetadataMap.get("Plugins")).orElseGet(
                () -> new ArrayList<>(pluginParamList.size())
        );
        Set<String> containPlugins = pluginList.stream().map(plugin -> String.valueOf(plugin.get("ClassName"))).collect(Collectors.toSet());
        pluginParamList.forEach(formPluginParam -> {
            if (CollectionUtils.isNotEmpty(containPlugins) && containPlugins.contains(formPluginParam.getClassName())) {
                return;
            }
            Map<String, Object> plugin = ImmutableMap.<String, Object>builder()
                    .put("FPK", "")
                    .put("_Type_", "Plugin")
                    .put("Description", formPluginParam.getDescription())
                    .put("ClassName", formPluginParam.getClassName())
                    .put("Enabled", formPluginParam.getEnable())
                    .put("BizAppId", "")
                    .build();
            pluginList.add(plugin);
        });
        formMetadataMap.put("Plugins", pluginList);
    }

    public String getFieldName() {
        return (String) getEntityMetadataMap().get("FieldName");
    }

    public void modifyName(String name) {
        if (getFormMetadataMap() != null) {
            getFormMetadataMap().put("Name", name);
        }
        if (getEntityMetadataMap() != null) {
            getEntityMetadataMap().put("Name", name);
        }
        if (getEntityTreeMetadataMap() != null) {
            getEntityTreeMetadataMap().put("Name", name);
        }
    }

    /**
     * Renames the top-level formmeta and entitymeta maps of the origin design map, then this
     * node's own maps.
     */
    public void modifyRootName(String name) {
        Map<String, Object> formMetaMap = (Map) MetadataContext.get().getOriginMetadataNodeMap().get("formmeta");
        Map<String, Object> entityMetaMap = (Map) MetadataContext.get().getOriginMetadataNodeMap().get("entitymeta");
        formMetaMap.put("Name", name);
        entityMetaMap.put("Name", name);
        modifyName(name);
    }

    /**
     * A table already recorded for this field number is reused; otherwise one is derived. The
     * result is recorded back so that later nodes with the same number get the same table and the
     * numbering moves past it. When the root has no TableName, the derived value is "", and "" is
     * both written and recorded.
     */
    public void addMulBaseDataTableName() {
        FieldParam fieldParam = refMetadataNode.getFieldParam();

        String tableName = keyTableNameMap.get(fieldParam.getNumber());

        if (StringUtils.isEmpty(tableName)) {
            tableName = getMulTableName();
        }

        getEntityMetadataMap().put("TableName", tableName);
        keyTableNameMap.put(fieldParam.getNumber(), tableName);
    }

    /**
     * Returns "" when the root node or its TableName is missing. A table field set on the field
     * param takes precedence. Otherwise the main table name is cut to the maximum prefix length
     * and then numbered.
     */
    private String getMulTableName() {
        String mainTableName = (String) Optional.ofNullable(MetadataContext.get().getRootNode())
                .map(it -> it.getEntityMetadataMap())
                .map(it -> it.get("TableName"))
                .orElse("");

        if (StringUtils.isEmpty(mainTableName)) {
            return "";
        }

        String mulBaseDataTableName = refMetadataNode.getFieldParam().getTableField();
        if (StringUtils.isNotEmpty(mulBaseDataTableName)) {
            return mulBaseDataTableName;
        }

        String mainTableNamePrefix = getMainTablePrefix(mainTableName);

        return getMulTableName(mainTableNamePrefix);
    }

    /**
     * Scans every recorded table name for an exact match of prefix_m followed by one or two
     * digits, and returns the highest index plus one. Example: with prefix t_abc and recorded
     * t_abc_m1, t_abc_m3 and t_abc_m100, the third name does not match, the maximum is 3, and the
     * result is t_abc_m4. With no matches the result is t_abc_m1.
     */
    private String getMulTableName(String mainTableNamePrefix) {
        String regex = mainTableNamePrefix + "_m(\\d{1,2})";
        Pattern pattern = Pattern.compile(regex);
        int maxIndex = 0;
        for (Map.Entry<String, String> mapEntry : keyTableNameMap.entrySet()) {
            String tableName = mapEntry.getValue();
            Matcher matcher = pattern.matcher(tableName);
            if (!matcher.matches()) {
                continue;
            }
            String indexStr = matcher.group(1);
            int index = Integer.parseInt(indexStr);
            if (index > maxIndex) {
                maxIndex = index;
            }
        }
        return mainTableNamePrefix + "_m" + (maxIndex + 1);
    }

    /**
     * A name no longer than MUL_TABLE_NAME_PREFIX_MAX_LENGTH is returned whole. A longer one keeps
     * only its first characters up to that length.
     */
    private String getMainTablePrefix(String mainTableName) {
        if (mainTableName.length() <= MetaNodeConstants.MUL_TABLE_NAME_PREFIX_MAX_LENGTH) {
            return mainTableName;
        }
        return mainTableName.substring(0, MetaNodeConstants.MUL_TABLE_NAME_PREFIX_MAX_LENGTH);
    }

    /**
     * The same type value goes under _Type_ in the entity map but under Type in the entity-tree
     * map, and both maps must be set.
     */
    public void modifyFieldType(String type) {
        getEntityMetadataMap().put("_Type_", type);
        getEntityTreeMetadataMap().put("Type", type);
    }

    private <T> T getFormNodeValue(String nodeKey) {
        return (T) getFormMetadataMap().get(nodeKey);
    }

    private <T> T getEntityNodeValue(String nodeKey) {
        return (T) getEntityMetadataMap().get(nodeKey);
    }

    /**
     * The type is changed only when the current entity _Type_ equals originType, so calling this
     * again after a change does nothing.
     */
    public void modifyFieldType(String originType, String newType) {
        if (StringUtils.equals((String) getEntityNodeValue("_Type_"), originType)) {
            modifyFieldType(newType);
        }
    }


    @Override
    public String toString() {
        return "MetadataSingleNode{" +
                "id='" + id + '\'' +
                ", number='" + number + '\'' +
                ", parentNumber='" + parentNumber + '\'' +
                '}';
    }

    /**
     * Does nothing for an empty rule map. Otherwise the rules are merged into a Features sub-map
     * of the entity map, which is created with _Type_ Features if absent. Incoming keys overwrite
     * existing ones.
     */
    public void modifyFeaturesRule(Map<String, Object> featureRuleMap) {
        if (CollectionUtils.isEmpty(featureRuleMap)) {
            return;
        }
        Map<String, Object> entityMetadataMap = this.getEntityMetadataMap();
        Map<String, Object> featuresMap = (Map<String, Object>) entityMetadataMap.computeIfAbsent(FEATURES, key -> {
            Map<String, Object> newFeaturesMap = Maps.newHashMapWithExpectedSize(16);
            newFeaturesMap.put("_Type_", FEATURES);
            return newFeaturesMap;
        });
        featuresMap.putAll(featureRuleMap);
    }

    /**
     * Creates SplitTables if absent and adds an entry unless one already has this suffix. Example:
     * with existing suffix _a, appending _a returns early and _b adds an entry. The scan also
     * writes an empty Suffix into any entry that lacks one.
     */
    public void appendSplitTable(String suffix) {
        Map<String, Object> entityMetadataMap = getEntityMetadataMap();
        List<Map<String, Object>> splitTableList = (List<Map<String, Object>>) entityMetadataMap.computeIfAbsent("SplitTables",
                split -> Lists.newArrayListWithCapacity(10));

        for (Map<String, Object> splitTableMap : splitTableList) {
            String existSuffix = (String) splitTableMap.computeIfAbsent("Suffix", split -> "");
            if (suffix.equals(existSuffix)) {
                return;
            }
        }
        splitTableList.add(this.getSplitTableMap(suffix));
    }

    /**
     * Each call generates a fresh Id, so two entries built for the same suffix would differ in Id.
     */
    private Map<String, Object> getSplitTableMap(String suffix) {
        Map<String, Object> splitTableMap = Maps.newLinkedHashMapWithExpectedSize(16);
        splitTableMap.put("_Type_", "SplitTable");
        splitTableMap.put("Suffix", suffix);
        splitTableMap.put("Description", "split table " + suffix);
        splitTableMap.put("Id", ID.genStringId());
        return splitTableMap;
    }

    /**
     * Does nothing when there is no entity map. Otherwise it goes through modifyFieldRule, which
     * also writes Suffix into the form map, so that map must be set too, and into the entity-tree
     * map when one exists.
     */
    public void modifySuffix(String suffix) {
        Optional.ofNullable(getEntityMetadataMap()).ifPresent(entityMetadataMap -> {
            Map<String, Object> suffixRuleMap = ImmutableMap.of("Suffix", suffix);
            modifyFieldRule(suffixRuleMap);
        });
    }

}
