package kd.bos.metadata.dao;

import java.util.List;
import java.util.Map;

import kd.bos.host.HostMeta;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.form.FormMetadata;

/**
 * Host platform stand-in: reads metadata from the host's designer store. A form and its entity
 * share one id.
 */
public class MetadataDao {

    /**
     * @return the id of the form (or its entity) of that number, or null
     */
    public static String getIdByNumber(String number, MetaCategory category) {
        return HostMeta.idByNumber(number);
    }

    /**
     * @return a fresh copy of the form's designer metadata, or null
     */
    public static Map<String, Object> loadDesignerMetadata(String id, String lang) {
        return id == null ? null : HostMeta.load(id);
    }

    /**
     * @return the form's (FormMetadata) or its entity's (EntityMetadata) runtime metadata, or null
     */
    public static AbstractMetadata readRuntimeMeta(String id, MetaCategory category) {
        Map<String, Object> designer = loadDesignerMetadata(id, null);
        if (designer == null) {
            return null;
        }
        if (category == MetaCategory.Form) {
            return new FormMetadata(designer);
        }
        EntityMetadata entityMetadata = new EntityMetadata(id,
                (List<Map<String, Object>>) ((Map<String, Object>) designer.get("entitymeta")).get("Items"));
        entityMetadata.setParentId((String) designer.get("parentId"));
        return entityMetadata;
    }

    /**
     * The host caches no runtime metadata of forms apart from what saving a form renews, so there is
     * nothing to clear.
     */
    public static void clearSubRuntimeMeta(List<String> formIds) {
    }
}
