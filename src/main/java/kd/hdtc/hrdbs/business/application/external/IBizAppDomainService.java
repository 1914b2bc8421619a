package kd.hdtc.hrdbs.business.application.external;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrdbs.business.application.external.model.BizAppEntry;
import kd.hdtc.hrdbs.business.application.external.model.FormEntry;

/**
 * 业务应用领域Service
 *
 */
public interface IBizAppDomainService {

    /**
     * 查询业务体下的应用
     *
     * @param cloudNumberList
     * @return
     */
    Map<String, List<BizAppEntry>> queryBizAppByBizCloudList(Collection<String> cloudNumberList);

    /**
     * 查询业务应用下的实体
     *
     * @param appNumberList
     * @return
     */
    Map<String, List<FormEntry>> queryFormInfoByAppNumberList(Collection<String> appNumberList);

    /**
     * 查询业务应用
     *
     * @param appNumberList
     * @return Map<业务应用编码, 业务应用数据>
     */
    Map<String, DynamicObject> queryBizAppByBizAppNumberList(Collection<String> appNumberList);
}
