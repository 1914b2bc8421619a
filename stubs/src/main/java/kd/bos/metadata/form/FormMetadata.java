package kd.bos.metadata.form;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.AbstractElement;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.entity.EntityMetadata;

/**
 * Host platform stand-in: a form's metadata, read from and written to its designer metadata map.
 */
public class FormMetadata extends AbstractMetadata {

    private final Map<String, Object> designer;
    private EntityMetadata entityMetadata;

    public FormMetadata(Map<String, Object> designer) {
        this.designer = designer;
        super.setId((String) designer.get("id"));
        Map<String, Object> entityMeta = (Map<String, Object>) designer.get("entitymeta");
        if (entityMeta != null) {
            entityMetadata = new EntityMetadata(getId(), (List<Map<String, Object>>) entityMeta.get("Items"));
        }
    }

    private Map<String, Object> formMeta() {
        return (Map<String, Object>) designer.get("formmeta");
    }

    private Map<String, Object> root() {
        return ((List<Map<String, Object>>) formMeta().get("Items")).get(0);
    }

    /**
     * Gives the form a new id, the id of its root item too.
     */
    @Override
    public void setId(String id) {
        String oldId = getId();
        for (AbstractElement element : getItems()) {
            if (oldId != null && oldId.equals(element.getItem().get("ParentId"))) {
                element.getItem().put("ParentId", id);
            }
        }
        root().put("Id", id);
        designer.put("id", id);
        super.setId(id);
    }

    public List<AbstractElement> getItems() {
        return ((List<Map<String, Object>>) formMeta().get("Items")).stream().map(AbstractElement::new).collect(Collectors.toList());
    }

    public String getInheritPath() {
        return (String) designer.get("inheritPath");
    }

    public void setInheritPath(String inheritPath) {
        designer.put("inheritPath", inheritPath);
    }

    public void setModelType(String modelType) {
        designer.put("modelType", modelType);
        formMeta().put("ModelType", modelType);
    }

    public void setParentId(String parentId) {
        designer.put("parentId", parentId);
    }

    public void setDevType(String devType) {
        designer.put("devType", devType);
    }

    public void setKey(String key) {
        root().put("Key", key);
    }

    public void setName(LocaleString name) {
        formMeta().put("Name", name.getLocaleValue());
        root().put("Name", name.getLocaleValue());
    }

    public String getEntityId() {
        return (String) designer.getOrDefault("entityId", getId());
    }

    public void setEntityId(String entityId) {
        designer.put("entityId", entityId);
    }

    public void setBizappId(String bizappId) {
        designer.put("bizappid", bizappId);
    }

    public String getIsv() {
        return (String) designer.get("isv");
    }

    public void setIsv(String isv) {
        designer.put("isv", isv);
    }

    public EntityMetadata getEntityMetadata() {
        return entityMetadata;
    }

    public void bindEntityMetadata(EntityMetadata entityMetadata) {
        this.entityMetadata = entityMetadata;
    }

    /**
     * @return the designer metadata of the form and its bound entity
     */
    public Map<String, Object> buildDesignMeta(String lang) {
        if (entityMetadata != null) {
            ((Map<String, Object>) designer.get("entitymeta")).put("Items", entityMetadata.getItemMaps());
        }
        return designer;
    }
}
