/*
 * Guards platform query creation with the same system-property and ISV check that metadata
 * generation uses. It then passes the parameter unchanged to the domain service resolved from
 * ServiceFactory and returns its result. No validation, logging or post-processing of the result
 * happens at this layer.
 */
package kd.hdtc.hrdbs.business.application.service.metadata.impl;

import kd.bos.isv.ISVService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hdtc.hrdbs.business.application.service.metadata.IDynamicQueryApplicationService;
import kd.hdtc.hrdbs.business.common.ServiceFactory;
import kd.hdtc.hrdbs.business.domain.metadata.IDynamicQueryDomainService;
import kd.hdtc.hrdbs.common.exception.HRDBSBizException;
import kd.hdtc.hrdbs.common.pojo.query.QueryGenParam;
import kd.hdtc.hrdbs.common.pojo.query.QueryGenResult;

/**
 * 动态元数据 - 平台查询领域服务实现类
 */
public class DynamicQueryApplicationServiceImpl implements IDynamicQueryApplicationService {
    
    private static final Log LOG = LogFactory.getLog(DynamicQueryApplicationServiceImpl.class);
    
    private static final String REFUSE_KD_GENERATE_METADATA = "refuse_kd_generate_metadata";
    
    private final IDynamicQueryDomainService dynamicQueryDomainService =
        ServiceFactory.getService(IDynamicQueryDomainService.class);
    
    @Override
    public QueryGenResult generatePlatformQuery(QueryGenParam queryGenParam) {
        // The block applies only when the property is exactly the lowercase string true and the
        // current ISV id equals the fixed value; an unset property or a value such as TRUE lets
        // the call through.
        String refuseKdGenerateMetadata = System.getProperty(REFUSE_KD_GENERATE_METADATA);
        if (Boolean.TRUE.toString().equals(refuseKdGenerateMetadata)
            && "kingdee".equals(ISVService.getISVInfo().getId())) {
            throw new HRDBSBizException("can not generate metadata use current isv, isv = kingdee");
        }
        // 创建平台查询
        return dynamicQueryDomainService.generatePlatformQuery(queryGenParam);
    }
}
