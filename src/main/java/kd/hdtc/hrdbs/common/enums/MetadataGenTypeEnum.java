package kd.hdtc.hrdbs.common.enums;

/**
 * 元数据生成类型
 */
public enum MetadataGenTypeEnum {

    /**
     * 普通元数据
     */
    NORMAL_METADATA,

    /**
     * 扩展元数据
     */
    EXTEND_METADATA,

    /**
     * 扩展分录元数据
     */
    EXTEND_ENTRY_METADATA,

    /**
     * 中间表
     */
    MID_TABLE
}
