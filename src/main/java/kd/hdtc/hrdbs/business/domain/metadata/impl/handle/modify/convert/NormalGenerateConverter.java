/*
 * Runs a fixed chain of field converters over every header field parameter, then over every field
 * parameter of each entry, in the current metadata generation request. Unlike the middle-table
 * handler, parameters marked ignore are not skipped. Each converter sees the node as the previous
 * one left it.
 */
package kd.hdtc.hrdbs.business.domain.metadata.impl.handle.modify.convert;

import com.google.common.collect.ImmutableList;

import java.util.List;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hdtc.hrdbs.business.domain.metadata.impl.handle.MetadataHandle;
import kd.hdtc.hrdbs.common.pojo.metadata.EntryParam;
import kd.hdtc.hrdbs.common.pojo.metadata.FieldParam;

/**
 * <p>
 * 普通元模型转换器，转换单据头字段与分录字段
 */
public class NormalGenerateConverter extends MetadataHandle {
    private static final Log LOG = LogFactory.getLog(MidTableGenerateConverter.class);
    /**
     * For every parameter the order is: rule, basedata property, referenced basedata property,
     * multi-select table name, then ISV column name.
     */
    private List<IFieldConverter> fieldConverterList = ImmutableList.of(
            new FieldRuleConverter(),
            new BaseDataPropConverter(),
            new BaseDataRefPropConverter(),
            new MulBaseDataTableNameConverter(),
            new IsvFieldConverter());
    /**
     * Both lists are read from the metadata context while the object is built, so that context
     * must already be set up when this handler is created.
     */
    private List<FieldParam> fieldParamList = getMetadataContext().getMetadataGenParam()
            .getFieldParamList();
    private List<EntryParam> entryParamList =
            getMetadataContext().getMetadataGenParam().getEntryParamList();

    @Override
    public void handle() {
        for (FieldParam fieldParam : fieldParamList) {
            fieldConverterList.forEach(converter -> {
                converter.convert(fieldParam);
            });
        }
        // Entry fields are converted only after all header fields are done.
        for (EntryParam entryParam : entryParamList) {
            for (FieldParam fieldParam : entryParam.getFieldParamList()) {
                fieldConverterList.forEach(converter -> {
                    converter.convert(fieldParam);
                });
            }
        }
    }
}
