package kd.bos.metadata.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.metadata.AbstractMetadata;

/**
 * Host platform stand-in: an entity's runtime metadata, its items read from the entitymeta of its
 * designer metadata.
 */
public class EntityMetadata extends AbstractMetadata {

    private final List<EntityItem<?>> items = new ArrayList<>();

    public EntityMetadata(String id, List<Map<String, Object>> itemMaps) {
        setId(id);
        for (Map<String, Object> item : itemMaps) {
            if (items.isEmpty()) {
                items.add("BaseEntity".equals(item.get("_Type_")) ? new BaseEntity(item) : new Entity(item));
            } else {
                items.add(new EntityItem<>(item));
            }
        }
    }

    public List<EntityItem<?>> getItems() {
        return items;
    }

    public Entity getRootEntity() {
        return (Entity) items.get(0);
    }

    public EntityItem<?> getItemById(String id) {
        return items.stream().filter(item -> item.getId().equals(id)).findFirst().orElse(null);
    }
}
