/*
 * Adds a hook to MetadataAddOn's field modification. Text-type fields, identified by their _Type_
 * value, get the suffix "Z" via modifySuffix, and all other fields are left unchanged.
 */
package kd.hdtc.hrdbs.business.domain.metadata.impl.handle.modify;

import com.google.common.collect.ImmutableSet;

import java.util.Set;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hdtc.hrdbs.business.domain.metadata.impl.context.MetadataSingleNode;
import kd.hdtc.hrdbs.common.pojo.metadata.FieldParam;

public class ExtMetadataAddOn extends MetadataAddOn {

    private static final Log LOG = LogFactory.getLog(ExtMetadataAddOn.class);

    private static final Set<String> TEXT_FIELD_TYPE_SET = ImmutableSet.of("LargeTextField", "TextAreaField", "TextField");

    @Override
    protected void modifyFieldOther(MetadataSingleNode newNode, FieldParam fieldParam) {
        //文本类字段追加后缀
        String entityType = (String) newNode.getEntityMetadataMap().getOrDefault("_Type_", "");
        if (TEXT_FIELD_TYPE_SET.contains(entityType)) {
            newNode.modifySuffix("Z");
        }
    }

}
