package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;

/**
 * Host platform stand-in: the rows of an entry, kept in the entry's own table.
 */
public class EntryProp extends DynamicCollectionProperty {
}
