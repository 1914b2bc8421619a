/*
 * For added fields that carry a base data field param, points the field's node at the referenced
 * base data node and records the display property in that node's RefProps. The referenced node
 * comes from the current reference node map when present, otherwise from the design metadata
 * parser by number. The display property number is read from the field rule key RefDisplayProp and
 * is added to RefProps only if no entry with that Name exists yet.
 */
package kd.hdtc.hrdbs.business.domain.metadata.impl.handle.modify.convert;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hdtc.hrdbs.business.domain.metadata.impl.context.MetadataContext;
import kd.hdtc.hrdbs.business.domain.metadata.impl.context.MetadataSingleNode;
import kd.hdtc.hrdbs.business.domain.metadata.impl.context.RefMetadataNode;
import kd.hdtc.hrdbs.common.pojo.metadata.FieldParam;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hr.hbp.common.util.HRStringUtils;

public class BaseDataPropConverter extends AbstractFieldConverter {

    private static final Log LOG = LogFactory.getLog(BaseDataPropConverter.class);

    @Override
    public void doConvert(FieldParam fieldParam) {
        //基础数据
        RefMetadataNode currentNode = getRefMetadataNode(fieldParam);
        // Fields without a base data field param are left untouched.
        if (fieldParam.getBaseDataFieldParam() != null) {
            RefMetadataNode refMetadataNode = getRefMetadataNode(fieldParam.getBaseDataFieldParam());

            // This may be null or empty; modifyBaseDataRefProps then returns without changing
            // anything.
            String baseDataPropNumber = (String)fieldParam.getFieldRuleMap().get("RefDisplayProp");

            MetadataSingleNode originRefBaseDataNode = null;
            // When no current reference node exists for the base data param, both the node id and
            // the node come from the design metadata by the param's number.
            if(refMetadataNode == null) {
                String nodeId = MetadataContext.get().getDesignMetadataParser().getIdByNumber(fieldParam.getBaseDataFieldParam().getNumber());
                currentNode.getMetadataSingleNode().modifyBaseDataProp(nodeId);
                originRefBaseDataNode = MetadataContext.get().getDesignMetadataParser().getSingleNode(fieldParam.getBaseDataFieldParam().getNumber());
            }else{
                currentNode.getMetadataSingleNode().modifyBaseDataProp(refMetadataNode.getMetadataSingleNode().getId());
                originRefBaseDataNode = refMetadataNode.getMetadataSingleNode();
            }
            modifyBaseDataRefProps(originRefBaseDataNode, baseDataPropNumber);
        }
    }

    private void modifyBaseDataRefProps(MetadataSingleNode refBaseDataNode, String baseDataPropNumber) {
        // Nothing is recorded without a target node or a property number.
        if(refBaseDataNode == null || StringUtils.isEmpty(baseDataPropNumber)) {
            return;
        }
        Map<String, String> refPropMap = Maps.newHashMapWithExpectedSize(4);
        refPropMap.put("_Type_","RefProp");
        refPropMap.put("Name",baseDataPropNumber);
        List<Map<String, String>> refPropList = null;
        // An existing RefProps list is changed in place, and a missing one is created holding the
        // new entry. Example: with RefProps [{Name: number}] and property "name", the list becomes
        // two entries; with property "number" it stays as it was.
        Object refProps = refBaseDataNode.getEntityMetadataMap().get("RefProps");
        if(refProps == null) {
            refPropList = new ArrayList<>(4);
            refPropList.add(refPropMap);
        }else{
            refPropList = (List<Map<String, String>>)refProps;
            if (!isExitRefProp(refPropList, baseDataPropNumber)){
                refPropList.add(refPropMap);
            }
        }
        if(CollectionUtils.isNotEmpty(refPropList)) {
            refBaseDataNode.getEntityMetadataMap().put("RefProps",refPropList);
        }
    }

    /**
     * Entries are matched only on their Name value; an empty or null list never matches.
     */
    private boolean isExitRefProp(List<Map<String, String>> refPropList, String baseDataPropNumber) {
        if (CollectionUtils.isEmpty(refPropList)) {
            return false;
        }
        for (Map<String, String> refPropMap : refPropList) {
            if (HRStringUtils.equals(baseDataPropNumber, refPropMap.get("Name"))) {
                return true;
            }
        }
        return false;
    }
}
