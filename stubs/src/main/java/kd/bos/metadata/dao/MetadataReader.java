package kd.bos.metadata.dao;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.metadata.AbstractMetadata;

/**
 * Host platform stand-in: reads persisted metadata.
 */
public class MetadataReader {

    public MetadataReader(boolean runtime, String lang) {
    }

    /**
     * @return the form of that id, or null
     */
    public AbstractMetadata readMetaForMetadataDao(String id, IDataEntityType type, boolean includeInherit, boolean onlyBase) {
        return MetadataDao.readRuntimeMeta(id, MetaCategory.Form);
    }
}
