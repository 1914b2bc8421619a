package kd.bos.metadata.entity;

import java.util.Map;

import kd.bos.metadata.AbstractElement;

/**
 * Host platform stand-in: an item of an entity's metadata (the entity itself, a field, an entry),
 * read from its designer map.
 */
public class EntityItem<T> extends AbstractElement {

    public EntityItem(Map<String, Object> item) {
        super(item);
    }
}
