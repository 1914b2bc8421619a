package kd.bos.entity;

/**
 * Host platform stand-in: an app's registration.
 */
public class AppInfo {

    private String id;
    private String appId;
    private String cloudId;
    private String isv;

    public AppInfo(String id, String appId, String cloudId, String isv) {
        this.id = id;
        this.appId = appId;
        this.cloudId = cloudId;
        this.isv = isv;
    }

    public String getId() {
        return id;
    }

    /**
     * @return the app's number
     */
    public String getAppId() {
        return appId;
    }

    public String getCloudId() {
        return cloudId;
    }

    public String getIsv() {
        return isv;
    }

    /**
     * @return the route of the app's database; the host has one database
     */
    public String getDbRoute() {
        return "sys";
    }
}
