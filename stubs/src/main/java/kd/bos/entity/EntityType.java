package kd.bos.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/**
 * Host platform stand-in: the type of an entity or of one of its entries.
 */
public class EntityType extends DynamicObjectType {

    private String appId;

    public EntityType() {
    }

    public EntityType(String name) {
        super(name);
    }

    /**
     * @return the number of the entity's app
     */
    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }
}
