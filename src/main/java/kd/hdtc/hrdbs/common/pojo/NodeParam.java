/*
 * Base for designer node parameters: a number and a name, both NotBlank in the default, normal and
 * mid-table validation groups, plus a handle type and an ignore flag. The handle type starts as
 * ADD. isAdd, isUpdate and isDelete each compare it with one constant, so exactly one holds unless
 * it is set to null.
 */
package kd.hdtc.hrdbs.common.pojo;

import javax.validation.constraints.NotBlank;
import javax.validation.groups.Default;

import kd.hdtc.hrdbs.common.enums.NodeHandleTypeEnum;
import kd.hdtc.hrdbs.common.hibernate.groups.MidGroup;
import kd.hdtc.hrdbs.common.hibernate.groups.NormalGroup;

/**
 * 元数据节点参数。按对象标识比较：参数作为 Map 的键，放入后仍会被修改。
 */
public class NodeParam {

    /**
     * 编码
     */
    @NotBlank(groups = {Default.class, NormalGroup.class, MidGroup.class})
    private String number;

    /**
     * 名称
     */
    @NotBlank(groups = {Default.class, NormalGroup.class, MidGroup.class})
    private String name;

    /**
     * 处理类型, 默认新增
     */
    private NodeHandleTypeEnum nodeHandleTypeEnum = NodeHandleTypeEnum.ADD;

    /**
     * 是否忽略
     */
    private boolean ignore;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public NodeHandleTypeEnum getNodeHandleTypeEnum() {
        return nodeHandleTypeEnum;
    }

    /**
     * Null is accepted here; afterwards isAdd, isUpdate and isDelete all return false.
     */
    public void setNodeHandleTypeEnum(NodeHandleTypeEnum nodeHandleTypeEnum) {
        this.nodeHandleTypeEnum = nodeHandleTypeEnum;
    }

    public boolean isAdd() {
        return nodeHandleTypeEnum == NodeHandleTypeEnum.ADD;
    }

    public boolean isUpdate() {
        return nodeHandleTypeEnum == NodeHandleTypeEnum.UPDATE;
    }

    public boolean isDelete() {
        return nodeHandleTypeEnum == NodeHandleTypeEnum.DELETE;
    }

    public boolean isIgnore() {
        return ignore;
    }

    public void setIgnore(boolean ignore) {
        this.ignore = ignore;
    }

    @Override
    public String toString() {
        // Prints only the number and the handle type, not the name or the ignore flag. The simple
        // class name shows the subclass, for example FieldParam{number=f1, nodeHandleType=ADD}.
        return getClass().getSimpleName() + "{number=" + number + ", nodeHandleType=" + nodeHandleTypeEnum + "}";
    }
}
