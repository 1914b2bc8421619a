/*
 * Turns off the multi-language setting on the node referenced by every field parameter, whatever
 * the field's type.
 */
package kd.hdtc.hrdbs.business.domain.metadata.impl.handle.modify.convert;

import kd.hdtc.hrdbs.business.domain.metadata.impl.context.RefMetadataNode;
import kd.hdtc.hrdbs.common.pojo.metadata.FieldParam;

/**
 * <p>
 * 多语字段转换器，字段多语设置true转换为false
 *
 */
public class MuliLangFieldConverter extends AbstractFieldConverter {

    @Override
    public void doConvert(FieldParam fieldParam) {
        RefMetadataNode refMetadataNode = getRefMetadataNode(fieldParam);
        refMetadataNode.getMetadataSingleNode().modifyMuliLang(false);
    }
}
