/*
 * Converts each field parameter of the current metadata generation request into the middle-table
 * form. Every non-ignored parameter passes through the converter list in order, so each converter
 * sees the node as the previous one left it.
 */
package kd.hdtc.hrdbs.business.domain.metadata.impl.handle.modify.convert;

import com.google.common.collect.ImmutableList;

import java.util.List;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hdtc.hrdbs.business.domain.metadata.impl.handle.MetadataHandle;
import kd.hdtc.hrdbs.common.pojo.metadata.FieldParam;

/**
 * <p>
 * 生成中间表元模型转换器
 */
public class MidTableGenerateConverter extends MetadataHandle {
    private static final Log              LOG              = LogFactory.getLog(MidTableGenerateConverter.class);
    /**
     * The list is immutable, so the same converters run in this order for every parameter.
     */
    private final List<IFieldConverter>   fieldConverterList =
        ImmutableList.of(new MuliLangFieldConverter(), new FieldRuleConverter(), new FieldConverter(),
            new FieldTypeConverter(), new BasedataFieldConverter(),new MulBaseDataFieldConverter(),new EntryFieldConverter());
    /**
     * Read once from the metadata context while the object is built, so that context must already
     * hold the generation parameters when this handler is created.
     */
    private final List<FieldParam>        fieldParamList   = getMetadataContext().getMetadataGenParam().getFieldParamList();

    @Override
    public void handle() {
        for (FieldParam fieldParam : fieldParamList) {
            // An ignored parameter skips every converter, so its node stays exactly as it was.
            if (fieldParam.isIgnore()) {
                continue;
            }
            fieldConverterList.forEach(converter -> {
                converter.convert(fieldParam);
            });
        }
    }
}
