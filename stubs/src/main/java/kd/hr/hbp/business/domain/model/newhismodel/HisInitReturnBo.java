package kd.hr.hbp.business.domain.model.newhismodel;

import kd.bos.orm.query.QFilter;

/**
 * Host platform stand-in: the filter the history model adds to an import lookup.
 */
public class HisInitReturnBo {

    private QFilter qFilter;

    public QFilter getqFilter() {
        return qFilter;
    }

    public void setqFilter(QFilter qFilter) {
        this.qFilter = qFilter;
    }
}
