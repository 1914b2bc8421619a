/*
 * Wraps a list view's column items and its root node. It appends generated columns built from
 * single nodes and renames existing columns or the root in place. keyNodeMap is built once, in the
 * constructor, from the columns present then, so columns appended later through add are not found
 * by modifyName. When keys repeat, the first column wins.
 */
package kd.hdtc.hrdbs.business.domain.metadata.impl.context;

import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.id.ID;
import kd.bos.list.SeqColumnType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hdtc.hrdbs.common.util.CollectionUtils;

public class ListMetadataNode extends MetadataNode {

    private static final Log LOG = LogFactory.getLog(ListMetadataNode.class);

    /**
     * Pre-incremented for each generated column, so the first one gets Index 21 and Key
     * "listcolumnap21", the next 22. The counter is per instance and does not look at existing
     * column indexes.
     */
    private Integer nodeIndex = 20;

    private Map<String, Object> listRootNodeMap;

    private Map<String, Map<String, Object>> keyNodeMap;

    public ListMetadataNode(Map<String, Object> listRootNodeMap, List<Map<String, Object>> nodeList) {
        super(nodeList);
        this.listRootNodeMap = listRootNodeMap;
        this.keyNodeMap = nodeList.stream()
                .collect(Collectors.toMap(it -> (String) it.get("Key"), Function.identity(), (oldValue, newValue) -> oldValue));
    }

    @Override
    public void add(MetadataSingleNode singleNode) {
        this.nodeList.add(this.generateListNode(singleNode));
    }

    @Override
    protected String getNodeKey() {
        return "ListFieldId";
    }

    @SuppressWarnings("checkstyle:MagicNumber")
    private Map<String, Object> generateListNode(MetadataSingleNode singleNode) {
        Map<String, Object> listNodeMap = Maps.newLinkedHashMap();
        listNodeMap.put("ParentId", "gridview");
        listNodeMap.put("_Type_", "ListColumnAp");
        // The column title comes from the single node's form metadata "Name", so that map must be
        // set.
        listNodeMap.put("Name", this.getNodeName(singleNode));
        listNodeMap.put("Order", "NotOrder");
        listNodeMap.put("SeqColumnType", SeqColumnType.NotSeq.name());
        listNodeMap.put("Index", ++nodeIndex);
        listNodeMap.put("ListFieldId", singleNode.getNumber());
        listNodeMap.put("ColumnOrderAndFilter", true);
        // Each generated column gets a fresh id from ID.genStringId.
        listNodeMap.put("Id", ID.genStringId());
        listNodeMap.put("Key", "listcolumnap" + nodeIndex);
        return listNodeMap;
    }

    @SuppressWarnings("checkstyle:VisibilityModifier")
    public void modifyName(String nodeNameKey, String newNodeName) {
        Map<String, Object> nodePropMap = keyNodeMap.get(nodeNameKey);
        // An unknown key logs a warning and changes nothing.
        if (CollectionUtils.isEmpty(nodePropMap)) {
            LOG.warn("not find node info, please check. nodeName = {}", nodeNameKey);
            return;
        }
        // keyNodeMap holds the same map objects as nodeList, so the rename shows in the node list
        // as well.
        nodePropMap.put("Name", newNodeName);
    }

    @SuppressWarnings("checkstyle:VisibilityModifier")
    public void modifyRootName(String rootName) {
        // Writes into the root map given at construction. If that was the empty map
        // getListRootNode returns when ListMeta is missing, the name is not stored in the designer
        // data.
        listRootNodeMap.put("Name", rootName);
    }

    private String getNodeName(MetadataSingleNode singleNode) {
        return (String) singleNode.getFormMetadataMap().get("Name");
    }

}
