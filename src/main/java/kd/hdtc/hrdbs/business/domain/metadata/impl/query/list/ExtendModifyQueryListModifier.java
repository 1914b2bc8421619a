/*
 * Rebuilds the query list of an extended entity while keeping what it inherits. Nodes marked
 * Inherit survive the clearing, and the survivors are registered by query key. Then new field
 * columns and any filters not already registered are appended; no sequence column is built here.
 */
package kd.hdtc.hrdbs.business.domain.metadata.impl.query.list;

import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 继承扩展实体
 *
 *
 */
public class ExtendModifyQueryListModifier extends AbstractQueryListModifier {

    private static final Log LOG = LogFactory.getLog(ExtendModifyQueryListModifier.class);


    @Override
    protected void doModify() {
        // 清空所有构造删除和重新构造
        LIST_COLUMN_TYPES.forEach(this::clearNodeByType);
        // Only nodes without Inherit true are removed. Inherited columns and filters stay and are
        // registered below.
        this.clearNodeByType("SchemeComboFilterColumnAp");
        this.clearNodeByType("FilterColumnAp");
        this.clearNodeByType("CommonFilterColumnAp");
        this.clearNodeByType("CommonBaseDataFilterColumnAp");
        // 构造现有 ListColumnNode
        initParentListColumn();
        // 新增字段列配置
        formMetadataList.addAll(this.buildNewDataColumnList());
        // 新增过滤方案配置
        initFilterNodeList();
        formMetadataList.addAll(this.filterNodeList);
    }

    /**
     * 构造父实体 QueryList
     */
    private void initParentListColumn() {
        // Surviving nodes of a list column type are registered by their ListFieldId, so
        // modifyVisible and modifyOrder also update them. All other nodes go to
        // addFilterQueryKeyNode, which ignores non-filter types.
        for (Map<String, Object> nodeMap : this.formMetadataList) {
            if (LIST_COLUMN_TYPES.contains(nodeMap.get("_Type_"))) {
                addListColumnQueryKeyNode((String) nodeMap.getOrDefault("ListFieldId", ""), nodeMap);
            } else {
                addFilterQueryKeyNode(nodeMap);
            }
        }
    }

    @Override
    protected boolean skipCondition(Map<String, Object> nodeMap) {
        // 只处理 继承产生的字段 把实体新增的字段删除 重新设置
        return (Boolean)nodeMap.getOrDefault("Inherit", false);
    }
}
