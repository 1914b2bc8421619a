package kd.bos.entity.mulentities;

import java.util.Map;

/**
 * Host platform stand-in: a field a query selects, read from the query's stored metadata.
 */
public class QuerySelectField {

    private final Map<String, Object> item;

    public QuerySelectField(Map<String, Object> item) {
        this.item = item;
    }

    public String getId() {
        return (String) item.get("Id");
    }

    public String getAlias() {
        return (String) item.get("Alias");
    }

    public String getDisplayName() {
        return (String) item.get("DisplayName");
    }

    public String getLocaleDisplayName() {
        return getDisplayName();
    }
}
