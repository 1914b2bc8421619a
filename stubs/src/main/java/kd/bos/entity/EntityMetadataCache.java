package kd.bos.entity;

import kd.bos.host.HostMeta;

/**
 * Host platform stand-in: the runtime entity types the host built from its forms.
 */
public class EntityMetadataCache {

    /**
     * @return the entity type of the form of that number, or null
     */
    public static MainEntityType getDataEntityType(String number) {
        return HostMeta.entityType(number);
    }
}
