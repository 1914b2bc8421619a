/*
 * Types of a metadata operation; the single constant, page save, has code "0".
 */
package kd.hdtc.hrdbs.common.enums;

/**
 * 元数据操作类型，记录在操作日志中
 */
public enum MetadataOperateTypeEnum {

    /**
     * 页面保存
     */
    PAGE_SAVE("0");

    private final String type;

    MetadataOperateTypeEnum(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
