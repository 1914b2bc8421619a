/*
 * Builds the table column name for an ISV field. An empty name is made from the field number, with
 * a prefix chosen by the inherited kingdeeIsv flag, and any name is cut to the shared maximum
 * length.
 */
package kd.hdtc.hrdbs.business.domain.metadata.impl.handle.modify.convert;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hdtc.hrdbs.business.domain.metadata.impl.MetaNodeConstants;
import kd.hdtc.hrdbs.common.util.StringUtils;

/**
 * <p>
 * isv字段转换器
 */
public class IsvFieldConverter extends FieldConverter{
    private static final Log LOG = LogFactory.getLog(IsvFieldConverter.class);

    @Override
    protected String getFieldTableName(String fieldName,String fieldNumber){
        // Only an empty name is generated; a name that is already set is kept and only its length
        // is checked.
        if(StringUtils.isEmpty(fieldName)){
            if(kingdeeIsv){
                fieldName = "f" + fieldNumber;
            } else {
                fieldName = "fk_" + fieldNumber;
            }
        }
        // A name over the limit is truncated to its first FIELD_NAME_MAX_LENGTH characters, not
        // rejected.
        fieldName = fieldName.length() > MetaNodeConstants.FIELD_NAME_MAX_LENGTH
                ? fieldName.substring(0, MetaNodeConstants.FIELD_NAME_MAX_LENGTH) : fieldName;
        return fieldName;
    }

}
