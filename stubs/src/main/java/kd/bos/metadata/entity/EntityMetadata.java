package kd.bos.metadata.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.AbstractMetadata;

/**
 * Host platform stand-in: an entity's metadata, its items read from and written to the entitymeta
 * items of its designer metadata.
 */
public class EntityMetadata extends AbstractMetadata {

    private final List<Map<String, Object>> itemMaps;
    private final List<EntityItem<?>> items = new ArrayList<>();
    private String parentId;
    private String inheritPath;
    private String devType;
    private String masterId;

    public EntityMetadata(String id, List<Map<String, Object>> itemMaps) {
        this.itemMaps = itemMaps;
        for (Map<String, Object> item : itemMaps) {
            if (!items.isEmpty()) {
                items.add(new EntityItem<>(item));
            } else if ("BaseEntity".equals(item.get("_Type_"))) {
                items.add(new BaseEntity(item));
            } else if ("QueryEntity".equals(item.get("_Type_"))) {
                items.add(new QueryEntity(item));
            } else {
                items.add("BillEntity".equals(item.get("_Type_")) ? new BillEntity(item) : new Entity(item));
            }
        }
        super.setId(id);
    }

    public List<EntityItem<?>> getItems() {
        return items;
    }

    public List<Map<String, Object>> getItemMaps() {
        return itemMaps;
    }

    public Entity getRootEntity() {
        return (Entity) items.get(0);
    }

    public EntityItem<?> getItemById(String id) {
        return items.stream().filter(item -> id != null && id.equals(item.getId())).findFirst().orElse(null);
    }

    /**
     * Gives the entity a new id, the id of its root item too.
     */
    @Override
    public void setId(String id) {
        String oldId = getId();
        for (Map<String, Object> item : itemMaps) {
            if (oldId != null && oldId.equals(item.get("ParentId"))) {
                item.put("ParentId", id);
            }
        }
        getRootEntity().getItem().put("Id", id);
        super.setId(id);
    }

    /**
     * @return the id of the template or base form this entity's form was made from
     */
    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getInheritPath() {
        return inheritPath;
    }

    public void setInheritPath(String inheritPath) {
        this.inheritPath = inheritPath;
    }

    /**
     * @return "2" for an extension, else "0"
     */
    public String getDevType() {
        return devType;
    }

    public void setDevType(String devType) {
        this.devType = devType;
    }

    public String getMasterId() {
        return masterId;
    }

    public void setMasterId(String masterId) {
        this.masterId = masterId;
    }

    public void setModelType(String modelType) {
        getRootEntity().getItem().put("ModelType", modelType);
    }

    public void setKey(String key) {
        getRootEntity().setKey(key);
    }

    public void setName(LocaleString name) {
        getRootEntity().getItem().put("Name", name.getLocaleValue());
    }

    public void setBizappId(String bizappId) {
        getRootEntity().getItem().put("BizappId", bizappId);
    }
}
