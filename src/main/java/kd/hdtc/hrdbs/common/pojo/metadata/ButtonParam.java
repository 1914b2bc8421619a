/*
 * Button parameters: number, parent container number, name, operation key, button type, operation
 * type and order. Unlike ContainerParam and FieldParam, it does not extend NodeParam, so it has no
 * handle type, no ignore flag and no validation annotations.
 */
package kd.hdtc.hrdbs.common.pojo.metadata;

/**
 * 按钮参数
 */
public class ButtonParam {

    /**
     * 编码
     */
    private String number;

    /**
     * 父容器编码
     */
    private String parentNumber;

    /**
     * 名称
     */
    private String name;

    /**
     * 操作编码
     */
    private String operationKey;

    /**
     * 按钮类型
     */
    private String type;

    /**
     * 操作类型
     */
    private String operationType;

    /**
     * 顺序
     */
    private int index;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getParentNumber() {
        return parentNumber;
    }

    public void setParentNumber(String parentNumber) {
        this.parentNumber = parentNumber;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOperationKey() {
        return operationKey;
    }

    public void setOperationKey(String operationKey) {
        this.operationKey = operationKey;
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

    /**
     * An int field, so the order is 0 unless it is assigned.
     */
    public int getIndex() {
        return index;
    }
}
