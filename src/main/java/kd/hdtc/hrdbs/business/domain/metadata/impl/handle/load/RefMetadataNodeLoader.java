/*
 * For each field parameter of the request, loads the design metadata of the entity the field
 * belongs to and finds the single node that matches the field. The constructor creates one
 * RefMetadataNode per FieldParam and registers that map in the context. load runs four steps whose
 * order matters. findRefMetadata resolves the referenced basedata for basedata fields.
 * addNeedLoadNumberSet collects every entity number those nodes need. loadDesignMetadata fetches
 * each entity's design metadata through its extension metadata. fillCollectNode parses that
 * metadata into a matched node per field. Each step reads what the previous one stored in
 * fieldNodeMap, numberSet or entityDesignMetadataMap.
 */
package kd.hdtc.hrdbs.business.domain.metadata.impl.handle.load;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hdtc.hrdbs.business.common.ServiceFactory;
import kd.hdtc.hrdbs.business.domain.metadata.entity.IMetadataEntityService;
import kd.hdtc.hrdbs.business.domain.metadata.impl.context.DesignMetadataParser;
import kd.hdtc.hrdbs.business.domain.metadata.impl.context.MetadataContext;
import kd.hdtc.hrdbs.business.domain.metadata.impl.context.MetadataSingleNode;
import kd.hdtc.hrdbs.business.domain.metadata.impl.context.RefMetadataNode;
import kd.hdtc.hrdbs.business.domain.metadata.impl.handle.MetadataHandle;
import kd.hdtc.hrdbs.common.pojo.metadata.FieldParam;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenParam;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * @description:加载字段所引用实体的设计元数据，并为每个字段匹配对应的元数据节点
 *
 */
public class RefMetadataNodeLoader extends MetadataHandle {

    private IMetadataEntityService metadataEntityService = ServiceFactory.getService(IMetadataEntityService.class);

    private static final Log LOG = LogFactory.getLog(RefMetadataNodeLoader.class);

    private List<FieldParam> fieldParamList;

    private Map<FieldParam, RefMetadataNode> fieldNodeMap;

    private Set<String> numberSet;

    private Map<String, Map<String, Object>> entityDesignMetadataMap;

    public RefMetadataNodeLoader() {
        MetadataContext metadataContext = MetadataContext.get();
        MetadataGenParam metadataGenParam = this.getMetadataContext().getMetadataGenParam();
        fieldParamList = metadataContext.getMetadataGenParam().getFieldParamList();
        //设置基础资料属性的基础资料
        fieldParamList.forEach(param -> param.addBasedataNumber(metadataGenParam.getBaseParam().getRefEntityNumber()));

        // FieldParam is the map key, so two FieldParams that are equal by equals/hashCode share
        // one node.
        fieldNodeMap = Maps.newHashMapWithExpectedSize(fieldParamList.size());
        metadataContext.setEntityObjNodeMap(fieldNodeMap);
        numberSet = Sets.newHashSetWithExpectedSize(fieldParamList.size());
        for (FieldParam fieldParam : fieldParamList) {
            RefMetadataNode refMetadataNode = new RefMetadataNode();
            refMetadataNode.setFieldParam(fieldParam);
            fieldNodeMap.put(fieldParam, refMetadataNode);
        }
    }

    public void load() {
        this.findRefMetadata();
        this.addNeedLoadNumberSet();
        this.loadDesignMetadata();
        this.fillCollectNode();
    }

    @Override
    protected void fillCollectNode() {
        // Basedata fields are matched by their basedata property inside the referenced basedata's
        // metadata. Other fields are matched by their old number inside the metadata of their own
        // basedata number. A node that does not match only logs a warning; loading goes on.
        for (Map.Entry<FieldParam, RefMetadataNode> entry : fieldNodeMap.entrySet()) {
            RefMetadataNode node = entry.getValue();
            Map<String, Object> designMetadataMap = this.getDesignMetadataMap(node);
            if (node.getFieldParam().isBasedata()) {
                node.setMetadataSingleNode(getBasedataSingleNode(node, designMetadataMap));
            } else {
                node.setMetadataSingleNode(new DesignMetadataParser(designMetadataMap).getSingleNode(node.getFieldParam().getOldNumber()));
            }
            if (!node.getMetadataSingleNode().isMatch()) {
                LOG.warn("single node can not match, ref node = {}", node);
            }
        }
    }

