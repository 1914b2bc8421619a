package kd.bos.metadata.entity;

import java.util.Map;

/**
 * Host platform stand-in: the root item of an entity's metadata.
 */
public class Entity extends EntityItem<Entity> {

    public Entity(Map<String, Object> item) {
        super(item);
    }
}
