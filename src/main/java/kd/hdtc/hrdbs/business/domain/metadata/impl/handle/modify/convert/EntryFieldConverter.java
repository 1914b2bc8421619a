/*
 * Marks a field's node as an entry field. It implements the interface directly rather than the
 * abstract base, so it has no add filter and converts every param it is given.
 */
package kd.hdtc.hrdbs.business.domain.metadata.impl.handle.modify.convert;

import java.util.Map;

import kd.hdtc.hrdbs.business.domain.metadata.impl.context.MetadataContext;
import kd.hdtc.hrdbs.business.domain.metadata.impl.context.RefMetadataNode;
import kd.hdtc.hrdbs.common.pojo.metadata.FieldParam;

/**
 * 分录字段转换
 *
 */
public class EntryFieldConverter implements IFieldConverter{

    @Override
    public void convert(FieldParam fieldParam) {
        Map<FieldParam, RefMetadataNode> currentNodeMap = MetadataContext.get().getCurrentNodeMap();
        // The param must be a key in the current node map; otherwise the lookup yields null and
        // the next call fails.
        RefMetadataNode refMetadataNode = currentNodeMap.get(fieldParam);
        refMetadataNode.getMetadataSingleNode().modifyEntryField();
    }
}
