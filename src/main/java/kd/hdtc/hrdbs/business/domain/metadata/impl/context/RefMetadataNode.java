/*
 * Pairs one field, entry or container parameter with the design-metadata node it maps to, and
 * supplies the id that node will be stored under. setMetadataSingleNode links the two both ways.
 * getNewId settles the id lazily and caches it. modifyFieldRule forwards rule changes to the
 * linked node, so a node has to be set before rules are changed.
 */
package kd.hdtc.hrdbs.business.domain.metadata.impl.context;

import java.util.Map;
import java.util.Objects;

import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hdtc.hrdbs.common.pojo.metadata.EntryParam;
import kd.hdtc.hrdbs.common.pojo.metadata.FieldParam;
import kd.hdtc.hrdbs.common.util.StringUtils;

public class RefMetadataNode {

    private static final Log LOG = LogFactory.getLog(RefMetadataNode.class);

    /**
     * 字段参数对象
     */
    private FieldParam fieldParam;
    /**
     * 分录参数对象
     */
    private EntryParam entryParam;

    private String containerParam;
    /**
     * 子容器参数对象
     */
    private String childContainerParam;
    /**
     * 关联基础资料编码
     */
    private String refBasedataNumber;

    /**
     * 字段容器存储的id
     */
    private String newId;

    /**
     * Linked design node; null is allowed, and the setter and getNewId both check for it.
     */
    private MetadataSingleNode metadataSingleNode;

    public FieldParam getFieldParam() {
        return fieldParam;
    }

    public void setFieldParam(FieldParam fieldParam) {
        this.fieldParam = fieldParam;
    }

    public EntryParam getEntryParam() {
        return entryParam;
    }

    public void setEntryParam(EntryParam entryParam) {
        this.entryParam = entryParam;
    }

    public String getContainerParam() {
        return containerParam;
    }

    public void setContainerParam(String containerParam) {
        this.containerParam = containerParam;
    }

    public String getRefBasedataNumber() {
        return refBasedataNumber;
    }

    public void setRefBasedataNumber(String refBasedataNumber) {
        this.refBasedataNumber = refBasedataNumber;
    }

    public MetadataSingleNode getMetadataSingleNode() {
        return metadataSingleNode;
    }

    /**
     * Also points the node back at this reference; passing null clears only this side of the link.
     */
    public void setMetadataSingleNode(MetadataSingleNode metadataSingleNode) {
        this.metadataSingleNode = metadataSingleNode;
        if (this.metadataSingleNode != null) {
            this.metadataSingleNode.setRefMetadataNode(this);
        }
    }

    /**
     * The first call fixes the id: a non-empty cached value wins, then the linked node's id, then
     * a generated one. Example: with no cached value and a node whose id is "abc", it returns and
     * caches "abc", and setting another node later does not change it.
     */
    public String getNewId() {
        if (StringUtils.isNotEmpty(newId)) {
            return newId;
        }
        if (Objects.nonNull(metadataSingleNode)) {
            newId = metadataSingleNode.getId();
        }
        if (StringUtils.isEmpty(newId)) {
            newId = ID.genStringId();
        }
        return newId;
    }

    /**
     * Needs a linked node; with none set, this call throws NullPointerException.
     */
    public void modifyFieldRule(Map<String, Object> fieldRuleMap) {
        this.metadataSingleNode.modifyFieldRule(fieldRuleMap);
    }

    @Override
    public String toString() {
        return "RefMetadataNode{" +
                "fieldParam=" + fieldParam +
                "entryParam=" + entryParam +
                ", refBasedataNumber='" + refBasedataNumber + '\'' +
                ", newId='" + newId + '\'' +
                ", metadataSingleNode=" + metadataSingleNode +
                '}';
    }
}
