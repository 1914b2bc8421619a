package kd.bos.form;

/**
 * Host platform stand-in: the configuration a form opens with.
 */
public class FormConfig {

    private final String formId;

    public FormConfig(String formId) {
        this.formId = formId;
    }

    public String getFormId() {
        return formId;
    }
}
