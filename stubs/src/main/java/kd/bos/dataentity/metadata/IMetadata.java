package kd.bos.dataentity.metadata;

import kd.bos.dataentity.entity.LocaleString;

/**
 * Host platform stand-in: a named element of an entity type.
 */
public interface IMetadata {

    String getName();

    /**
     * @return the table or column name in the database
     */
    String getAlias();

    LocaleString getDisplayName();
}
