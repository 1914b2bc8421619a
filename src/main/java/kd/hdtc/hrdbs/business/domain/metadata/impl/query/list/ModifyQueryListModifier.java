/*
 * Refreshes the list of an existing entity. Every list column node is removed, while filter nodes
 * are removed only when the query list's clear-filter flag is set. Then an optional sequence
 * column, the field columns and the new filter nodes are appended to formMetadataList in that
 * order.
 */
package kd.hdtc.hrdbs.business.domain.metadata.impl.query.list;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 修改实体
 *
 */
public class ModifyQueryListModifier extends AbstractQueryListModifier {

    private static final Log LOG = LogFactory.getLog(ModifyQueryListModifier.class);


    @Override
    protected void doModify() {
        // 清除查询字段列配置
        LIST_COLUMN_TYPES.forEach(this::clearNodeByType);
        if (queryGenParam.getQueryList().isClearFilter()) {
            // 清除所有过滤方案配置
            this.clearNodeByType("SchemeComboFilterColumnAp");
            this.clearNodeByType("FilterColumnAp");
            this.clearNodeByType("CommonFilterColumnAp");
            this.clearNodeByType("CommonBaseDataFilterColumnAp");
        } else {
            // 登记保留的过滤节点
            this.formMetadataList.forEach(this::addFilterQueryKeyNode);
        }
        // 构造序号
        this.formMetadataList.addAll(this.buildSeqNewDataColumnList());
        // 构造新增字段列表
        this.formMetadataList.addAll(this.buildNewDataColumnList());
        // 构造过滤字段方案
        this.initFilterNodeList();
        this.formMetadataList.addAll(filterNodeList);
    }

}
