/*
 * A MetadataNode built from a node list whose add ignores every single node passed in.
 */
package kd.hdtc.hrdbs.business.domain.metadata.impl.context;

import java.util.List;
import java.util.Map;

public class UiMetadataNode extends MetadataNode{

    public UiMetadataNode(List<Map<String, Object>> nodeList) {
        super(nodeList);
    }

    @Override
    public void add(MetadataSingleNode singleNode) {

    }
}
