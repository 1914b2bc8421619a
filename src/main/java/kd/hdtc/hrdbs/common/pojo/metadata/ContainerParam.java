/*
 * Container parameters: NodeParam's number, name, handle type, ignore flag and their validation
 * rules, plus the designer element type, order, collapsible flag and parent container number. It
 * also holds the location and suffix segments of toolbar button numbers, and a rule map. Every
 * added property is plain and has no validation annotation.
 */
package kd.hdtc.hrdbs.common.pojo.metadata;

import java.util.Map;

import kd.hdtc.hrdbs.common.pojo.NodeParam;

/**
 * 容器参数
 */
public class ContainerParam extends NodeParam {

    /**
     * 容器类型，即设计器元素类型，例如 AdvConAp、AdvConToolbarAp
     */
    private String type;

    /**
     * 顺序
     */
    private int index;

    /**
     * 是否可收缩
     */
    private boolean collapsible;

    /**
     * 父容器编码
     */
    private String parentNumber;

    /**
     * 位置，工具栏按钮编码的第一段
     */
    private String location;

    /**
     * 后缀，工具栏按钮编码的中间段
     */
    private String suffix;

    /**
     * 容器规则
     */
    private Map<String, Object> containerRuleMap;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getIndex() {
        return index;
    }

    /**
     * An int field, so the order is 0 until it is set.
     */
    public void setIndex(int index) {
        this.index = index;
    }

    public boolean isCollapsible() {
        return collapsible;
    }

    public void setCollapsible(boolean collapsible) {
        this.collapsible = collapsible;
    }

    public String getParentNumber() {
        return parentNumber;
    }

    public void setParentNumber(String parentNumber) {
        this.parentNumber = parentNumber;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public Map<String, Object> getContainerRuleMap() {
        return containerRuleMap;
    }

    /**
     * Stored as passed, and null until set, whereas the rule maps of EntryParam and FieldParam
     * start as empty HashMaps.
     */
    public void setContainerRuleMap(Map<String, Object> containerRuleMap) {
        this.containerRuleMap = containerRuleMap;
    }
}
