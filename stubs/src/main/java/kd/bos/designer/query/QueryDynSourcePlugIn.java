package kd.bos.designer.query;

import kd.bos.form.IFormView;

/**
 * Host platform stand-in: the plug-in of the query source form, carrying its view.
 */
public class QueryDynSourcePlugIn {

    private IFormView view;

    public IFormView getView() {
        return view;
    }

    public void setView(IFormView view) {
        this.view = view;
    }
}
