package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.EntryProp;

/**
 * Host platform stand-in: the type of an entity (a form's data), with its entries.
 */
public class MainEntityType extends EntityType {

    private String version;

    public MainEntityType() {
    }

    public MainEntityType(String name) {
        super(name);
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * @return this type under its name, then every entry type (at any depth) under its key
     */
    public Map<String, EntityType> getAllEntities() {
        Map<String, EntityType> entities = new LinkedHashMap<>();
        entities.put(getName(), this);
        addEntries(this, entities);
        return entities;
    }

    private static void addEntries(DynamicObjectType type, Map<String, EntityType> entities) {
        for (IDataEntityProperty property : type.getProperties()) {
            if (property instanceof EntryProp) {
                EntityType entryType = (EntityType) ((EntryProp) property).getDynamicCollectionItemPropertyType();
                entities.put(property.getName(), entryType);
                addEntries(entryType, entities);
            }
        }
    }

    /**
     * @return the properties of this type and of its entries, by name
     */
    public Map<String, IDataEntityProperty> getAllFields() {
        Map<String, IDataEntityProperty> fields = new LinkedHashMap<>();
        getAllEntities().values().forEach(entity -> entity.getProperties().forEach(property -> {
            if (!(property instanceof EntryProp)) {
                fields.putIfAbsent(property.getName(), property);
            }
        }));
        return fields;
    }

    /**
     * @return the property of that name in this type or one of its entries, or null
     */
    public IDataEntityProperty findProperty(String name) {
        return getAllEntities().values().stream().map(entity -> entity.getProperties().get(name))
                .filter(property -> property != null).findFirst().orElse(null);
    }
}
