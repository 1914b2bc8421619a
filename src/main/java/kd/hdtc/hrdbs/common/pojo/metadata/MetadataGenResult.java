/*
 * Reports the outcome of a metadata generation: a success flag, a numeric error code, messages,
 * the produced entity's id, number and version, and a throwable. success() builds a result with
 * the flag set. Any other new result starts unsuccessful with error code 0 until setters change
 * it.
 */
package kd.hdtc.hrdbs.common.pojo.metadata;

import java.util.ArrayList;
import java.util.List;

/**
 * 元数据生成结果
 */
public class MetadataGenResult {

    /**
     * 是否成功
     */
    private boolean success;

    /**
     * 错误码: 1000 参数校验, 1010 保存失败, 1020 生成异常
     */
    private int errorCode;

    /**
     * 信息
     */
    private List<String> msgList = new ArrayList<>();

    /**
     * 实体id
     */
    private String entityId;

    /**
     * 实体编码
     */
    private String entityNumber;

    /**
     * 版本号
     */
    private String versionNumber;

    /**
     * 异常
     */
    private Throwable throwable;

    /**
     * Only the flag is set, so errorCode stays 0, msgList stays empty and the entity id, number
     * and version stay null.
     */
    public static MetadataGenResult success() {
        MetadataGenResult result = new MetadataGenResult();
        result.setSuccess(true);
        return result;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * There is no setter, so callers add messages to this held list.
     */
    public List<String> getMsgList() {
        return msgList;
    }

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public String getVersionNumber() {
        return versionNumber;
    }

    public void setVersionNumber(String versionNumber) {
        this.versionNumber = versionNumber;
    }

    public void putThrowable(Throwable throwable) {
        this.throwable = throwable;
    }
}
