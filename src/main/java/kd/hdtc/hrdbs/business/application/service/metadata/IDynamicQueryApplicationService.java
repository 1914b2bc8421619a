/*
 * Contract for creating a platform query from a QueryGenParam and returning its QueryGenResult.
 */
package kd.hdtc.hrdbs.business.application.service.metadata;

import kd.hdtc.hrdbs.common.pojo.query.QueryGenParam;
import kd.hdtc.hrdbs.common.pojo.query.QueryGenResult;

/**
 * 动态元数据-平台查询领域服务
 */
public interface IDynamicQueryApplicationService {
    
    QueryGenResult generatePlatformQuery(QueryGenParam queryGenParam);
}
