/*
 * Rewrites field types on the metadata node that a field parameter refers to. For each entry of a
 * fixed map, the node's single-node view is asked to change fields of the key type to the value
 * type.
 */
package kd.hdtc.hrdbs.business.domain.metadata.impl.handle.modify.convert;

import com.google.common.collect.ImmutableMap;

import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hdtc.hrdbs.business.domain.metadata.impl.context.RefMetadataNode;
import kd.hdtc.hrdbs.common.pojo.metadata.FieldParam;

/**
 * <p>
 * 字段类型转换器
 */
public class FieldTypeConverter extends AbstractFieldConverter {
    private static final Log                LOG             = LogFactory.getLog(FieldTypeConverter.class);
    /**
     * 普通字段类型不同的字段映射map
     * key：系统字段类型 value:外系统字段类型
     */
    private static final Map<String, String> NORMAL_TYPE_MAP = ImmutableMap.<String, String> builder()
        .put("CreateDateField", "DateTimeField").put("ModifyDateField", "DateTimeField").build();

    @Override
    public void doConvert(FieldParam fieldParam) {
        RefMetadataNode node = getRefMetadataNode(fieldParam);
        // The map holds two entries, so each parameter causes two modifyFieldType calls:
        // creation-date and modification-date fields both become plain date-time fields.
        for (Map.Entry<String, String> entry : NORMAL_TYPE_MAP.entrySet()) {
            node.getMetadataSingleNode().modifyFieldType(entry.getKey(), entry.getValue());
        }
    }
}
