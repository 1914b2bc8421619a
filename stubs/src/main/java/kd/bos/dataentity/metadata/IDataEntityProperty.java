package kd.bos.dataentity.metadata;

/**
 * Host platform stand-in: a property of an entity type.
 */
public interface IDataEntityProperty extends IMetadata {

    /**
     * @return the split table suffix the property is kept in, or null for the entity's own table
     */
    String getTableGroup();

    /**
     * @return true when the entity's own table has no column for it
     */
    boolean isDbIgnore();

    Object getValue(Object dataEntity);
}
