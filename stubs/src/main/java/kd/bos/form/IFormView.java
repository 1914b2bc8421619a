package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;

/**
 * Host platform stand-in: an open form.
 */
public interface IFormView {

    void addService(Class<?> type, Object service);

    void initialize(FormShowParameter parameter);

    FormShowParameter getFormShowParameter();

    IDataModel getModel();

    IPageCache getPageCache();

    void close();
}
