/*
 * Generates a platform query from a QueryGenParam. It first checks the param and its nested
 * entities and fields with bean validation, then, only if all pass, runs the query config
 * generator and the query list generator, timing each in the log. Param and result are held in a
 * QueryContext for the call and removed in finally. Validation problems are not thrown: they are
 * added to the result's messages with error code 1000.
 */
package kd.hdtc.hrdbs.business.domain.metadata.impl;

import java.util.List;
import java.util.Optional;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hdtc.hrdbs.business.domain.metadata.IDynamicQueryDomainService;
import kd.hdtc.hrdbs.business.domain.metadata.impl.query.QueryConfigGenerator;
import kd.hdtc.hrdbs.business.domain.metadata.impl.query.QueryContext;
import kd.hdtc.hrdbs.business.domain.metadata.impl.query.list.QueryListGenerator;
import kd.hdtc.hrdbs.common.hibernate.utils.ValidationUtils;
import kd.hdtc.hrdbs.common.pojo.metadata.ParamValidateResult;
import kd.hdtc.hrdbs.common.pojo.query.QueryEntity;
import kd.hdtc.hrdbs.common.pojo.query.QueryField;
import kd.hdtc.hrdbs.common.pojo.query.QueryGenParam;
import kd.hdtc.hrdbs.common.pojo.query.QueryGenResult;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.LogUtils;

public class DynamicQueryDomainService implements IDynamicQueryDomainService {
    private static final Log LOG = LogFactory.getLog(DynamicQueryDomainService.class);

    @Override
    public QueryGenResult generatePlatformQuery(QueryGenParam queryGenParam) {
        LOG.info("generate query start, param = {}", queryGenParam);
        QueryGenResult queryGenResult = QueryGenResult.success();
        // Created before the try so that validate can reach the result through QueryContext.get.
        QueryContext.create(queryGenParam, queryGenResult);
        try {
            // 参数校验
            validateQueryGenParam(queryGenParam);
            // Validation only flips the result instead of throwing, so the flag is checked here.
            // For example, two failing constraints leave two messages joined by commas in this
            // warning.
            if (!queryGenResult.isSuccess()) {
                String msg = "param validate error :" + String.join(",", queryGenResult.getMsgList());
                LOG.warn(msg);
                return queryGenResult;
            }
            // 查询配置生成
            LogUtils.printTimeCostLog(ResManager.loadKDString("查询配置生成","DynamicQueryDomainService_0", "hdtc-hrdbs-business"), () -> new QueryConfigGenerator().generate());
            // 查询列表生成
            if (queryGenResult.isSuccess()) {
                // List generation runs only if config generation left the result successful.
                LogUtils.printTimeCostLog(ResManager.loadKDString("查询列表生成","DynamicQueryDomainService_1", "hdtc-hrdbs-business"), () -> new QueryListGenerator().generate());
            }
        } finally {
            QueryContext.remove();
        }
        return queryGenResult;
    }

    /**
     * Checks the param, its query list, each sub-query entity, each query field, and the query
     * list's field list. The two entity and field lists are iterated directly, without a null
     * check.
     */
    private static void validateQueryGenParam(QueryGenParam queryGenParam) {
        validate(queryGenParam);
        validate(queryGenParam.getQueryList());
        for (QueryEntity queryEntity : queryGenParam.getSubQueryEntityList()) {
            validate(queryEntity);
        }
        for (QueryField queryField : queryGenParam.getQueryFieldList()) {
            validate(queryField);
        }
        Optional.ofNullable(queryGenParam.getQueryList()).map(query -> query.getQueryFieldList()).ifPresent(queryFieldList -> {
            validate(queryFieldList);
        });
    }

    /**
     * A null object is skipped. Each invalid object appends all its messages and sets code 1000,
     * so messages accumulate across calls, and one failure keeps the result unsuccessful.
     */
    private static void validate(Object object) {
        if (object == null) {
            return;
        }
        QueryGenResult queryGenResult = QueryContext.get().getQueryGenResult();
        List<ParamValidateResult> validateResultList = ValidationUtils.validate(object, null);
        if (CollectionUtils.isNotEmpty(validateResultList)) {
            queryGenResult.setSuccess(Boolean.FALSE);
            queryGenResult.setErrorCode(1000);
            List<String> msgList = queryGenResult.getMsgList();
            for (ParamValidateResult validateResult : validateResultList) {
                msgList.add(validateResult.getMsg());
            }
        }
    }
}
