/*
 * Plain holder for one operation's name, key, type and operation type. All four are strings with
 * no checks or defaults, so any of them may be null.
 */
package kd.hdtc.hrdbs.common.pojo.metadata;

/**
 * 操作参数
 */
public class OperationParam {

    /**
     * 名称
     */
    private String name;

    /**
     * 操作编码
     */
    private String key;

    /**
     * 类型
     */
    private String type;

    /**
     * 操作类型
     */
    private String operationType;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Nothing here enforces that keys are unique among operations.
     */
    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getOperationType() {
        return operationType;
    }

    public void setOperationType(String operationType) {
        this.operationType = operationType;
    }
}
