/*
 * Gets the design metadata map for the entity being generated. If an entity with the requested
 * number already exists, its design metadata is fetched; otherwise new design metadata is created
 * from the base parameters. The map is stored in the shared MetadataContext before fillCollectNode
 * runs, so later handlers work on the same map. The field initializers read MetadataContext.get()
 * when the object is built, so the context must already hold its MetadataGenParam at that point.
 */
package kd.hdtc.hrdbs.business.domain.metadata.impl.handle.load;

import java.util.HashMap;
import java.util.Map;

import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.hdtc.hrdbs.business.common.ServiceFactory;
import kd.hdtc.hrdbs.business.domain.metadata.entity.IMetadataEntityService;
import kd.hdtc.hrdbs.business.domain.metadata.impl.context.MetadataContext;
import kd.hdtc.hrdbs.business.domain.metadata.impl.handle.MetadataHandle;
import kd.hdtc.hrdbs.common.util.StringUtils;

/**
 * @description:原始动态实体节点初始化，不存在：创建动态实体，存在：获取动态实体设计
 *
 */
public class OriginMetadataNodeLoader extends MetadataHandle {

    private IMetadataEntityService metadataEntityService  = ServiceFactory.getService(IMetadataEntityService.class);

    private Map<String, Object> originMetadataNodeMap;

    /**
     * Field initializers run in textual order, so this field must stay above the final fields that
     * dereference it; otherwise they would see null.
     */
    private MetadataContext metadataContext = MetadataContext.get();

    private final String parentId = metadataContext.getMetadataGenParam().getBaseParam().getParentId();

    private final String metadataNumber = metadataContext.getMetadataGenParam().getBaseParam().getMetadataNumber();

    private final String metadataName = metadataContext.getMetadataGenParam().getBaseParam().getMetadataName();

    private final String bizUnitId = metadataContext.getMetadataGenParam().getBaseParam().getBizUnitId();

    private final String modelType = metadataContext.getMetadataGenParam().getBaseParam().getModelType();


    public void load() {
        if (metadataEntityService.isExists(metadataNumber)) {
            //存在获取设计元数据
            originMetadataNodeMap = metadataEntityService.getDesignMetadata(metadataNumber);
        } else {
            //不存在则创建
            originMetadataNodeMap = createMetadata();
        }
        // The map is published to the context before fillCollectNode so that step and later
        // handlers read the loaded or created map.
        metadataContext.setOriginMetadataNodeMap(originMetadataNodeMap);
        this.fillCollectNode();
    }

    private Map<String, Object> createMetadata() {
        // Six keys are put, which fits the initial capacity of 16 without a resize.
        Map<String, Object> param = new HashMap<>(16);
        param.put("bizunitid", bizUnitId);
        param.put("parentId", parentId);
        param.put("bizappid", getBizAppId());
        param.put("modelType", modelType);
        // The metadata number is passed as the id of the created design metadata.
        param.put("id", metadataNumber);
        param.put("name", metadataName);
        return metadataEntityService.createDesignMetadata(param);
    }

    /**
     * An app number given in the base parameters is preferred. If it is blank or resolves to a
     * blank id, the app of the parent entity is used instead.
     */
    private String getBizAppId() {
        String appId = metadataContext.getMetadataGenParam().getBaseParam().getAppId();
        if (StringUtils.isNotBlank(appId)) {
            String bizAppId = BizAppServiceHelp.getAppIdByAppNumber(appId);
            if (StringUtils.isNotBlank(bizAppId)) {
                return bizAppId;
            }
        }
        return metadataEntityService.getAppInfoByEntityId(parentId).getId();
    }

    @Override
    public void handle() {
        this.load();
    }
}
