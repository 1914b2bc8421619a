/*
 * Rewires each field parameter that points to a base data field so that the pointer becomes the
 * field object held in the parameter itself, matched by field number.
 */
package kd.hdtc.hrdbs.common.util;

import java.util.ArrayList;
import java.util.List;

import kd.hdtc.hrdbs.common.pojo.metadata.EntryParam;
import kd.hdtc.hrdbs.common.pojo.metadata.FieldParam;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenParam;

/**
 * 元数据生成参数工具
 */
public class MetadataGenParamUtils {

    /**
     * 处理基础资料属性参数：显示基础资料字段属性的字段在 baseDataFieldParam 中按编码指明该基础资料字段；
     * 该字段也在参数中时，用参数中的同一实例替换，使两者指向同一字段。
     */
    public static void handleBaseDataPropParam(MetadataGenParam metadataGenParam) {
        // Copies the top-level fields into a new list and adds each entry's fields, so lookups
        // cover both levels while the parameter's own lists stay unchanged.
        List<FieldParam> allFieldList = new ArrayList<>(metadataGenParam.getFieldParamList());
        for (EntryParam entryParam : metadataGenParam.getEntryParamList()) {
            allFieldList.addAll(entryParam.getFieldParamList());
        }
        for (FieldParam fieldParam : allFieldList) {
            FieldParam baseDataFieldParam = fieldParam.getBaseDataFieldParam();
            if (baseDataFieldParam == null) {
                continue;
            }
            // The first field with a matching number wins. Example: with fields a, b and a second
            // a, a pointer numbered a gets the first a. With no match the pointer is left as
            // given. StringUtils.equals also matches two null numbers, and a field whose own
            // number matches ends up pointing to itself.
            allFieldList.stream().filter(field -> StringUtils.equals(field.getNumber(), baseDataFieldParam.getNumber()))
                    .findFirst().ifPresent(fieldParam::setBaseDataFieldParam);
        }
    }
}
