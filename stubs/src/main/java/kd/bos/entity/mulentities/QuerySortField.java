package kd.bos.entity.mulentities;

import java.util.Map;

/**
 * Host platform stand-in: a field a query sorts by, read from the query's stored metadata.
 */
public class QuerySortField {

    private final Map<String, Object> item;

    public QuerySortField(Map<String, Object> item) {
        this.item = item;
    }

    public String getAlias() {
        return (String) item.get("Alias");
    }

    public String getDisplayName() {
        return (String) item.get("DisplayName");
    }

    public String getSortType() {
        return (String) item.get("SortType");
    }
}
