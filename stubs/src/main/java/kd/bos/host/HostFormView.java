package kd.bos.host;

import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;

/**
 * Host platform stand-in: an open form without a screen, its model typed by the form's entity.
 */
public class HostFormView implements IFormView {

    private final Map<Class<?>, Object> services = new HashMap<>();
    private FormShowParameter parameter;
    private final IDataModel model;

    public HostFormView(FormShowParameter parameter) {
        this.parameter = parameter;
        this.model = new AbstractFormDataModel(EntityMetadataCache.getDataEntityType(parameter.getFormId()));
    }

    @Override
    public void addService(Class<?> type, Object service) {
        services.put(type, service);
    }

    @Override
    public void initialize(FormShowParameter parameter) {
        this.parameter = parameter;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return parameter;
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public IPageCache getPageCache() {
        return (IPageCache) services.get(IPageCache.class);
    }

    /**
     * This stub's close does nothing, unlike the platform's view, whose close shuts the form's
     * page.
     */
    @Override
    public void close() {
    }
}
