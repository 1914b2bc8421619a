package kd.bos.designer.query;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.mulentities.QuerySelectField;
import kd.bos.metadata.entity.QueryEntity;

/**
 * Host platform stand-in: finds the property behind a query's select field.
 */
public class QueryEntityParseHelper {

    /**
     * @return the main entity's property a select field names, or null (a field of a joined entity
     * or of a basedata)
     */
    public static IDataEntityProperty getFieldProperty(QuerySelectField field, DataEntityPropertyCollection properties,
            QueryEntity queryEntity) {
        String alias = field.getAlias();
        return alias == null || alias.contains(".") ? null : properties.get(alias);
    }
}
