/*
 * Wraps a designer metadata map whose top-level nodes ("formmeta", "entitymeta", "entitytree",
 * "ui") each hold an "Items" list. It reads and appends to those lists in place and builds lookups
 * by key and id. The four lookup maps are built together on the first getSingleNode call and are
 * then reused until setInited(false) forces a rebuild. getIdByNumber and containsNode read only
 * keyIdMap, so initKeyIdMap or getSingleNode must run first.
 */
package kd.hdtc.hrdbs.business.domain.metadata.impl.context;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hdtc.hrdbs.common.util.CollectionUtils;

public class DesignMetadataParser {

    private static final Log LOG = LogFactory.getLog(DesignMetadataParser.class);

    private Map<String, Object> designerMetadataMap;

    private Map<String, Map<String, Object>> formMetadataMap;

    private Map<String, Map<String, Object>> entityMetadataMap;

    private Map<String, Map<String, Object>> entityTreeMetadataMap;

    private Map<String, String> keyIdMap;

    private String entityNumber;

    private boolean inited = false;

    public DesignMetadataParser(Map<String, Object> designerMetadataMap) {
        this.designerMetadataMap = designerMetadataMap;
    }

    public DesignMetadataParser(Map<String, Object> designerMetadataMap, String entityNumber) {
        this.designerMetadataMap = designerMetadataMap;
        this.entityNumber = entityNumber;
    }

    /**
     * Returns the stored list itself, so changes to it change the designer map. When the map, the
     * node or its Items list is missing, it returns a new empty list whose changes are not kept.
     */
    private List<Map<String, Object>> getNodeInfo(Map<String, Object> designerMetadataMap, String nodeKey) {
        return Optional.ofNullable(designerMetadataMap)
                .map(it -> (Map<String, Object>) it.get(nodeKey))
                .map(it -> (List<Map<String, Object>>) it.get("Items"))
                .orElseGet(ArrayList::new);
    }

    /**
     * 新增表单节点元数据
     * @param formMetadataList  需要新增的表单节点
     */
    public void addFormMetadata(List<Map<String, Object>> formMetadataList) {
        // The "formmeta" node must exist. If its Items list is missing or empty, the caller's list
        // object is stored as the new Items.
        Map<String, Object> metadataMap = (Map<String, Object>) designerMetadataMap.get("formmeta");
        List<Map<String, Object>> metadataItemList = (List<Map<String, Object>>) metadataMap.get("Items");
        if (CollectionUtils.isEmpty(metadataItemList)) {
            metadataMap.put("Items", formMetadataList);
        } else {
            metadataItemList.addAll(formMetadataList);
        }
    }

    /**
     * 新增实体数据分录
     * @param entityMetaList  需要新增的实体数据节点
     */
    public void addEntityMeta(List<Map<String, Object>> entityMetaList) {
        // Appends to the "Operations" list of the first entity item, not to Items. It does nothing
        // when Items is missing or empty, and that first item must carry an Operations list.
        Map<String, Object> metadataMap = (Map<String, Object>) designerMetadataMap.get("entitymeta");
        List<Map<String, Object>> metadataItemList = (List<Map<String, Object>>) metadataMap.get("Items");
        if (CollectionUtils.isEmpty(metadataItemList)) {
            return;
        }
        List<Map<String, Object>> metadataOperationList = (List<Map<String, Object>>) metadataItemList.get(0).get("Operations");
        metadataOperationList.addAll(entityMetaList);
    }

    public List<Map<String, Object>> getFormMetadata() {
        return getNodeInfo(designerMetadataMap, "formmeta");
    }

    public List<Map<String, Object>> getEntityTreeMetadata() {
        return getNodeInfo(designerMetadataMap, "entitytree");
    }

    public List<Map<String, Object>> getEntityMetadata() {
        return getNodeInfo(designerMetadataMap, "entitymeta");
    }

    public List<Map<String, Object>> getListMetadata() {
        // Returns the "Items" list under ListMeta, or a new empty list when there is none.
        return (List<Map<String, Object>>) Optional.ofNullable(getListRootNode())
                .map(it -> it.get("Items")).orElseGet(Lists::newArrayList);
    }

