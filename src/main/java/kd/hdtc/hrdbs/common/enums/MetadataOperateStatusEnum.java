/*
 * Statuses of a metadata operation, each with the one-character code "0", "1" or "2" that getType
 * returns.
 */
package kd.hdtc.hrdbs.common.enums;

/**
 * 元数据操作状态，记录在操作日志中
 */
public enum MetadataOperateStatusEnum {

    /**
     * 处理中
     */
    PROCESSING("0"),

    /**
     * 成功
     */
    SUCCESS("1"),

    /**
     * 失败
     */
    FAIL("2");

    private final String type;

    MetadataOperateStatusEnum(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
