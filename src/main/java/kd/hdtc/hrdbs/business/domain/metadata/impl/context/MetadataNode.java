/*
 * Wraps a list of raw metadata node maps and keeps an index from each node's key to its map, so
 * lookups, contains checks and removals do not scan the list. The key field defaults to "Key".
 * Because the constructor calls getNodeKey, a subclass override must not rely on subclass fields
 * that are still unset at that point. Subclasses define how a single node is added.
 */
package kd.hdtc.hrdbs.business.domain.metadata.impl.context;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public abstract class MetadataNode {

    private static final Log LOG = LogFactory.getLog(MetadataNode.class);

    protected final List<Map<String, Object>> nodeList;

    protected Map<String, Map<String, Object>> nodeMap;

    public MetadataNode(List<Map<String, Object>> nodeList) {
        this.nodeList = nodeList;
        // The index is built once, and on duplicate keys the first node wins.
        this.nodeMap = nodeList.stream()
                .collect(Collectors.toMap(it -> (String) it.get(this.getNodeKey()), Function.identity(), (oldValue, newValue) -> oldValue));
    }

    protected String getNodeKey() {
        return "Key";
    }

    /**
     * The key is taken out of the index first, then the same map is removed from the list by
     * equality. When the key is not indexed, the list is left untouched and false is returned.
     * Because the index keeps the first duplicate, any later nodes with the same key stay in the
     * list.
     */
    public boolean remove(String node) {
        Map<String, Object> objectMap = nodeMap.remove(node);
        if (Objects.isNull(objectMap)) {
            return false;
        }
        return nodeList.remove(objectMap);
    }

    public Map<String, Object> getNode(String nodeKey) {
        return nodeMap.get(nodeKey);
    }

    public abstract void add(MetadataSingleNode singleNode);

    public boolean contains(String nodeKey) {
        return nodeMap.containsKey(nodeKey);
    }
}
