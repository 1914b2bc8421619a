/*
 * Collects entity metadata items: add appends a single node's entity metadata map.
 * getKeyTableNameMap maps each item's Key to its TableName, skips items with no TableName, and
 * lets a later duplicate Key replace an earlier one.
 */
package kd.hdtc.hrdbs.business.domain.metadata.impl.context;

import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import kd.hdtc.hrdbs.common.util.StringUtils;

public class EntityMetadataNode extends MetadataNode {

    public EntityMetadataNode(final List<Map<String, Object>> nodeList) {
        super(nodeList);
    }

    @Override
    public void add(MetadataSingleNode singleNode) {
        this.nodeList.add(singleNode.getEntityMetadataMap());
    }

    public Map<String, String> getKeyTableNameMap() {
        Map<String, String> keyTableNameMap = Maps.newHashMapWithExpectedSize(16);
        for (final Map<String, Object> objectMap : nodeList) {
            String tableName = (String) objectMap.get("TableName");
            if (StringUtils.isNotEmpty(tableName)) {
                keyTableNameMap.put((String) objectMap.get("Key"), tableName);
            }
        }
        return keyTableNameMap;
    }
}
