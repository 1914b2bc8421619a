/*
 * Appends a single node's form metadata. For an entry node it first edits the entry form map in
 * place: it turns on ShowSeq, sets both Id and EntryId to the node's id and sets Key to the node's
 * number. Because the map itself is edited, whatever else holds it sees these changes.
 */
package kd.hdtc.hrdbs.business.domain.metadata.impl.context;

import java.util.List;
import java.util.Map;

public class FormMetadataNode extends MetadataNode {

    public FormMetadataNode(List<Map<String, Object>> nodeList) {
        super(nodeList);
    }

    @Override
    public void add(MetadataSingleNode singleNode) {
        if (singleNode.isEntry()) {
            final Map<String, Object> map = singleNode.getEntryFormMetadataMap();
            map.put("ShowSeq", true);
            map.put("Id", singleNode.getId());
            map.put("EntryId", singleNode.getId());
            map.put("Key", singleNode.getNumber());
            // An existing value is kept, even false; only an absent one defaults to true.
            if (!map.containsKey("ShowSelChexkbox")) {
                map.put("ShowSelChexkbox", true);
            }
            this.nodeList.add(singleNode.getEntryFormMetadataMap());
        } else {
            this.nodeList.add(singleNode.getFormMetadataMap());
        }
    }
}
