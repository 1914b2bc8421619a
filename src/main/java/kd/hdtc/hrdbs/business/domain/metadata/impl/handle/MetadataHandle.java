/*
 * Base for the steps of a metadata generation run: each subclass implements handle, and each
 * instance keeps the MetadataContext captured when it is built. fillCollectNode builds one
 * RefMetadataNode for each top-level field, each entry and each field inside an entry. It links
 * each one to the design node of the same number and publishes the three maps to the context.
 */
package kd.hdtc.hrdbs.business.domain.metadata.impl.handle;

import com.google.common.collect.Maps;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.hdtc.hrdbs.business.domain.metadata.impl.context.MetadataContext;
import kd.hdtc.hrdbs.business.domain.metadata.impl.context.RefMetadataNode;
import kd.hdtc.hrdbs.common.pojo.metadata.EntryParam;
import kd.hdtc.hrdbs.common.pojo.metadata.FieldParam;

public abstract class MetadataHandle {

    /**
     * Captured once at construction; later calls use this instance, not a fresh get().
     */
    private MetadataContext metadataContext = MetadataContext.get();



    public MetadataContext getMetadataContext() {
        return metadataContext;
    }

    public abstract void handle();

    protected void fillCollectNode() {
        List<FieldParam> fieldParamList = getMetadataContext().getMetadataGenParam().getFieldParamList();
        List<EntryParam> entryParamList = getMetadataContext().getMetadataGenParam().getEntryParamList();
        // Maps are keyed by the parameter objects, so two equal parameters keep only the later
        // node.
        Map<FieldParam, RefMetadataNode> currentNodeMap = Maps.newHashMapWithExpectedSize(fieldParamList.size());
        Map<EntryParam, RefMetadataNode> currentEntryMeNodeMap = Maps.newHashMapWithExpectedSize(entryParamList.size());
        Map<FieldParam, RefMetadataNode> currentEntryEntityMeNodeMap = new HashMap<>(16);
        for (FieldParam fieldParam : fieldParamList) {
            RefMetadataNode refMetadataNode = new RefMetadataNode();
            refMetadataNode.setFieldParam(fieldParam);
            refMetadataNode.setMetadataSingleNode(getMetadataContext().getDesignMetadataParser().getSingleNode(fieldParam.getNumber()));
            currentNodeMap.put(fieldParam, refMetadataNode);
        }
        for (EntryParam entryParam : entryParamList) {
            for (FieldParam fieldParam : entryParam.getFieldParamList()) {
                RefMetadataNode refMetadataNode = new RefMetadataNode();
                refMetadataNode.setFieldParam(fieldParam);
                refMetadataNode.setMetadataSingleNode(getMetadataContext().getDesignMetadataParser().getSingleNode(fieldParam.getNumber()));
                currentEntryEntityMeNodeMap.put(fieldParam, refMetadataNode);
            }
            RefMetadataNode refMetadataNode = new RefMetadataNode();
            refMetadataNode.setEntryParam(entryParam);
            // Entries are looked up by their lowercased key, using Locale.ROOT so the result does
            // not depend on the default locale; field numbers are used as given.
            refMetadataNode.setMetadataSingleNode(getMetadataContext().getDesignMetadataParser().getSingleNode(entryParam.getEntryKey().toLowerCase(Locale.ROOT)));
            currentEntryMeNodeMap.put(entryParam, refMetadataNode);
        }
        // Replaces whatever maps the context held before.
        metadataContext.setCurrentNodeMap(currentNodeMap);
        metadataContext.setCurrentEntryNodeMap(currentEntryMeNodeMap);
        metadataContext.setCurrentEntryEntityNodeMap(currentEntryEntityMeNodeMap);
    }
}
