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
     * 处理基础资料属性参数: a field showing a property of a basedata field names that field (by its
     * number) in baseDataFieldParam; when the field is in the param too, that very instance takes
     * its place, so both refer to one field.
     */
    public static void handleBaseDataPropParam(MetadataGenParam metadataGenParam) {
        List<FieldParam> allFieldList = new ArrayList<>(metadataGenParam.getFieldParamList());
        for (EntryParam entryParam : metadataGenParam.getEntryParamList()) {
            allFieldList.addAll(entryParam.getFieldParamList());
        }
        for (FieldParam fieldParam : allFieldList) {
            FieldParam baseDataFieldParam = fieldParam.getBaseDataFieldParam();
            if (baseDataFieldParam == null) {
                continue;
            }
            allFieldList.stream().filter(field -> StringUtils.equals(field.getNumber(), baseDataFieldParam.getNumber()))
                    .findFirst().ifPresent(fieldParam::setBaseDataFieldParam);
        }
    }
}
