/*
 * Binds the request's fields and entries to nodes of the current form's design json, which
 * ExtendMetadataNodeLoader stored in the context as the origin map. The constructor builds one
 * empty RefMetadataNode per field, entry and entry field. load first checks each parameter against
 * the context's design parser, marking it UPDATE or ignored. It then files the origin map under
 * the metadata number. Finally it fills the nodes by lowercased type and adds the non-added field
 * nodes to the context's entity map.
 */
package kd.hdtc.hrdbs.business.domain.metadata.impl.handle.load;

import com.google.common.collect.Maps;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import kd.hdtc.hrdbs.business.domain.metadata.impl.context.DesignMetadataParser;
import kd.hdtc.hrdbs.business.domain.metadata.impl.context.MetadataContext;
import kd.hdtc.hrdbs.business.domain.metadata.impl.context.RefMetadataNode;
import kd.hdtc.hrdbs.business.domain.metadata.impl.handle.MetadataHandle;
import kd.hdtc.hrdbs.common.enums.NodeHandleTypeEnum;
import kd.hdtc.hrdbs.common.pojo.NodeParam;
import kd.hdtc.hrdbs.common.pojo.metadata.EntryParam;
import kd.hdtc.hrdbs.common.pojo.metadata.FieldParam;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenParam;

public class CurrentMetadataNodeLoader extends MetadataHandle {

    private List<FieldParam> fieldParamList;
    private List<EntryParam> entryParamList;
    private Map<FieldParam, RefMetadataNode> fieldNodeMap;
    private Map<FieldParam, RefMetadataNode> entryFieldNodeMap;
    private Map<EntryParam, RefMetadataNode> entryNodeMap;
    /**
     * Initialised before the constructor body runs, so the context must be ready when this loader
     * is built.
     */
    private MetadataGenParam metadataGenParam = getMetadataContext().getMetadataGenParam();
    private Map<String, Map<String, Object>> entityDesignMetadataMap;

    public CurrentMetadataNodeLoader() {
        MetadataContext metadataContext = MetadataContext.get();
        MetadataGenParam metadataGenParam = getMetadataContext().getMetadataGenParam();
        this.fieldParamList = metadataContext.getMetadataGenParam().getFieldParamList();
        this.entryParamList = metadataContext.getMetadataGenParam().getEntryParamList();
        // As in BaseTemplateMetadataNodeLoader, each field's basedata numbers gain the referenced
        // entity number.
        fieldParamList.forEach(it -> it.addBasedataNumber(metadataGenParam.getBaseParam().getRefEntityNumber()));
        this.fieldNodeMap = Maps.newHashMapWithExpectedSize(fieldParamList.size());
        this.entryFieldNodeMap = new HashMap<>(16);
        this.entryNodeMap = Maps.newHashMapWithExpectedSize(entryParamList.size());

        for (FieldParam fieldParam : this.fieldParamList) {
            RefMetadataNode refMetadataNode = new RefMetadataNode();
            refMetadataNode.setFieldParam(fieldParam);
            fieldNodeMap.put(fieldParam, refMetadataNode);
        }
        for (EntryParam entryParam : this.entryParamList) {
            RefMetadataNode refMetadataNode = new RefMetadataNode();
            refMetadataNode.setEntryParam(entryParam);
            entryNodeMap.put(entryParam, refMetadataNode);
        }
        for (EntryParam entryParam : this.entryParamList) {
            for (FieldParam fieldParam : entryParam.getFieldParamList()) {
                RefMetadataNode refMetadataNode = new RefMetadataNode();
                refMetadataNode.setFieldParam(fieldParam);
                this.entryFieldNodeMap.put(fieldParam, refMetadataNode);
            }
        }
    }

    /**
     * initFieldType runs before fillCollectNode so that handle types are settled before nodes are
     * filled.
     */
    public void load() {
        initFieldType();
        addDesignMetadata();
        fillCollectNode();
    }

