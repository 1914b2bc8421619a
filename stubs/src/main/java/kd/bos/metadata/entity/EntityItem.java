package kd.bos.metadata.entity;

import java.util.Map;

/**
 * Host platform stand-in: an item of an entity's metadata (the entity itself, a field, an entry),
 * read from its designer map.
 */
public class EntityItem<T> {

    private final Map<String, Object> item;

    public EntityItem(Map<String, Object> item) {
        this.item = item;
    }

    public String getId() {
        return (String) item.get("Id");
    }

    public String getKey() {
        return (String) item.get("Key");
    }

    protected Object get(String name) {
        return item.get(name);
    }
}
