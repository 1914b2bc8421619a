/*
 * Mutable holder for one business application under a cloud: its id, number and name plus the
 * owning cloud's id and number, exposed through plain getters and setters. BizAppDomainServiceImpl
 * sets the cloud number after loading, so that value is whatever the service last stamped. No
 * field is validated or defaulted, and each starts null.
 */
package kd.hdtc.hrdbs.business.application.external.model;

/**
 * 组织云下级业务应用领域模型
 *
 */
public class BizAppEntry {

    /**
     * 云ID
     */
    private String bizCloudId;
    /**
     * 云number
     */
    private String bizCloudNumber;
    /**
     * 应用ID
     */
    private String bizAppId;
    /**
     * 应用number
     */
    private String bizAppNumber;
    /**
     * 应用名称
     */
    private String bizAppName;

    public String getBizCloudId() {
        return bizCloudId;
    }

    public void setBizCloudId(String bizCloudId) {
        this.bizCloudId = bizCloudId;
    }

    public String getBizCloudNumber() {
        return bizCloudNumber;
    }

    public void setBizCloudNumber(String bizCloudNumber) {
        this.bizCloudNumber = bizCloudNumber;
    }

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

    public String getBizAppName() {
        return bizAppName;
    }

    public void setBizAppName(String bizAppName) {
        this.bizAppName = bizAppName;
    }


}
