/*
 * Binds every field, entry and entry field of the generation request to a node of the base
 * template form's design json, found by the parameter's type rather than its number. The
 * constructor adds the reference entity number to each field's basedata numbers, creates one empty
 * RefMetadataNode per parameter and registers the three maps with the context. load then adds the
 * template number to numberSet, fetches the design json of that number's extension form, and fills
 * each node from it. handle simply runs load.
 */
package kd.hdtc.hrdbs.business.domain.metadata.impl.handle.load;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hdtc.hrdbs.business.common.ServiceFactory;
import kd.hdtc.hrdbs.business.domain.metadata.entity.IMetadataEntityService;
import kd.hdtc.hrdbs.business.domain.metadata.impl.context.DesignMetadataParser;
import kd.hdtc.hrdbs.business.domain.metadata.impl.context.MetadataContext;
import kd.hdtc.hrdbs.business.domain.metadata.impl.context.RefMetadataNode;
import kd.hdtc.hrdbs.business.domain.metadata.impl.handle.MetadataHandle;
import kd.hdtc.hrdbs.common.pojo.metadata.EntryParam;
import kd.hdtc.hrdbs.common.pojo.metadata.FieldParam;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenParam;
import kd.hr.hbp.common.util.HRStringUtils;

public class BaseTemplateMetadataNodeLoader extends MetadataHandle {

    private static final Log LOG = LogFactory.getLog(RefMetadataNodeLoader.class);
    private IMetadataEntityService metadataEntityService = ServiceFactory.getService(IMetadataEntityService.class);
    private List<FieldParam> fieldParamList;
    private List<EntryParam> entryParamList;
    private Map<FieldParam, RefMetadataNode> fieldNodeMap;
    private Map<FieldParam, RefMetadataNode> entryFieldNodeMap;
    private Map<EntryParam, RefMetadataNode> entryNodeMap;
    private Set<String> numberSet;
    /**
     * Form number whose design json supplies every node this loader binds; it is also the key
     * getDesignMetadataMap reads.
     */
    private static final String BASE_TEMPLATE_NUMBER = "hrdbs_metabasetpl";
    /**
     * Form number to design json, filled by loadDesignMetadata; null until load runs.
     */
    private Map<String, Map<String, Object>> entityDesignMetadataMap;

    public BaseTemplateMetadataNodeLoader() {
        MetadataContext metadataContext = MetadataContext.get();
        MetadataGenParam metadataGenParam = getMetadataContext().getMetadataGenParam();
        this.fieldParamList = metadataContext.getMetadataGenParam().getFieldParamList();
        this.entryParamList = metadataContext.getMetadataGenParam().getEntryParamList();
        // Each field's basedata numbers gain the entity number the request refers to.
        fieldParamList.forEach(it -> it.addBasedataNumber(metadataGenParam.getBaseParam().getRefEntityNumber()));
        this.fieldNodeMap = Maps.newHashMapWithExpectedSize(fieldParamList.size());
        this.entryFieldNodeMap = new HashMap<>(16);
        this.entryNodeMap = Maps.newHashMapWithExpectedSize(entryParamList.size());
        // The maps are registered while still empty; the loops below and fillCollectNode fill them
        // afterwards.
        metadataContext.setEntityObjNodeMap(fieldNodeMap);
        metadataContext.setEntryObjNodeMap(entryNodeMap);
        metadataContext.setEntryEntityObjNodeMap(entryFieldNodeMap);
        this.numberSet = Sets.newHashSetWithExpectedSize(fieldParamList.size());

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
     * Order matters: the template number must be in numberSet before loadDesignMetadata runs.
     * fillCollectNode reads the map that loadDesignMetadata builds, so calling it first would fail
     * on a null map.
     */
    public void load() {
        numberSet.add(BASE_TEMPLATE_NUMBER);
        loadDesignMetadata();
        fillCollectNode();
    }

    /**
     * Unlike the base version, each node is looked up by its parameter's type, lowercased with
     * Locale.ROOT, in the template json; a field of type "Text" is matched to node "text". A new
     * parser is built over the same map for each node.
     */
    @Override
    protected void fillCollectNode() {
        for (Map.Entry<FieldParam, RefMetadataNode> entry : fieldNodeMap.entrySet()) {
            RefMetadataNode node = entry.getValue();
            Map<String, Object> designMetadataMap = getDesignMetadataMap();
            node.setMetadataSingleNode(new DesignMetadataParser(designMetadataMap).getSingleNode(
                    node.getFieldParam().getType().toLowerCase(Locale.ROOT)));
        }
        for (Map.Entry<EntryParam, RefMetadataNode> entry : entryNodeMap.entrySet()) {
            RefMetadataNode node = entry.getValue();
            Map<String, Object> designMetadataMap = getDesignMetadataMap();
            node.setMetadataSingleNode(new DesignMetadataParser(designMetadataMap).getSingleNode(
                    node.getEntryParam().getType().toLowerCase(Locale.ROOT)));
        }
        for (Map.Entry<FieldParam, RefMetadataNode> entry : entryFieldNodeMap.entrySet()) {
            RefMetadataNode node = entry.getValue();
            Map<String, Object> designMetadataMap = getDesignMetadataMap();
            node.setMetadataSingleNode(new DesignMetadataParser(designMetadataMap).getSingleNode(
                    node.getFieldParam().getType().toLowerCase(Locale.ROOT)));
        }
    }

    /**
     * Returns null if the template number was not loaded.
     */
    private Map<String, Object> getDesignMetadataMap() {
        return entityDesignMetadataMap.get(BASE_TEMPLATE_NUMBER);
    }

    /**
     * Each number is first resolved to its extension metadata number. The extension's design json
     * is then stored under the original number, which is the key getDesignMetadataMap reads.
     */
    private void loadDesignMetadata() {
        // A fresh map on each call, so designs from an earlier load are dropped.
        this.entityDesignMetadataMap = Maps.newHashMapWithExpectedSize(numberSet.size());
        for (String number : numberSet) {
            String extMetadataNumber = metadataEntityService.getExtMetaObject(number);
            Map<String, Object> designMetadata = this.metadataEntityService.getDesignMetadata(extMetadataNumber);
            entityDesignMetadataMap.put(number, designMetadata);
        }
    }

    /**
     * Adds every field's basedata number, and each non-empty referenced basedata number of its
     * node, to numberSet; only the second stream drops empty values.
     */
    private void addNeedLoadNumberSet() {
        fieldParamList.stream().map(FieldParam::getBasedataNumber).forEach(it -> {
            numberSet.add(it);
        });
        fieldParamList.stream().map(it -> fieldNodeMap.get(it)).map(
                        RefMetadataNode::getRefBasedataNumber)
                .filter(HRStringUtils::isNotEmpty).forEach(it -> {
                    numberSet.add(it);
                });
    }

    /**
     * Marks each basedata field's node as referring to the base template form.
     */
    private void findRefMetadata() {
        for (FieldParam fieldParam : fieldParamList) {
            if (fieldParam.isBasedata()) {
                fieldNodeMap.get(fieldParam).setRefBasedataNumber(BASE_TEMPLATE_NUMBER);
            }
        }
    }

    @Override
    public void handle() {
        load();
    }
}
