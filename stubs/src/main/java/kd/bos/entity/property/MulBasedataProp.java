package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;

/**
 * Host platform stand-in: a field referring to several basedata objects, kept in its own table
 * (alias) as rows whose {@code fbasedataid} is a referenced object.
 */
public class MulBasedataProp extends DynamicCollectionProperty {

    private String baseEntityId;

    /**
     * @return the number of the referenced entity
     */
    public String getBaseEntityId() {
        return baseEntityId;
    }

    public void setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }

    public DynamicObjectType getComplexType() {
        return EntityMetadataCache.getDataEntityType(baseEntityId);
    }
}
