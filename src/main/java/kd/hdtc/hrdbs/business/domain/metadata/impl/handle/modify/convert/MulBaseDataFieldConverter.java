/*
 * Changes a field to the large-text type when it is a basedata field parameter whose type is
 * MulBasedataField. Any other parameter leaves its node untouched.
 */
package kd.hdtc.hrdbs.business.domain.metadata.impl.handle.modify.convert;

import kd.hdtc.hrdbs.business.domain.metadata.impl.MetaNodeConstants;
import kd.hdtc.hrdbs.business.domain.metadata.impl.context.RefMetadataNode;
import kd.hdtc.hrdbs.common.pojo.metadata.FieldParam;

/**
 * <p>
 * 多选基础资料字段转换器
 */
public class MulBaseDataFieldConverter extends AbstractFieldConverter{
    @Override
    protected void doConvert(FieldParam fieldParam) {
        if(fieldParam.isBasedata()){
            RefMetadataNode node = getRefMetadataNode(fieldParam);
            // The comparison ignores case, so for example "mulbasedatafield" also matches.
            if ("MulBasedataField".equalsIgnoreCase(fieldParam.getType())) {
                node.getMetadataSingleNode().modifyFieldType(MetaNodeConstants.LARGE_TEXT_FIELD);
            }
        }
    }
}
