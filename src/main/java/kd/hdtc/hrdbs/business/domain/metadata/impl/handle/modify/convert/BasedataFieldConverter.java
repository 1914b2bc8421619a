/*
 * For added fields marked as base data, rewrites the node's database field name and display name,
 * and for the "name" property also its field type. The display name joins the field's name with
 * the localized display name of the matched property, which is read from the referenced base data
 * entity type through EntityMetadataCache.
 */
package kd.hdtc.hrdbs.business.domain.metadata.impl.handle.modify.convert;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hdtc.hrdbs.business.domain.metadata.impl.MetaNodeConstants;
import kd.hdtc.hrdbs.business.domain.metadata.impl.context.MetadataContext;
import kd.hdtc.hrdbs.business.domain.metadata.impl.context.RefMetadataNode;
import kd.hdtc.hrdbs.common.pojo.metadata.FieldParam;
import kd.hdtc.hrdbs.common.util.StringUtils;

/**
 * 基础资料转换
 *
 */
public class BasedataFieldConverter extends AbstractFieldConverter {

    private static final Log LOG = LogFactory.getLog(BasedataFieldConverter.class);

    /**
     * Example: field name "dept" and property display name "Number" give "dept.Number".
     */
    private String getName(RefMetadataNode node) {
        StringBuilder nameBuilder = new StringBuilder();
        nameBuilder.append(node.getFieldParam().getName());
        nameBuilder.append('.');
        nameBuilder.append(getPropName(node.getFieldParam()));
        return nameBuilder.toString();
    }

    /**
     * The reference node is looked up by param in the context's entity object node map; its base
     * data number selects the entity type whose matched property supplies the name.
     */
    private String getPropName(FieldParam fieldParam) {
        // 从引用的基础资料实体中取属性的显示名称
        RefMetadataNode refMetadataNode = MetadataContext.get().getEntityObjNodeMap().get(fieldParam);
        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(refMetadataNode.getRefBasedataNumber());
        return dataEntityType.getProperty(fieldParam.getMatchedBasedataPropNumber()).getDisplayName().getLocaleValue();
    }

    /**
     * 基础资料属性的fieldName：fh前缀 + 节点编码，number属性以u结尾，其他属性以a结尾
     *
     * @param node
     * @return
     */
    private String getFieldName(RefMetadataNode node) {
        // Example: node number "abc" with property "number" gives "fhabcu"; with any other
        // property it gives "fhabca".
        return new StringBuilder("fh").append(node.getMetadataSingleNode().getNumber())
                .append(StringUtils.equals(node.getFieldParam().getBasedataPropNumber(), "number") ? "u" : "a")
                .toString();
    }

    @Override
    public void doConvert(FieldParam fieldParam) {
        // 基础资料修改字段名和名称，name属性按字段类型修改，类型为空时使用文本字段
        if (fieldParam.isBasedata()) {
            RefMetadataNode node = getRefMetadataNode(fieldParam);
            node.getMetadataSingleNode().modifyFieldName(getFieldName(node));
            node.getMetadataSingleNode().modifyName(getName(node));
            // Only the "name" property has its type changed; an empty param type falls back to the
            // text field type.
            if ("name".equals(node.getFieldParam().getBasedataPropNumber())) {
                node.getMetadataSingleNode().modifyFieldType(StringUtils.isEmpty(node.getFieldParam().getType()) ? MetaNodeConstants.TEXT_FIELD : node.getFieldParam().getType());
            }
        }

    }


}
