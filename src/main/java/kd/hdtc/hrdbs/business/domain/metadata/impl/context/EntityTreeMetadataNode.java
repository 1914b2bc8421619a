/*
 * Appends the entity tree metadata map carried by a single node to the inherited node list.
 */
package kd.hdtc.hrdbs.business.domain.metadata.impl.context;

import java.util.List;
import java.util.Map;

public class EntityTreeMetadataNode extends MetadataNode {
    public EntityTreeMetadataNode(List<Map<String, Object>> nodeList) {
        super(nodeList);
    }

    @Override
    public void add(MetadataSingleNode singleNode) {
        this.nodeList.add(singleNode.getEntityTreeMetadataMap());
    }
}
