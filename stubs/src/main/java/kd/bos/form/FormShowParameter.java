package kd.bos.form;

import java.util.HashMap;
import java.util.Map;

import kd.bos.host.HostFormView;

/**
 * Host platform stand-in: what a form is opened with.
 */
public class FormShowParameter {

    private String formId;
    private String appId;
    private FormConfig formConfig;
    private final Map<String, Object> customParams = new HashMap<>();

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public FormConfig getFormConfig() {
        return formConfig;
    }

    public void setFormConfig(FormConfig formConfig) {
        this.formConfig = formConfig;
    }

    public void setCustomParam(String key, Object value) {
        customParams.put(key, value);
    }

    public <T> T getCustomParam(String key) {
        return (T) customParams.get(key);
    }

    /**
     * @return a view of the form, its model typed by the form's entity
     */
    public IFormView createView() {
        return new HostFormView(this);
    }
}
