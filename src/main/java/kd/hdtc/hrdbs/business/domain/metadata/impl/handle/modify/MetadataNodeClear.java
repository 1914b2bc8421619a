/*
 * Finds form items in the original metadata that are not marked inherited and removes them from
 * the context by key. Container removal runs before field removal. The container list is empty
 * here, so subclasses supply it by overriding getRemoveContainerNodeList.
 */
package kd.hdtc.hrdbs.business.domain.metadata.impl.handle.modify;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import kd.hdtc.hrdbs.business.domain.metadata.impl.handle.MetadataHandle;

public class MetadataNodeClear extends MetadataHandle {

    /**
     * 待移除的容器节点
     */
    private List<String> removeContainerList;

    /**
     * 待移除的字段节点
     */
    private List<String> removeFieldList;

    @Override
    public void handle() {
        this.removeFieldList = getRemoveFieldNode();
        this.removeContainerList = getRemoveContainerNodeList();
        doRemove(removeContainerList);
        doRemove(removeFieldList);
    }

    protected void doRemove(List<String>  removeNodeList) {
        for (String node : removeNodeList) {
            getMetadataContext().remove(node);
        }
    }

    /**
     * 获取需要移除的容器节点
     */
    protected List<String> getRemoveContainerNodeList() {
        return Lists.newArrayList();
    }

    /**
     * 获取需要移除的字段
     */
    protected List<String> getRemoveFieldNode() {
        // Collects keys from formmeta Items; a missing origin map, formmeta or Items gives an
        // empty list.
        LinkedHashMap<String, Map<String, Object>> removeFieldMap = new LinkedHashMap<>();

        List<Map<String, Object>> mapList = (List<Map<String, Object>>) Optional.ofNullable(getMetadataContext().getOriginMetadataNodeMap())
                .map(it1 -> it1.get("formmeta"))
                .map(it1 -> ((Map<String, Object>) it1).get("Items"))
                .orElseGet(() -> Lists.newArrayList());

        // An item missing the Inherit flag counts as not inherited, and any item whose Id matches
        // an inherited item's Id is kept.
        Set<String> idSet = new HashSet<>();
        for (Map<String, Object> it : mapList) {
            final String id = (String) it.get("Id");
            if ((Boolean) it.getOrDefault("Inherit", Boolean.FALSE)) {
                idSet.add(id);
            }
        }

        // Keys are deduplicated in first-seen order, and an item without a Key is recorded under
        // the empty string.
        for (Map<String, Object> it : mapList) {
            Object key = it.getOrDefault("Key", "");
            final String id = (String) it.get("Id");
            if (!idSet.contains(id)) {
                removeFieldMap.put((String)key, it);
            }
        }
        return new ArrayList<>(removeFieldMap.keySet());
    }
}
