package kd.hdtc.hrdbs.business.application.external.entity;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrdbs.business.application.external.model.BizAppEntry;
import kd.hdtc.hrdbs.business.entity.IBaseEntityService;

/**
 * 业务应用管理服务
 *
 */
public interface IBizAppEntityService extends IBaseEntityService {

    /**
     * 查询带有业务体ID的业务应用列表
     * 同时获取业务应用ID，方便后续使用应用ID直接获取应用下实体
     *
     * @param cloudIdList
     * @return
     */
    Map<String, List<BizAppEntry>> queryBizAppIdByBizCloudList(Collection<String> cloudIdList);

    /**
     * 通过应用编码查询应用ID列表
     *
     * @param bizAppNumberList List<应用编码>
     * @return Map<应用编码, 应用ID>
     */
    Map<String, String> queryBizAppIdByBizAppNumberList(Collection<String> bizAppNumberList);

    /**
     * 查询应用列表
     *
     * @param bizAppNumberList List<应用编码>
     * @return Map<应用编码, 应用数据>
     */
    Map<String, DynamicObject> queryBizAppByBizAppNumberList(Collection<String> bizAppNumberList);
}
