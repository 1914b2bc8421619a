/*
 * For added fields, copies the param's name onto its node and then fills in database column names.
 * Range types listed in RANGE_TYPE_SET get start and end column names written into the param's
 * field rule map, while any other type gets the node's field name set. A name that is missing
 * falls back to "f" plus a key, and every result is cut to FIELD_NAME_MAX_LENGTH.
 */
package kd.hdtc.hrdbs.business.domain.metadata.impl.handle.modify.convert;

import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hdtc.hrdbs.business.domain.metadata.impl.MetaNodeConstants;
import kd.hdtc.hrdbs.business.domain.metadata.impl.context.RefMetadataNode;
import kd.hdtc.hrdbs.common.pojo.metadata.FieldParam;
import kd.hdtc.hrdbs.common.util.StringUtils;

/**
 * 字段转换
 *
 */
public class FieldConverter extends AbstractFieldConverter {
    private static final Log LOG = LogFactory.getLog(FieldConverter.class);

    @Override
    public void doConvert(FieldParam fieldParam) {
        RefMetadataNode node = getRefMetadataNode(fieldParam);
        node.getMetadataSingleNode().modifyName(node.getFieldParam().getName());
        fieldTableNameConvert(node);
    }

    /**
     * 字段表名转换：日期区间控件处理开始、结束字段，其他控件处理自身字段
     *
     * @param node
     */
    private void fieldTableNameConvert(RefMetadataNode node) {
        String fieldType = node.getFieldParam().getType();
        // Range types write to the param's rule map and not to the node; the node's own field name
        // is left as it is.
        if (MetaNodeConstants.RANGE_TYPE_SET.contains(fieldType)) {
            // 处理日期区间控件
            rangeFieldTableNameConvert(node);
        } else {
            commFieldTableNameConvert(node);
        }
    }

    /**
     * 重新生成日期区间开始、结束字段的数据库字段名称。
     * 字段key为空时，开始日期默认为{number}_start，结束日期默认为{number}_end
     *
     * @param node 待转换列属性节点
     */
    private void rangeFieldTableNameConvert(RefMetadataNode node) {
        // 开始日期
        Map<String, Object> fieldRuleMap = node.getFieldParam().getFieldRuleMap();
        // Example: number "period" with no keys or names set gives StartDateFieldKey
        // "period_start" and StartDateFieldName "fperiod_start", and likewise "period_end" and
        // "fperiod_end".
        String number = node.getFieldParam().getNumber();
        String startFieldName = (String) fieldRuleMap.get("StartDateFieldName");
        String startFieldKey = (String) fieldRuleMap.get("StartDateFieldKey");
        if (StringUtils.isEmpty(startFieldKey)) {
            startFieldKey = number + "_start";
            fieldRuleMap.put("StartDateFieldKey", startFieldKey);
        }
        // A given start name is kept, cut only if too long; the key is used only when the name is
        // empty.
        fieldRuleMap.put("StartDateFieldName", getFieldTableName(startFieldName, startFieldKey));
        // 结束日期
        String endFieldName = (String) fieldRuleMap.get("EndDateFieldName");
        String endFieldKey = (String) fieldRuleMap.get("EndDateFieldKey");
        if (StringUtils.isEmpty(endFieldKey)) {
            endFieldKey = number + "_end";
            fieldRuleMap.put("EndDateFieldKey", endFieldKey);
        }
        fieldRuleMap.put("EndDateFieldName", getFieldTableName(endFieldName, endFieldKey));
    }

    /**
     * 重新生成属性表数据库的字段名称。
     *
     * @param node 待转换列属性节点
     */
    private void commFieldTableNameConvert(RefMetadataNode node) {
        // Precedence: the node's field name, then the param's table field, then "f" plus the field
        // number.
        String fieldName = node.getMetadataSingleNode().getFieldName();
        String fieldNumber = node.getFieldParam().getNumber();
        // 节点没有fieldName时，尝试从fieldParam中取
        if(StringUtils.isEmpty(fieldName)) {
            fieldName = node.getFieldParam().getTableField();
        }
        fieldName = getFieldTableName(fieldName, fieldNumber);
        node.getMetadataSingleNode().modifyFieldName(fieldName);
    }

    /**
     * 如果原字段表名为空，用f+字段number作为字段名。
     *
     * @param fieldName
     * @param fieldNumber
     * @return
     */
    protected String getFieldTableName(String fieldName, String fieldNumber) {
        // Example: an empty name with number "code" gives "fcode"; a longer result keeps only its
        // first FIELD_NAME_MAX_LENGTH characters.
        if (StringUtils.isEmpty(fieldName)) {
            fieldName = "f" + fieldNumber;
        }
        // 字段表名长度不超过25，截取前25个字符
        fieldName = fieldName.length() > MetaNodeConstants.FIELD_NAME_MAX_LENGTH
                ? fieldName.substring(0, MetaNodeConstants.FIELD_NAME_MAX_LENGTH) : fieldName;
        return fieldName;
    }

}
