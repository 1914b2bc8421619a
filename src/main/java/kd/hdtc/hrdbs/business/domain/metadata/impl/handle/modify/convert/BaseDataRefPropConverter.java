/*
 * For added or updated fields of type BasedataField, makes sure each property number in the
 * param's basedata ref prop list appears once in the RefProps of the field's node. The node comes
 * from the current reference node map, or otherwise from the design metadata parser by the field's
 * own number. Entries already present by Name are kept as they are.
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
import kd.hr.hbp.common.util.HRStringUtils;

public class BaseDataRefPropConverter extends AbstractFieldConverter {

    private static final Log LOG = LogFactory.getLog(BaseDataRefPropConverter.class);

    @Override
    protected boolean isNeedConvert(FieldParam fieldParam) {
        return fieldParam.isAdd() || fieldParam.isUpdate();
    }

    @Override
    public void doConvert(FieldParam fieldParam) {
        // Other field types, and base data fields with no ref props, are skipped.
        if (!"BasedataField".equals(fieldParam.getType()) || CollectionUtils.isEmpty(fieldParam.getBasedataRefProp())) {
            return;
        }

        RefMetadataNode refMetadataNode = getRefMetadataNode(fieldParam);
        MetadataSingleNode originRefBaseDataNode = null;
        // Without a current reference node, the node is looked up by the field's number in the
        // design metadata.
        if(refMetadataNode == null) {
            originRefBaseDataNode = MetadataContext.get().getDesignMetadataParser().getSingleNode(fieldParam.getNumber());
        }else{
            originRefBaseDataNode = refMetadataNode.getMetadataSingleNode();
        }
        modifyBaseDataRefProps(originRefBaseDataNode, fieldParam.getBasedataRefProp());
    }

    private void modifyBaseDataRefProps(MetadataSingleNode refBaseDataNode, List<String> baseDataRefPropList) {
        if(CollectionUtils.isEmpty(baseDataRefPropList)) {
            return;
        }
        List<Map<String, String>> refPropList = null;
        Object refProps = refBaseDataNode.getEntityMetadataMap().get("RefProps");
        if(refProps == null) {
            refPropList = new ArrayList<>(4);
        }else{
            // An existing list is extended in place, so entries already there stay where they are.
            refPropList = (List<Map<String, String>>)refProps;
        }
        // Each number is checked against the list as it grows, so duplicates in the input are
        // added once. Example: existing [a] and input [a, b, b] give [a, b].
        for (String baseDataRefPropNumber : baseDataRefPropList) {
            Map<String, String> refPropMap = Maps.newHashMapWithExpectedSize(4);
            refPropMap.put("_Type_","RefProp");
            refPropMap.put("Name",baseDataRefPropNumber);
            if (!isExitRefProp(refPropList, baseDataRefPropNumber)) {
                refPropList.add(refPropMap);
            }
        }

        // Needed for a newly created list, which is not yet attached to the node; for an existing
        // list this writes back the same list.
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
