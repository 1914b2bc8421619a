package kd.bos.entity.list;

import java.util.Map;

/**
 * Host platform stand-in: an entity a query joins, read from the query's stored metadata.
 */
public class JoinEntity {

    private final Map<String, Object> item;

    public JoinEntity(Map<String, Object> item) {
        this.item = item;
    }

    public String getAlias() {
        return (String) item.get("Alias");
    }

    /**
     * @return the joined entity's number
     */
    public String getEntityName() {
        return (String) item.get("EntityName");
    }

    public String getDisplayName() {
        return (String) item.get("DisplayName");
    }

    public String getFKProperty() {
        return (String) item.get("FKProperty");
    }

    public String getProperty() {
        return (String) item.get("Property");
    }
}
