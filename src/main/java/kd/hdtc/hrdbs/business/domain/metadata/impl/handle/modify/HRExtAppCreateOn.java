/*
 * Same flow as the plain app handler, but a non-empty app number goes through the HR extension ISV
 * get-or-create service. The resolved number is stored back in the base parameters. Its app id
 * overwrites "bizappid" in the origin metadata map, which must already be set in the context.
 */
package kd.hdtc.hrdbs.business.domain.metadata.impl.handle.modify;

import java.util.Map;

import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.hdtc.hrdbs.business.common.ServiceFactory;
import kd.hdtc.hrdbs.business.domain.metadata.IDynamicMetadataDomainService;
import kd.hdtc.hrdbs.business.domain.metadata.entity.IMetadataEntityService;
import kd.hdtc.hrdbs.business.domain.metadata.impl.handle.MetadataHandle;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenParam;
import kd.hdtc.hrdbs.common.util.StringUtils;

public class HRExtAppCreateOn extends MetadataHandle {

    private static final IDynamicMetadataDomainService dynamicMetadataDomainService = ServiceFactory.getService(IDynamicMetadataDomainService.class);

    private static final IMetadataEntityService metadataEntityService = ServiceFactory.getService(IMetadataEntityService.class);

    /**
     * This is read at construction, so the context must already hold the generation parameters.
     */
    private final MetadataGenParam metadataGenParam = this.getMetadataContext().getMetadataGenParam();

    @Override
    public void handle() {
        //初始化HR扩展应用ID
        String appNumber = metadataGenParam.getBaseParam().getAppId();
        if (StringUtils.isEmpty(appNumber)) {
            String parentId = metadataGenParam.getBaseParam().getParentId();
            appNumber = metadataEntityService.getAppInfoByEntityId(parentId).getAppId();
        } else {
            //如果当前hr isv下无此app则创建
            appNumber = dynamicMetadataDomainService.getOrCreateHRExtIsvAppId(appNumber);
        }
        // Later handlers read the HR extension app number from here instead of the one requested.
        metadataGenParam.getBaseParam().setAppId(appNumber);
        String id = BizAppServiceHelp.getAppIdByAppNumber(appNumber);
        Map<String, Object> originMetadataNodeMap = getMetadataContext().getOriginMetadataNodeMap();
        originMetadataNodeMap.put("bizappid", id);

    }
}
