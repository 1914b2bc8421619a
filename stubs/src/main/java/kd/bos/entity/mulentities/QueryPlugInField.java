package kd.bos.entity.mulentities;

import java.util.Map;

/**
 * Host platform stand-in: a plug-in of a query, read from the query's stored metadata.
 */
public class QueryPlugInField {

    private final Map<String, Object> item;

    public QueryPlugInField(Map<String, Object> item) {
        this.item = item;
    }

    public String getPluginName() {
        return (String) item.get("PluginName");
    }

    public String getPluginStatus() {
        return (String) item.get("PluginStatus");
    }
}