    private void initFieldType() {
        changeFieldType(this.fieldParamList);
        for (EntryParam entryParam : this.entryParamList) {
            changeFieldType(entryParam.getFieldParamList());
        }
        // Container parameters go through the same marking; a null list is skipped.
        changeFieldType(MetadataContext.get().getMetadataGenParam().getContainerParamList());
    }

    private <T extends NodeParam> void changeFieldType(List<T> nodeParamList) {
        if (nodeParamList == null) {
            return;
        }
        // Example: a kept parameter "name" present in the design becomes UPDATE, and a deleted one
        // absent from it is set to ignore. A deleted one still present, or a kept one absent, is
        // left unchanged.
        List<T> addFieldParamList = nodeParamList.stream().filter(node -> !node.isDelete()).collect(Collectors.toList());
        for (NodeParam nodeParam : addFieldParamList) {
            if (getMetadataContext().getDesignMetadataParser().containsNode(nodeParam.getNumber())) {
                nodeParam.setNodeHandleTypeEnum(NodeHandleTypeEnum.UPDATE);
            }
        }

        nodeParamList.stream().filter(NodeParam::isDelete).forEach(
                nodeParam -> {
                    if (!getMetadataContext().getDesignMetadataParser().containsNode(nodeParam.getNumber())) {
                        nodeParam.setIgnore(true);
                    }
                });
    }

    @Override
    protected void fillCollectNode() {
        for (Map.Entry<FieldParam, RefMetadataNode> entry : fieldNodeMap.entrySet()) {
            // Fields reported as added are skipped and get no design node.
            if (entry.getKey().isAdd()) {
                continue;
            }
            RefMetadataNode node = entry.getValue();
            Map<String, Object> designMetadataMap = getDesignMetadataMap();
            node.setMetadataSingleNode(new DesignMetadataParser(designMetadataMap).getSingleNode(
                    node.getFieldParam().getType().toLowerCase(Locale.ROOT)));
            // Only non-added field nodes reach the context's entity map, which must already exist.
            MetadataContext.get().getEntityObjNodeMap().put(entry.getKey(),entry.getValue());
        }
        // Entries are not filtered by isAdd and are not added to any context map.
        for (Map.Entry<EntryParam, RefMetadataNode> entry : entryNodeMap.entrySet()) {
            RefMetadataNode node = entry.getValue();
            Map<String, Object> designMetadataMap = getDesignMetadataMap();
            node.setMetadataSingleNode(new DesignMetadataParser(designMetadataMap).getSingleNode(
                    node.getEntryParam().getType().toLowerCase(Locale.ROOT)));
        }
        for (Map.Entry<FieldParam, RefMetadataNode> entry : entryFieldNodeMap.entrySet()) {
            // Added entry fields are skipped as added fields are.
            if (entry.getKey().isAdd()) {
                continue;
            }
            RefMetadataNode node = entry.getValue();
            Map<String, Object> designMetadataMap = getDesignMetadataMap();
            node.setMetadataSingleNode(new DesignMetadataParser(designMetadataMap).getSingleNode(
                    node.getFieldParam().getType().toLowerCase(Locale.ROOT)));
            // Entry-field nodes go into the same entity map as top-level fields.
            MetadataContext.get().getEntityObjNodeMap().put(entry.getKey(),entry.getValue());
        }
    }

    /**
     * Reads the origin map from the context on every call, so it reflects whatever
     * ExtendMetadataNodeLoader last set.
     */
    private Map<String, Object> getDesignMetadataMap() {
        return MetadataContext.get().getOriginMetadataNodeMap();
    }

    private void addDesignMetadata() {
        this.entityDesignMetadataMap = Maps.newHashMapWithExpectedSize(16);
        // Keyed by the form's metadata number; fillCollectNode does not read this map.
        entityDesignMetadataMap.put(metadataGenParam.getBaseParam().getMetadataNumber(), getDesignMetadataMap());
    }

    private Map<String, Map<String, Object>> getEntityDesignMetadataMap() {
        return entityDesignMetadataMap;
    }

    @Override
    public void handle() {
        load();
    }
}
