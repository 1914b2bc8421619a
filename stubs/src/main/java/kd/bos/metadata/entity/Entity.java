package kd.bos.metadata.entity;

import java.util.Map;

/**
 * Host platform stand-in: the root item of an entity's metadata.
 */
public class Entity extends EntityItem<Entity> {

    public Entity(Map<String, Object> item) {
        super(item);
    }

    public void setTemplate(boolean template) {
        put("IsTemplate", template);
    }

    public void setdbRoute(String dbRoute) {
        put("DBRoute", dbRoute);
    }
}
