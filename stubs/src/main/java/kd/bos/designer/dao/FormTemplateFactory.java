package kd.bos.designer.dao;

import java.util.Map;

import kd.bos.host.HostMeta;

/**
 * Host platform stand-in: the host's base form templates by model type (README names them).
 */
public class FormTemplateFactory {

    /**
     * @return a fresh copy of the template's designer metadata
     */
    public static Map<String, Object> createTemplate(String modelType) {
        String id = HostMeta.idByNumber(HostMeta.templateNumber(modelType));
        if (id == null) {
            throw new IllegalArgumentException("no template for model type " + modelType);
        }
        return HostMeta.load(id);
    }
}
