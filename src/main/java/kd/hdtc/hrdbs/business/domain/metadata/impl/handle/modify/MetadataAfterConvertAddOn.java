/*
 * Runs after fields have been converted and adds each top-level field's metadata node to the list
 * metadata node. It relies on the current node map and ignore flags filled in by the add handler.
 * Fields without a ref node, or flagged ignore because their node failed isMatch, are left out of
 * the list.
 */
package kd.hdtc.hrdbs.business.domain.metadata.impl.handle.modify;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.hdtc.hrdbs.business.domain.metadata.impl.context.ListMetadataNode;
import kd.hdtc.hrdbs.business.domain.metadata.impl.context.RefMetadataNode;
import kd.hdtc.hrdbs.business.domain.metadata.impl.handle.MetadataHandle;
import kd.hdtc.hrdbs.common.pojo.metadata.FieldParam;

/**
 * 将未被忽略的新增字段节点加入列表元数据
 */
public class MetadataAfterConvertAddOn extends MetadataHandle {

    private final ListMetadataNode listMetadataNode;

    private final List<FieldParam> fieldParamList;

    private final Map<FieldParam, RefMetadataNode> currentNodeMap;

    public MetadataAfterConvertAddOn() {
        this.listMetadataNode = getMetadataContext().getListMetadataNode();
        this.fieldParamList = getMetadataContext().getMetadataGenParam().getFieldParamList();
        this.currentNodeMap = getMetadataContext().getCurrentNodeMap();
    }

    @Override
    public void handle() {

        fieldParamList.forEach(fieldParam -> {
            final RefMetadataNode node = currentNodeMap.get(fieldParam);
            // A missing ref node is skipped rather than added as null.
            if (Objects.nonNull(node) && !fieldParam.isIgnore()) {
                listMetadataNode.add(node.getMetadataSingleNode());
            }
        });
    }
}
