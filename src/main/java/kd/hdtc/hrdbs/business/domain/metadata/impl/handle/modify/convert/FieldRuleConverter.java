/*
 * For added or updated fields, merges the param's field rules with the normal field rule map from
 * the base param and applies the result to the field's current reference node. The default map is
 * read once, when the converter is built, and is reused for every field it converts.
 */
package kd.hdtc.hrdbs.business.domain.metadata.impl.handle.modify.convert;

import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hdtc.hrdbs.business.domain.metadata.impl.context.MetadataContext;
import kd.hdtc.hrdbs.business.domain.metadata.impl.context.RefMetadataNode;
import kd.hdtc.hrdbs.common.pojo.metadata.FieldParam;
import kd.hdtc.hrdbs.common.util.CollectionUtils;

/**
 * 字段规则替换转换
 *
 */
public class FieldRuleConverter extends AbstractFieldConverter {
    private static final Log LOG = LogFactory.getLog(FieldRuleConverter.class);

    /**
     * 默认字段规则
     */
    private Map<String, Object> defaultRuleMap;

    /**
     * The context must already hold the generation param with its base param when the converter is
     * created.
     */
    public FieldRuleConverter() {
        MetadataContext metadataContext = MetadataContext.get();
        defaultRuleMap = metadataContext.getMetadataGenParam().getBaseParam().getNormalFieldRuleMap();
    }


    @Override
    public void doConvert(FieldParam fieldParam) {
        // 获取合并的新字段规则数据，设置到字段对应的元数据单节点中
        Map<String, Object> fieldRuleMargeDefault = fieldParam.getFieldRuleMargeDefault(defaultRuleMap);
        RefMetadataNode currentNode = getRefMetadataNode(fieldParam);

        // An empty merged result leaves the node's rules unchanged.
        if (CollectionUtils.isNotEmpty(fieldRuleMargeDefault)) {
            currentNode.modifyFieldRule(fieldRuleMargeDefault);
        }
    }

    @Override
    protected boolean isNeedConvert(FieldParam fieldParam) {
        return fieldParam.isAdd() || fieldParam.isUpdate();
    }


}
