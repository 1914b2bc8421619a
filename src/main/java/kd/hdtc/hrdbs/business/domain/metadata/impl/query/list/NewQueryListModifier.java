/*
 * Builds a new query list's items and writes them to the formmeta entry of the context's design
 * metadata as Items, leaving formMetadataList unchanged. The result starts with the current
 * QueryListFormAp nodes. Next come the nodes of the related query list that are neither form nodes
 * nor columns, then new filter nodes, an optional sequence column and the field columns.
 * modifyVisible and modifyOrder update these same node objects through the query-key maps, so
 * their changes still reach the written Items.
 */
package kd.hdtc.hrdbs.business.domain.metadata.impl.query.list;

import com.google.common.collect.ImmutableMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hdtc.hrdbs.business.common.ServiceFactory;
import kd.hdtc.hrdbs.business.domain.metadata.entity.IMetadataEntityService;
import kd.hdtc.hrdbs.business.domain.metadata.impl.context.DesignMetadataParser;
import kd.hdtc.hrdbs.business.domain.metadata.impl.query.QueryContext;
import kd.hdtc.hrdbs.common.util.CollectionUtils;

/**
 * 创建实体
 *
 */
public class NewQueryListModifier extends AbstractQueryListModifier {

    private static final Log LOG = LogFactory.getLog(NewQueryListModifier.class);



    private static final IMetadataEntityService metadataEntityService = ServiceFactory.getService(IMetadataEntityService.class);

    private List<Map<String, Object>>  resultNodeList;

    @Override
    protected void doModify() {
        // 初始化 list 表单默认节点
        initResultNodeList();
        // Needs resultNodeList from initResultNodeList; later nodes are appended after the first
        // node, so the plugins stay on it.
        addListPlugins();
        addNodes();
        LOG.info("NewQueryListModifier end");
    }

    private void initResultNodeList() {
        // Form nodes from the current metadata come first, so the plugins are set on one of them
        // when any exists. Nodes with a ListFieldId are left out of the copy because columns are
        // rebuilt.
        resultNodeList = formMetadataList.stream()
                .filter(node -> "QueryListFormAp".equals(node.get("_Type_")))
                .collect(Collectors.toList());
        Map<String, Object>  sourceMetaData = metadataEntityService.getDesignMetadata(queryGenParam.getQueryList().getRelQueryListNumber());
        DesignMetadataParser sourceDataDesignMetadataParser = new DesignMetadataParser(sourceMetaData);
        List<Map<String, Object>> formNodeList = sourceDataDesignMetadataParser.getFormMetadata();
        List<Map<String, Object>>  addNodeList = formNodeList.stream().filter(node ->
                !"QueryListFormAp".equals(node.get("_Type_")) && !node.containsKey("ListFieldId")
        ).collect(Collectors.toList());
        resultNodeList.addAll(addNodeList);
    }

    /**
     * Items in formmeta is replaced by resultNodeList, not merged. Optional.get throws
     * NoSuchElementException when the design metadata map is null or has no formmeta entry.
     */
    private void addNodes() {
        // 初始化过滤方案
        initFilterNodeList();
        resultNodeList.addAll(filterNodeList);
        // 序号
        resultNodeList.addAll(buildSeqNewDataColumnList());
        // 字段列
        resultNodeList.addAll(buildNewDataColumnList());
        // 重新设置新生成的表单元数据
       Map<String,Object> formData = (Map<String, Object>) Optional.ofNullable(QueryContext.get().getDesignMetaDataMap()).map(it-> it.get("formmeta")).get();
       formData.put("Items", resultNodeList);
    }


    private void addListPlugins() {
        // With an empty result list, no plugins are set anywhere.
        if (CollectionUtils.isNotEmpty(resultNodeList)) {
            List<Map<String, Object>> plugins =  buildPluginList();
            Map<String, Object> baseInfo = resultNodeList.get(0);
            baseInfo.put("Plugins", plugins);
        }
    }

    /**
     * Creates one immutable plugin map per configured class name, in list order, each enabled and
     * with an empty FPK.
     */
    private List<Map<String, Object>> buildPluginList() {
        List<Map<String, Object>> pluginMapList = new ArrayList<>(4);
        for (String pluginClass : queryGenParam.getQueryList().getPluginList()) {
            Map<String, Object> pluginMap = ImmutableMap.<String, Object>builder()
                    .put("FPK", "")
                    .put("_Type_", "Plugin")
                    .put("Description", "Plugin")
                    .put("ClassName", pluginClass)
                    .put("Enabled", Boolean.TRUE)
                    .put("BizAppId", Boolean.TRUE).build();
            pluginMapList.add(pluginMap);
        }
        return pluginMapList;
    }


}
