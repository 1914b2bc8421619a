/*
 * Mutable holder for one form entity of a business application: the app's id and number, the
 * entity's number and name, and its model type, all plain strings with no validation.
 * BizAppDomainServiceImpl sets the app number after loading, stamping the requesting app number
 * onto each entry. Every field stays null until its setter runs.
 */
package kd.hdtc.hrdbs.business.application.external.model;

/**
 * 业务应用表单领域模型
 *
 */
public class FormEntry {

    /**
     * 业务对象应用ID
     */
    private String bizAppId;
    /**
     * 业务对象应用number
     */
    private String bizAppNumber;
    /**
     * 实体编码
     */
    private String entityNumber;
    /**
     * 实体名称
     */
    private String entityName;
    /**
     * 模型类型
     */
    private String modelType;

    public String getBizAppId() {
        return bizAppId;
    }

    public void setBizAppId(String bizAppId) {
        this.bizAppId = bizAppId;
    }

    public String getBizAppNumber() {
        return bizAppNumber;
    }

    public void setBizAppNumber(String bizAppNumber) {
        this.bizAppNumber = bizAppNumber;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public String getModelType() {
        return modelType;
    }

    public void setModelType(String modelType) {
        this.modelType = modelType;
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }


}
