/*
 * Chooses the ISV id for the current generation run by metadata type and stores it in the shared
 * MetadataContext.
 */
package kd.hdtc.hrdbs.business.domain.metadata.impl.handle;

import kd.bos.servicehelper.ISVServiceHelper;
import kd.hdtc.hrdbs.business.domain.metadata.impl.context.MetadataContext;
import kd.hdtc.hrdbs.common.enums.MetadataGenTypeEnum;
import kd.hdtc.hrdbs.common.pojo.metadata.BaseParam;

public class IsvInfoHandle {

    /**
     * Read at construction, so the context must already hold its generation parameters.
     */
    private final BaseParam baseParam = MetadataContext.get().getMetadataGenParam().getBaseParam();
    private String isvId;

    public void handle() {
        initIsvInfo();
    }

    private void initIsvInfo() {
        MetadataGenTypeEnum type = baseParam.getType();
        // Mid-table generation uses a fixed id; every other type takes the id from
        // ISVServiceHelper.
        switch (type) {
            case NORMAL_METADATA:
                isvId = ISVServiceHelper.getISVInfo().getId();
                break;
            case MID_TABLE:
                isvId = "kingdee";
                break;
            default:
                isvId = ISVServiceHelper.getISVInfo().getId();
        }
        MetadataContext.get().setIsvId(isvId);
    }
}
