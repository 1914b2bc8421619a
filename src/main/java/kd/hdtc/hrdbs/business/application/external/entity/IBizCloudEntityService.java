package kd.hdtc.hrdbs.business.application.external.entity;

import java.util.Collection;
import java.util.Map;

/**
 * 业务体
 *
 */
public interface IBizCloudEntityService {

    /**
     * 获取业务体ID
     *
     * @param cloudNumberList 业务体编码列表
     * @return Map<业务体编码, 业务体ID>
     */
    Map<String, String> queryCloudIdByCloudNumberList(Collection<String> cloudNumberList);
}
