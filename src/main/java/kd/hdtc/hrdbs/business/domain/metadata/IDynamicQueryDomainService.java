package kd.hdtc.hrdbs.business.domain.metadata;

import kd.hdtc.hrdbs.common.pojo.query.QueryGenParam;
import kd.hdtc.hrdbs.common.pojo.query.QueryGenResult;

/**
 * 动态查询 领域层服务
 */
public interface IDynamicQueryDomainService {

    /**
     * 生成列表
     * @param param param
     * @return QueryGenResult
     */
    QueryGenResult generatePlatformQuery(QueryGenParam param);

}
