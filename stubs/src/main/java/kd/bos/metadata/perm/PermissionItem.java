package kd.bos.metadata.perm;

import java.util.Map;

/**
 * Host platform stand-in: a permission item of a query, read from its stored metadata.
 */
public class PermissionItem {

    private final Map<String, Object> item;

    public PermissionItem(Map<String, Object> item) {
        this.item = item;
    }

    public String getId() {
        return (String) item.get("Id");
    }

    public String getItemId() {
        return (String) item.get("ItemId");
    }

    public String getIndex() {
        Object index = item.get("Index");
        return index == null ? null : index.toString();
    }
}
