package kd.hr.hbp.business.application.impl.newhismodel;

import kd.hr.hbp.business.domain.model.newhismodel.HisInitReturnBo;

/**
 * Host platform stand-in: the history model. The host's entities keep no history, so an import
 * lookup gets no extra filter.
 */
public class HisModelController {

    private static final HisModelController INSTANCE = new HisModelController();

    public static HisModelController getInstance() {
        return INSTANCE;
    }

    public HisInitReturnBo buildImportFilter(String bo, String targetField, String entityNumber) {
        return new HisInitReturnBo();
    }
}
