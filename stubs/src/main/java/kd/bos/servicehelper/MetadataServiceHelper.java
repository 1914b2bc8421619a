package kd.bos.servicehelper;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;

/**
 * Host platform stand-in: reads runtime entity types.
 */
public class MetadataServiceHelper {

    /**
     * @return the entity type of the form of that number, or null
     */
    public static MainEntityType getDataEntityType(String number) {
        return EntityMetadataCache.getDataEntityType(number);
    }
}
