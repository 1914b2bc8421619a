/*
 * Removes from the shared design metadata every non-inherited node whose key equals an entry key
 * or entry field number in the request. Only handle(MetadataGenParam) does this work; the
 * no-argument handle does nothing. After all removals, the parser's key-id map is rebuilt so that
 * lookups no longer return the removed nodes.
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
import kd.hdtc.hrdbs.common.pojo.metadata.EntryParam;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenParam;

/**
 * @description:移除与分录及分录字段同标识且非继承的原有节点
 *
 */
public class EntryMetadataNodeClear extends MetadataHandle {

    private List<String> removeContainerList;

    @Override
    public void handle() {

    }

    public void handle(MetadataGenParam metadataGenParam) {
        removeContainerList = getRemoveFieldNode(metadataGenParam);
        doRemove(removeContainerList);
    }

    private void doRemove(List<String> removeNodeList) {
        for (String node : removeNodeList) {
            this.getMetadataContext().remove(node);
        }
        // This runs once, after every removal, so the map reflects the final node set.
        this.getMetadataContext().getDesignMetadataParser().initKeyIdMap();
    }

    @SuppressWarnings("unchecked")
    private List<String> getRemoveFieldNode(MetadataGenParam metadataGenParam) {
        List<EntryParam> entryParamList = metadataGenParam.getEntryParamList();
        // Keying by Key stores a node once even if it matches both an entry and a field, and keeps
        // the item order.
        LinkedHashMap<String, Map<String, Object>> removeFieldMap = new LinkedHashMap<>();
        // A missing origin map, formmeta or Items list yields an empty list, and then nothing is
        // removed.
        List<Map<String, Object>> mapList = Optional.ofNullable(this.getMetadataContext().getOriginMetadataNodeMap())
                .map(node -> (Map<String, Object>) node.get("formmeta"))
                .map(formMeta -> (List<Map<String, Object>>) formMeta.get("Items"))
                .orElseGet(() -> Lists.newArrayList());
        // In the first pass, collect the ids of inherited items so the second pass can skip them.
        // An item without Inherit counts as not inherited.
        Set<String> idSet = new HashSet<>();
        for (Map<String, Object> item : mapList) {
            String id = (String) item.get("Id");
            if ((boolean) item.getOrDefault("Inherit", Boolean.FALSE)) {
                idSet.add(id);
            }
        }

        for (Map<String, Object> item : mapList) {
            // A missing Key becomes "", which matches no entry key or field number unless one is
            // itself empty. Example: a non-inherited item with Key "entryentity" whose entryKey is
            // "entryentity" is removed.
            String key = (String) item.getOrDefault("Key", "");
            String id = (String) item.get("Id");
            entryParamList.forEach(
                    entryParam -> {
                        if (!idSet.contains(id) && key.equals(entryParam.getEntryKey())) {
                            removeFieldMap.put(key, item);
                        }
                        entryParam.getFieldParamList().forEach(
                                fieldParam -> {
                                    if (!idSet.contains(id) && key.equals(fieldParam.getNumber())) {
                                        removeFieldMap.put(key, item);
                                    }
                                }
                        );
                    });
        }
        // Keys, not ids, are returned, and doRemove removes nodes by key.
        return new ArrayList<>(removeFieldMap.keySet());
    }
}
