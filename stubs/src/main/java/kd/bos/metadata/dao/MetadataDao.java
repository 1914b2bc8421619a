package kd.bos.metadata.dao;

import java.util.List;
import java.util.Map;

import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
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
     * @return the form's (FormMetadata, with the ISV it belongs to) or its entity's
     * (EntityMetadata) runtime metadata, or null
     */
    public static AbstractMetadata readRuntimeMeta(String id, MetaCategory category) {
        Map<String, Object> designer = loadDesignerMetadata(id, null);
        if (designer == null) {
            return null;
        }
        Map<String, Object> row = HostMeta.row(id);
        if (category == MetaCategory.Form) {
            FormMetadata formMetadata = new FormMetadata(designer);
            formMetadata.setIsv((String) row.get("fisv"));
            return formMetadata;
        }
        EntityMetadata entityMetadata = new EntityMetadata(id,
                (List<Map<String, Object>>) ((Map<String, Object>) designer.get("entitymeta")).get("Items"));
        entityMetadata.setParentId((String) row.get("fparentid"));
        entityMetadata.setInheritPath((String) row.get("finheritpath"));
        entityMetadata.setDevType((String) row.get("ftype"));
        entityMetadata.setMasterId((String) row.get("fmasterid"));
        return entityMetadata;
    }

    /**
     * Reads an entity's metadata; a query's extension comes with its base query's joined
     * entities, relations and fields.
     *
     * @throws KDException (metaNotFound) when there is no such metadata
     */
    public static AbstractMetadata readMeta(String id, MetaCategory category) {
        EntityMetadata metadata = (EntityMetadata) readRuntimeMeta(id, MetaCategory.Entity);
        if (metadata == null) {
            throw new KDException(BosErrorCode.metaNotFound, id);
        }
        return metadata;
    }

    /**
     * The host caches no runtime metadata of forms apart from what saving a form renews, so there is
     * nothing to clear.
     */
    public static void clearSubRuntimeMeta(List<String> formIds) {
    }
}
