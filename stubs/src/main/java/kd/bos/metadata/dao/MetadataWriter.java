package kd.bos.metadata.dao;

import java.util.Collections;
import java.util.Map;

import kd.bos.host.HostMeta;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.form.FormMetadata;

/**
 * Host platform stand-in: writes a form's metadata with its entity's into the designer store.
 */
public class MetadataWriter {

    public MetadataWriter(String modelType) {
    }

    public Map<String, Object> save(Boolean check, AbstractMetadata[] metadatas) {
        for (AbstractMetadata metadata : metadatas) {
            if (metadata instanceof FormMetadata) {
                FormMetadata formMetadata = (FormMetadata) metadata;
                HostMeta.save(formMetadata.buildDesignMeta(null), formMetadata.getIsv());
            }
        }
        return Collections.singletonMap("success", Boolean.TRUE);
    }
}
