/*
 * Hides deleted fields and containers in the metadata being generated, using the generation
 * parameters held by the current MetadataContext. handle visits the top-level field params first,
 * then each entry's field params, then the container params. A field marked delete and not ignore
 * gets the default rules, has import and export turned off, and takes the name from its param. A
 * container that is not ignored and exists in the form node first receives its own rule map; if it
 * is also marked delete, the default rules are then applied on top. The form node is read from the
 * context when the instance is built, so the context must already hold it.
 */
package kd.hdtc.hrdbs.business.domain.metadata.impl.handle.modify;

import com.google.common.collect.ImmutableMap;

import java.util.List;
import java.util.Map;

import kd.hdtc.hrdbs.business.domain.metadata.impl.context.FormMetadataNode;
import kd.hdtc.hrdbs.business.domain.metadata.impl.context.MetadataContext;
import kd.hdtc.hrdbs.business.domain.metadata.impl.context.MetadataSingleNode;
import kd.hdtc.hrdbs.common.pojo.metadata.ContainerParam;
import kd.hdtc.hrdbs.common.pojo.metadata.EntryParam;
import kd.hdtc.hrdbs.common.pojo.metadata.FieldParam;
import kd.hdtc.hrdbs.common.util.CollectionUtils;

/**
 * 对删除的字段和容器，根据传参进行规则隐藏处理
 *
 **/
public class MetadataNodeHider {

    /**
     * 表单元数据节点
     */
    private FormMetadataNode formMetadataNode = MetadataContext.get().getFormMetadataNode();

    /**
     * 默认移除规则
     */
    private Map<String, Object> DEFAULT_RULE_MAP = ImmutableMap.of("MustInput", false, "Invisible",true);
    /**
     * Feature rules are applied only to deleted fields, never to containers: they turn off both
     * import and export.
     */
    private Map<String, Object> FEATURE_RULE_MAP = ImmutableMap.of("Importable", false, "Exportable", false);


    /**
     * Order matters: fields, then entry fields, then containers. The field and entry lists are
     * iterated without a null check, so they must be non-null; only the container list may be
     * null.
     */
    public void handle() {
        List<FieldParam> fieldParamList = MetadataContext.get().getMetadataGenParam().getFieldParamList();
        remove(fieldParamList);

        List<EntryParam> entryParamList = MetadataContext.get().getMetadataGenParam().getEntryParamList();
        for (EntryParam entryParam : entryParamList) {
            remove(entryParam.getFieldParamList());
        }
        //处理容器
        removeContainer(MetadataContext.get().getMetadataGenParam().getContainerParamList());

    }

    /**
     * A null container list ends the call with no effect.
     */
    private void removeContainer(List<ContainerParam> containerParamList) {
        if(containerParamList == null) {
            return;
        }
        // The container's own rules are applied before the removal step, so on a deleted container
        // the default MustInput and Invisible values win over any values its rule map set.
        for (ContainerParam containerParam : containerParamList) {
            //处理容器属性规则
            doRemovePreHandle(containerParam);

            //处理删除后的属性
            doRemove(containerParam);
        }
    }

    private void doRemove(ContainerParam containerParam) {
        // The contains check makes sure the container number exists in the form metadata before
        // the design parser is asked for its node.
        if (containerParam.isDelete() && !containerParam.isIgnore() && formMetadataNode.contains(containerParam.getNumber())) {
            MetadataSingleNode singleNode = MetadataContext.get().getDesignMetadataParser().getSingleNode(containerParam.getNumber());
            doRemoveContainer(singleNode);
        }
    }

    private void doRemovePreHandle(ContainerParam containerParam) {
        // This runs for every non-ignored container found in the form, whether or not it is
        // deleted. Putting Name writes into the param's own rule map, so the container name is
        // applied together with its rules.
        if (!containerParam.isIgnore() && formMetadataNode.contains(containerParam.getNumber())) {
            MetadataSingleNode singleNode = MetadataContext.get().getDesignMetadataParser().getSingleNode(containerParam.getNumber());
            Map<String, Object> containerRuleMap = containerParam.getContainerRuleMap();
            if(CollectionUtils.isNotEmpty(containerRuleMap)) {
                containerRuleMap.put("Name", containerParam.getName());
                singleNode.modifyFieldRule(containerRuleMap);
            }

        }
    }

    //删除要改的规则
    private void doRemove(MetadataSingleNode singleNode) {
        // Field rules go first, then feature rules; containers only get the first of these.
        singleNode.modifyFieldRule(DEFAULT_RULE_MAP);
        singleNode.modifyFeaturesRule(FEATURE_RULE_MAP);
    }

    //删除容器要改的规则
    private void doRemoveContainer(MetadataSingleNode singleNode) {
        // Unlike a deleted field, a deleted container keeps its import and export features and its
        // name.
        singleNode.modifyFieldRule(DEFAULT_RULE_MAP);
    }

    /**
     * 字段隐藏处理
     *
     * @param fieldParamList
     */
    private void remove(List<FieldParam> fieldParamList) {
        // Only params that are both delete and not ignore are processed; added or updated ones
        // pass through unchanged.
        for (FieldParam fieldParam : fieldParamList) {

            // 忽略处理的（ignore字段为true）不做处理
            if (fieldParam.isDelete() && !fieldParam.isIgnore()) {
                doRemove(fieldParam);
            }
        }
    }


    /**
     * 执行删除
     *
     * @param fieldParam
     */
    private void doRemove(FieldParam fieldParam) {
        // The node is found through the context by the param itself; the rules are applied first,
        // then the name.
        MetadataSingleNode singleNode = MetadataContext.get().getMetadataSingleNode(fieldParam);

        // 隐藏非必填
        doRemove(singleNode);
        //更新字段名称
        singleNode.modifyName(fieldParam.getName());
    }
}
