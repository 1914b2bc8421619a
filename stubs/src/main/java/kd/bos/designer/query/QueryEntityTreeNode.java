package kd.bos.designer.query;

import java.util.List;

/**
 * Host platform stand-in: an entity in the tree of a query's joins.
 */
public class QueryEntityTreeNode {

    private String entityAlias;
    private String entityNumber;
    private QueryEntityTreeNode parent;
    private List<QueryEntityTreeNode> childList;

    public void setEntityAlias(String entityAlias) {
        this.entityAlias = entityAlias;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public void setParent(QueryEntityTreeNode parent) {
        this.parent = parent;
    }

    public List<QueryEntityTreeNode> getChildList() {
        return childList;
    }

    public void setChildList(List<QueryEntityTreeNode> childList) {
        this.childList = childList;
    }
}
