package kd.bos.form;

/**
 * Host platform stand-in: the configurations of forms.
 */
public class FormMetadataCache {

    public static FormConfig getFormConfig(String formId) {
        return new FormConfig(formId);
    }
}
