package kd.hdtc.hrdbs.common.enums;

/**
 * 节点处理类型
 */
public enum NodeHandleTypeEnum {

    /**
     * 新增
     */
    ADD,

    /**
     * 修改
     */
    UPDATE,

    /**
     * 删除
     */
    DELETE
}
