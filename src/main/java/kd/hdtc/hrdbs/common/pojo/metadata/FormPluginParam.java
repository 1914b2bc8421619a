/*
 * Form plugin parameters: a class name, a description that starts as an empty string, and an
 * enable flag that starts as TRUE. enable is a Boolean object, so it can be set to null, unlike
 * the primitive flags of the other parameter classes.
 */
package kd.hdtc.hrdbs.common.pojo.metadata;

/**
 * 表单插件参数
 */
public class FormPluginParam {

    /**
     * 插件类名
     */
    private String className;

    /**
     * 描述
     */
    private String description = "";

    /**
     * 是否启用
     */
    private Boolean enable = Boolean.TRUE;

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Boolean getEnable() {
        return enable;
    }

    public void setEnable(Boolean enable) {
        this.enable = enable;
    }
}
