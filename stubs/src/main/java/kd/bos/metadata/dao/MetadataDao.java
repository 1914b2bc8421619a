package kd.bos.metadata.dao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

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
        if ("2".equals(metadata.getDevType())) {
            Map<String, Object> base = ((EntityMetadata) readMeta(metadata.getParentId(), category)).getRootEntity().getItem();
            Map<String, Object> root = metadata.getRootEntity().getItem();
            for (String part : new String[]{"JoinEntitys", "JoinRelations", "SelectFields", "SortFields", "PlugIns",
                    "WhereConditions", "PermissionItems", "Operations"}) {
                List<Map<String, Object>> merged = new ArrayList<>(base.get(part) == null
                        ? Collections.<Map<String, Object>>emptyList() : (List<Map<String, Object>>) base.get(part));
                Set<Object> keys = merged.stream().map(MetadataDao::key).collect(Collectors.toSet());
                if (root.get(part) != null) {
                    ((List<Map<String, Object>>) root.get(part)).stream().filter(item -> !keys.contains(key(item))).forEach(merged::add);
                }
                root.put(part, merged);
            }
        }
        return metadata;
    }

    private static Object key(Map<String, Object> item) {
        return item.containsKey("Id") ? item.get("Id") : item.toString();
    }

    /**
     * The host caches no runtime metadata of forms apart from what saving a form renews, so there is
     * nothing to clear.
     */
    public static void clearSubRuntimeMeta(List<String> formIds) {
    }
}
