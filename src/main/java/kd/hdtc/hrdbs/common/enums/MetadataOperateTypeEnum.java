package kd.hdtc.hrdbs.common.enums;

/**
 * 元数据操作类型, stored in the operation log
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
