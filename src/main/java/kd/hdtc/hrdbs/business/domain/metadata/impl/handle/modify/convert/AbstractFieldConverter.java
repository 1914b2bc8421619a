/*
 * Base for field converters: convert calls the subclass's doConvert only when isNeedConvert
 * accepts the param, which by default means added fields only; subclasses may widen this. The node
 * maps and the ISV flag are read from the current MetadataContext when the converter is built, so
 * they reflect the context at that moment.
 */
package kd.hdtc.hrdbs.business.domain.metadata.impl.handle.modify.convert;

import java.util.Map;

import kd.hdtc.hrdbs.business.domain.metadata.impl.context.MetadataContext;
import kd.hdtc.hrdbs.business.domain.metadata.impl.context.RefMetadataNode;
import kd.hdtc.hrdbs.common.pojo.metadata.FieldParam;

/**
 * 字段转换抽象类，根据字段属性，将字段分到不同的转换类中处理
 *
 */
public abstract class AbstractFieldConverter implements IFieldConverter {

    protected Map<FieldParam, RefMetadataNode> currentNodeMap = MetadataContext.get().getCurrentNodeMap();

    protected Map<FieldParam, RefMetadataNode> currentEntryEntityMeNodeMap = MetadataContext.get().getCurrentEntryEntityNodeMap();

    /**
     * True only when the ISV id matches "kingdee" ignoring case; a null id gives false.
     */
    protected boolean kingdeeIsv = "kingdee".equalsIgnoreCase(MetadataContext.get().getIsvId());

    @Override
    public void convert(FieldParam fieldParam) {
        if (isNeedConvert(fieldParam)) {
            doConvert(fieldParam);
        }
    }

    /**
     * 是否需要转换该对象，默认只对新增的字段进行处理
     *
     * @param fieldParam
     * @return
     */
    protected boolean isNeedConvert(FieldParam fieldParam) {
        return fieldParam.isAdd();
    }

    protected abstract void doConvert(FieldParam fieldParam);

    protected RefMetadataNode getRefMetadataNode(FieldParam fieldParam) {
        // The lookup goes to the context on each call rather than using the maps above, and it may
        // return null when no node exists for the param.
        return MetadataContext.get().getCurrentRefMetadataNode(fieldParam);
    }
}