    /**
     * The configured property number is tried first. If nothing matches and the referenced entity
     * is a BasedataEntityType, "number" is replaced by the entity's number property and any other
     * value by its name property, then the lookup is retried. The property number finally used is
     * recorded on the FieldParam even when the retry also fails.
     */
    private MetadataSingleNode getBasedataSingleNode(RefMetadataNode node, Map<String, Object> designMetadataMap) {
        String basedataPropNumber = node.getFieldParam().getBasedataPropNumber();
        String refBasedataNumber = node.getRefBasedataNumber();
        DesignMetadataParser designMetadataParser = new DesignMetadataParser(designMetadataMap);
        MetadataSingleNode singleNode = designMetadataParser.getSingleNode(basedataPropNumber);
        if (!singleNode.isMatch()) {
            MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(refBasedataNumber);
            if (dataEntityType instanceof BasedataEntityType) {
                BasedataEntityType basedataEntityType = (BasedataEntityType) dataEntityType;
                basedataPropNumber = "number".equals(basedataPropNumber) ? basedataEntityType.getNumberProperty() : basedataEntityType.getNameProperty();
                singleNode = designMetadataParser.getSingleNode(basedataPropNumber);
            }
        }
        node.getFieldParam().setMatchedBasedataPropNumber(basedataPropNumber);
        return singleNode;
    }

    /**
     * Entries are looked up by the same numbers addNeedLoadNumberSet collected. A basedata field
     * whose referenced number was empty was never added, so its lookup returns null.
     */
    private Map<String, Object> getDesignMetadataMap(RefMetadataNode node) {
        if (node.getFieldParam().isBasedata()) {
            return entityDesignMetadataMap.get(node.getRefBasedataNumber());
        }
        return this.entityDesignMetadataMap.get(node.getFieldParam().getBasedataNumber());
    }

    /**
     * The result is keyed by the original number, while its content comes from that number's
     * extension metadata.
     */
    private void loadDesignMetadata() {
        entityDesignMetadataMap = Maps.newHashMapWithExpectedSize(numberSet.size());
        for (String number : numberSet) {
            String extMetadataNumber = metadataEntityService.getExtMetaObject(number);
            Map<String, Object> designMetadata = metadataEntityService.getDesignMetadata(extMetadataNumber);
            entityDesignMetadataMap.put(number, designMetadata);
        }
    }

    /**
     * The set removes duplicates, so an entity shared by several fields is loaded once. Referenced
     * basedata numbers are added only when non-empty, and they exist only for basedata fields.
     */
    private void addNeedLoadNumberSet() {
        fieldParamList.stream().map(FieldParam::getBasedataNumber).forEach(number -> numberSet.add(number));
        fieldParamList.stream().map(fieldParam -> fieldNodeMap.get(fieldParam)).map(RefMetadataNode::getRefBasedataNumber).filter(HRStringUtils::isNotEmpty).forEach(number -> numberSet.add(number));
    }

    /**
     * Only basedata fields get a referenced number; for other fields it stays unset.
     */
    private void findRefMetadata() {
        for (FieldParam fieldParam : fieldParamList) {
            if (fieldParam.isBasedata()) {
                fieldNodeMap.get(fieldParam).setRefBasedataNumber(this.getRefBasedataNumber(fieldParam));
            }
        }
    }

    private String getRefBasedataNumber(FieldParam fieldParam) {
        return metadataEntityService.getRefBasedataNumber(fieldParam.getBasedataNumber(), fieldParam.getOldNumber());
    }

    @Override
    public void handle() {
        this.load();
    }
}
