/*
 * Looks up business applications in the metadata database: grouped under their business cloud, as
 * a number-to-id map, or as entity objects keyed by number. The cloud lookup runs two queries. The
 * first builds one BizAppEntry per app row and files it both in a per-cloud list and in an
 * id-keyed map. The second fills in zh_CN names through that map. Each method returns an empty map
 * for a null or empty input without querying.
 */
package kd.hdtc.hrdbs.business.application.external.entity.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.db.DBRoute;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrdbs.business.application.external.entity.IBizAppEntityService;
import kd.hdtc.hrdbs.business.application.external.model.BizAppEntry;
import kd.hdtc.hrdbs.business.entity.AbstractBaseEntityService;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.SqlUtils;
import kd.hr.hbp.common.util.HRDBUtil;

/**
 * 业务应用管理服务
 *
 */
public class BizAppEntityServiceImpl extends AbstractBaseEntityService implements IBizAppEntityService {

    /**
     * The entity name handed to the base class is the one the inherited query call in
     * queryBizAppByBizAppNumberList works with.
     */
    public BizAppEntityServiceImpl() {
        super("bos_devportal_bizapp");
    }

    @Override
    public Map<String, List<BizAppEntry>> queryBizAppIdByBizCloudList(Collection<String> cloudIdList) {
        if (CollectionUtils.isEmpty(cloudIdList)) {
            return new HashMap<>(16);
        }

        // The IN clause gets one placeholder per cloud id, and the ids are bound in the same order
        // from the array passed below.
        String sql = "select fid,fnumber,fbizcloudid from t_meta_bizapp"
            + " where fbizcloudid in ( "
            + String.join(",", SqlUtils.getQuestionList(cloudIdList.size()))
            + ")";
        Map<String, List<BizAppEntry>> cloudIdAndAppInfoListMap = Maps.newHashMapWithExpectedSize(cloudIdList.size());
        Map<String, BizAppEntry> appIdAndBizAppEntryMap = Maps.newHashMapWithExpectedSize(cloudIdList.size());
        try (DataSet ds = HRDBUtil.queryDataSet("queryBizAppIdByBizCloudList", new DBRoute("sys.meta"),
                sql, cloudIdList.toArray(new String[0]))) {
            while (ds.hasNext()) {
                Row row = ds.next();
                String bizCloudId = row.getString("fbizcloudid"); // 前面已经判断过了，一定不是NULL
                // getOrDefault does not insert, so the put below is what stores a new list. For
                // apps A and B under cloud C, A's row creates and stores the list, and B's row
                // finds that list and appends to it.
                List<BizAppEntry> bizAppList = cloudIdAndAppInfoListMap.getOrDefault(bizCloudId,
                    Lists.newArrayListWithExpectedSize(0));
                BizAppEntry bizAppEntry = getBizAppEntry(row, bizCloudId);
                bizAppList.add(bizAppEntry);
                cloudIdAndAppInfoListMap.put(bizCloudId, bizAppList);
                // 同时把应用放进Map，减少遍历查询次数
                appIdAndBizAppEntryMap.put(bizAppEntry.getBizAppId(), bizAppEntry);
            }
        }
        // Skipping the name query when no app row came back avoids building an IN clause with no
        // values.
        if (CollectionUtils.isNotEmpty(appIdAndBizAppEntryMap)) {
            String querySql = "select fid,fname from t_meta_bizapp_l where flocaleid='zh_CN'AND fid in ( "
                + String.join(",", SqlUtils.getQuestionList(appIdAndBizAppEntryMap.size()))
                + ")";
            try (DataSet ds = HRDBUtil.queryDataSet("queryBizAppIdByBizCloudList", new DBRoute("sys.meta"),
                    querySql, appIdAndBizAppEntryMap.keySet().toArray(new String[0]))) {
                while (ds.hasNext()) {
                    Row row = ds.next();
                    String bizAppId = row.getString("fid"); // 前面已经判断过了，一定不是NULL
                    // Names are set on the same objects held in the per-cloud lists, so the
                    // returned map needs no rebuilding. An app with no zh_CN name row keeps its
                    // name unset.
                    BizAppEntry bizAppEntry = appIdAndBizAppEntryMap.get(bizAppId);
                    bizAppEntry.setBizAppName(row.getString("fname"));
                }
            }

        }
        return cloudIdAndAppInfoListMap;
    }

    @Override
    public Map<String, String> queryBizAppIdByBizAppNumberList(Collection<String> bizAppNumberList) {
        if (CollectionUtils.isEmpty(bizAppNumberList)) {
            return new HashMap<>(16);
        }

        String sql = "select fid,fnumber,fbizcloudid from t_meta_bizapp"
            + " where fnumber in ("
            + String.join(",", SqlUtils.getQuestionList(bizAppNumberList.size()))
            + ")";
        // If two rows share a number, the later row's id replaces the earlier one.
        Map<String, String> appNumberAndAppIdMap = Maps.newHashMapWithExpectedSize(bizAppNumberList.size());
        try (DataSet ds = HRDBUtil.queryDataSet("queryBizAppIdByBizAppNumberList",
            new DBRoute("sys.meta"), sql, bizAppNumberList.toArray(new String[0]))) {
            while (ds.hasNext()) {
                Row row = ds.next();
                appNumberAndAppIdMap.put(row.getString("fnumber"), row.getString("fid"));
            }
        }
        return appNumberAndAppIdMap;
    }

    @Override
    public Map<String, DynamicObject> queryBizAppByBizAppNumberList(Collection<String> bizAppNumberList) {
        if (CollectionUtils.isEmpty(bizAppNumberList)) {
            return new HashMap<>(16);
        }
        QFilter numberFilter = new QFilter("number", "in", bizAppNumberList);
        DynamicObject[] dynamicObjects =
            query("id,name,number,bizcloud", new QFilter[] {numberFilter});
        if (ArrayUtils.isEmpty(dynamicObjects)) {
            return Maps.newHashMapWithExpectedSize(0);
        }
        // Keys come from the number field; two objects with the same number would make toMap throw
        // IllegalStateException rather than keep one.
        return Stream.of(dynamicObjects)
            .collect(Collectors.toMap(dy -> dy.getString("number"), Function.identity()));
    }

    /**
     * Copies id and number from the row and takes the cloud id the caller already read; the name
     * is left for the later zh_CN query.
     */
    private BizAppEntry getBizAppEntry(Row row, String bizCloudId) {
        BizAppEntry bizAppEntry = new BizAppEntry();
        bizAppEntry.setBizCloudId(bizCloudId);
        bizAppEntry.setBizAppId(row.getString("fid"));
        bizAppEntry.setBizAppNumber(row.getString("fnumber"));
        return bizAppEntry;
    }

}
