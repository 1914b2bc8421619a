/*
 * Writes the metadata name from the base param onto the root node, then appends split-table
 * support with the value "Z" on each handle call.
 */
package kd.hdtc.hrdbs.business.domain.metadata.impl.handle.modify;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hdtc.hrdbs.business.domain.metadata.impl.context.MetadataSingleNode;
import kd.hdtc.hrdbs.business.domain.metadata.impl.handle.MetadataHandle;

public class RootNodeModifier extends MetadataHandle {
    private static final Log LOG = LogFactory.getLog(RootNodeModifier.class);
    /**
     * The root node is taken from the context at construction, so the context must hold it before
     * this handler is created.
     */
    private MetadataSingleNode rootNode = super.getMetadataContext().getRootNode();

    @Override
    public void handle() {
        rootNode.modifyRootName(super.getMetadataContext().getMetadataGenParam().getBaseParam().getMetadataName());
        //拆分表支持
        addSplitNode();
    }

    private void addSplitNode() {
        rootNode.appendSplitTable("Z");
    }
}
