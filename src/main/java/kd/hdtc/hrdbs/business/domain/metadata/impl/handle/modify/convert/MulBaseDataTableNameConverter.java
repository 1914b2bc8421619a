package kd.hdtc.hrdbs.business.domain.metadata.impl.handle.modify.convert;

import kd.hdtc.hrdbs.business.domain.metadata.impl.context.RefMetadataNode;
import kd.hdtc.hrdbs.common.pojo.metadata.FieldParam;

public class MulBaseDataTableNameConverter extends AbstractFieldConverter {
    @Override
    public void doConvert(FieldParam field) {
        // A parameter with an explicitly given field name returns here, and its node is left as
        // is.
        if(!field.isAutoGenFieldName()){
            return;
        }
        if("MulBasedataField".equalsIgnoreCase(field.getType())
                || "MulBasedataFieldentry".equalsIgnoreCase(field.getType())){
            RefMetadataNode refMetadataNode = getRefMetadataNode(field);
           refMetadataNode.getMetadataSingleNode().addMulBaseDataTableName();
        }
    }
}
