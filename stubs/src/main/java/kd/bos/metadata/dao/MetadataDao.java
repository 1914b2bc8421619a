package kd.bos.metadata.dao;

import java.util.List;
import java.util.Map;

import kd.bos.host.HostMeta;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.entity.EntityMetadata;

/**
 * Host platform stand-in: reads metadata from the host's designer store.
 */
public class MetadataDao {

    /**
     * @return the id of the form (or its entity) of that number, or null
     */
    public static String getIdByNumber(String number, MetaCategory category) {
        return HostMeta.idByNumber(number);
    }

    /**
     * @return the runtime metadata of that id, or null
     */
    public static AbstractMetadata readRuntimeMeta(String id, MetaCategory category) {
        Map<String, Object> designer = id == null ? null : HostMeta.load(id);
        if (designer == null) {
            return null;
        }
        return new EntityMetadata(id, (List<Map<String, Object>>) ((Map<String, Object>) designer.get("entitymeta")).get("Items"));
    }
}