    /**
     * 返回列表根节点信息
     */
    public Map<String, Object> getListRootNode() {
        // Returns the "ListMeta" map of the first form item. If any step is missing it returns a
        // new empty map, and writes to that map are not kept.
        return Optional.ofNullable(designerMetadataMap)
                .map(it -> (Map<String, Object>) it.get("formmeta"))
                .map(it -> (List<Map<String, Object>>) it.get("Items"))
                .filter(Objects::nonNull)
                .filter(it -> !it.isEmpty())
                .map(it -> it.get(0))
                .map(it -> (Map<String, Object>) it.get("ListMeta"))
                .orElseGet(Maps::newHashMap);
    }

    public List<Map<String, Object>> getUiMetadata() {
        return getNodeInfo(designerMetadataMap, "ui");
    }

    public MetadataSingleNode getSingleNode(String propNumber) {
        this.initNodeMap();
        MetadataSingleNode metadataSingleNode = new MetadataSingleNode();
        metadataSingleNode.setNumber(propNumber);
        // When no form item has this key, the id is null.
        metadataSingleNode.setId(keyIdMap.get(propNumber));
        metadataSingleNode.setFormMetadataMap(formMetadataMap.get(metadataSingleNode.getId()));
        // The entry form map is the same form item object, so edits made through it change that
        // form item.
        metadataSingleNode.setEntryFormMetadataMap(formMetadataMap.get(metadataSingleNode.getId()));
        metadataSingleNode.setEntityMetadataMap(entityMetadataMap.get(metadataSingleNode.getId()));
        metadataSingleNode.setEntityTreeMetadataMap(entityTreeMetadataMap.get(metadataSingleNode.getId()));
        return metadataSingleNode;
    }

    private void initNodeMap() {
        if (!inited) {
            // When keys repeat, the first item wins. Form items with Key "name" and ids A and B
            // give name → A. Every form item needs an "Id", because Collectors.toMap throws
            // NullPointerException on a null value.
            this.keyIdMap = this.getFormMetadata().stream()
                    .collect(Collectors.toMap(it -> (String) it.get("Key"), it -> (String) it.get("Id"), (it1, it2) -> it1));
            this.formMetadataMap = this.getFormMetadata().stream()
                    .collect(Collectors.toMap(it -> (String) it.get("Id"), it -> it, (it1, it2) -> it1));
            this.entityMetadataMap = this.getEntityMetadata()
                    .stream()
                    .collect(Collectors.toMap(it -> (String) it.get("Id"), it -> it, (it1, it2) -> it1));
            // The map is sized from the top-level nodes only; nested entry nodes add more entries.
            this.entityTreeMetadataMap = Maps.newHashMapWithExpectedSize(this.getEntityTreeMetadata().size());
            this.buildEntityTreeMetadataMap(this.getEntityTreeMetadata());
            inited = true;
        }
    }

    /**
     * Indexes entity tree nodes by id, descending into entry and sub-entry entities.
     */
    private void buildEntityTreeMetadataMap(List<Map<String, Object>> entityTreeMap) {
        entityTreeMap.forEach(entityTreeMetadata -> {
            // Here a later node with the same id replaces an earlier one, unlike the first-wins
            // maps built above.
            this.entityTreeMetadataMap.put((String) entityTreeMetadata.get("Id"), entityTreeMetadata);
            // Only entry and sub-entry nodes are descended into, and such a node must carry an
            // Items list.
            if ("EntryEntity".equals(entityTreeMetadata.get("Type"))
                    || "SubEntryEntity".equals(entityTreeMetadata.get("Type"))) {
                List<Map<String, Object>> entryItemList = (List<Map<String, Object>>) entityTreeMetadata.get("Items");
                this.buildEntityTreeMetadataMap(entryItemList);
            }
        });
    }

    /**
     * Passing false makes the next getSingleNode rebuild all four maps from the current lists, for
     * example after addFormMetadata.
     */
    public void setInited(boolean inited) {
        this.inited = inited;
    }

    /**
     * Rebuilds only the key-to-id map and leaves inited and the other maps untouched.
     */
    public void initKeyIdMap() {
        this.keyIdMap = this.getFormMetadata().stream()
                .collect(Collectors.toMap(it -> (String) it.get("Key"), it -> (String) it.get("Id"), (it1, it2) -> it1));
    }

    public String getIdByNumber(String number) {
        return this.keyIdMap.get(number);
    }

    public boolean containsNode(String nodeKey) {
        return keyIdMap.containsKey(nodeKey);
    }

}
