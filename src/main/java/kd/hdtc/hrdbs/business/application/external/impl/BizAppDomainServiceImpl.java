/*
 * Looks up business apps by cloud number and forms by app number by chaining entity services that
 * are resolved from ServiceFactory when the object is built. Each query first maps the given
 * numbers to ids, then loads child records by id, and finally re-keys the results by the caller's
 * numbers. It also writes that number onto every returned entry. Only numbers present in the id
 * map from the first lookup reach the result, and the app-by-number lookup simply delegates.
 */
package kd.hdtc.hrdbs.business.application.external.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hdtc.hrdbs.business.application.external.IBizAppDomainService;
import kd.hdtc.hrdbs.business.application.external.entity.IBizAppEntityService;
import kd.hdtc.hrdbs.business.application.external.entity.IBizCloudEntityService;
import kd.hdtc.hrdbs.business.application.external.entity.IFormDesignEntityService;
import kd.hdtc.hrdbs.business.application.external.model.BizAppEntry;
import kd.hdtc.hrdbs.business.application.external.model.FormEntry;
import kd.hdtc.hrdbs.business.common.ServiceFactory;
import kd.hdtc.hrdbs.common.util.CollectionUtils;

/**
 * 业务应用领域服务-外部实现
 *
 */
public class BizAppDomainServiceImpl implements IBizAppDomainService {

    private static final Log LOG = LogFactory.getLog(BizAppDomainServiceImpl.class);

    private final IBizCloudEntityService bizCloudEntityService   =
            ServiceFactory.getService(IBizCloudEntityService.class);

    private final IBizAppEntityService bizAppEntityService       =
            ServiceFactory.getService(IBizAppEntityService.class);

    private final IFormDesignEntityService formDesignEntityService =
            ServiceFactory.getService(IFormDesignEntityService.class);

    @Override
    public Map<String, List<BizAppEntry>> queryBizAppByBizCloudList(Collection<String> allHrCloudNumberList) {
        // Null or empty input returns a new empty mutable map at once, so no entity query runs.
        if (CollectionUtils.isEmpty(allHrCloudNumberList)) {
            return Maps.newHashMapWithExpectedSize(16);
        }
        // 获取云ID
        Map<String, String> cloudNumberAndCloudIdMap = bizCloudEntityService.queryCloudIdByCloudNumberList(
                allHrCloudNumberList);
        // 获取业务应用列表
        Map<String, List<BizAppEntry>> cloudIdAndAppInfoListMap = bizAppEntityService.queryBizAppIdByBizCloudList(
                cloudNumberAndCloudIdMap.values());
        Map<String, List<BizAppEntry>> cloudNumberAndAppInfoListMap = Maps.newHashMapWithExpectedSize(cloudNumberAndCloudIdMap.size());
        // Iterates the number-to-id map rather than the input, so a number appears only if the
        // cloud lookup returned an id for it. A cloud id with no apps still yields an entry:
        // {HR01→c1} with no apps for c1 gives {HR01→[]}.
        cloudNumberAndCloudIdMap.forEach((cloudNumber, cloudId) -> {
            // 获取应用列表，并按云编码放入结果
            List<BizAppEntry> bizAppEntryList = cloudIdAndAppInfoListMap.getOrDefault(cloudId,
                    Lists.newArrayListWithExpectedSize(10));
            // Mutates the entry objects held in the app lookup's map, stamping the requesting
            // cloud number onto each one.
            bizAppEntryList.forEach(bizAppEntry -> bizAppEntry.setBizCloudNumber(cloudNumber));
            cloudNumberAndAppInfoListMap.put(cloudNumber, bizAppEntryList);
        });
        return cloudNumberAndAppInfoListMap;
    }

    @Override
    public Map<String, List<FormEntry>> queryFormInfoByAppNumberList(Collection<String> appNumberList) {
        // Null or empty input returns a new empty mutable map without querying app ids.
        if (CollectionUtils.isEmpty(appNumberList)) {
            return Maps.newHashMapWithExpectedSize(16);
        }
        Map<String, List<FormEntry>> appNumberAndFormEntryList = Maps.newHashMapWithExpectedSize(appNumberList.size());
        // 获取应用ID
        Map<String, String> appNumberAndAppIdMap = bizAppEntityService.queryBizAppIdByBizAppNumberList(appNumberList);
        // Runs one form query per resolved app id, so the number of calls grows with the number of
        // apps found.
        appNumberAndAppIdMap.forEach((appNumber, appId) -> {
            // 根据应用ID获取实体
            List<FormEntry> formEntryList =
                    formDesignEntityService.queryEntityNumberByBizAppId(appId);
            // Unlike the cloud query, apps without forms are left out: with A1→id1 having forms
            // and A2→id2 having none, only A1 becomes a key.
            if (CollectionUtils.isNotEmpty(formEntryList)) {
                formEntryList.forEach(formEntry -> formEntry.setBizAppNumber(appNumber));
                appNumberAndFormEntryList.put(appNumber, formEntryList);
            }
        });
        return appNumberAndFormEntryList;
    }

    @Override
    public Map<String, DynamicObject> queryBizAppByBizAppNumberList(Collection<String> bizAppNumberList) {
        // Passes straight through, with no empty-input check at this layer.
        return bizAppEntityService.queryBizAppByBizAppNumberList(bizAppNumberList);
    }

}
