/*
 * Maps business cloud numbers to their ids with one parameterized IN query on t_meta_bizcloud over
 * the sys.meta route. A null or empty input returns an empty map without a query, and numbers with
 * no matching row are absent from the result.
 */
package kd.hdtc.hrdbs.business.application.external.entity.impl;

import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DBRoute;
import kd.hdtc.hrdbs.business.application.external.entity.IBizCloudEntityService;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.SqlUtils;
import kd.hr.hbp.common.util.HRDBUtil;

/**
 * 业务体管理
 *
 */
public class BizCloudEntityServiceImpl implements IBizCloudEntityService {

    @Override
    public Map<String, String> queryCloudIdByCloudNumberList(Collection<String> cloudNumberList) {
        if (CollectionUtils.isEmpty(cloudNumberList)) {
            return new HashMap<>(16);
        }
        // One placeholder per input number, bound from the array in the same order.
        String sql = "select fid,fnumber from t_meta_bizcloud"
            + " where fnumber in ( "
            + String.join(",", SqlUtils.getQuestionList(cloudNumberList.size()))
            + ")";
        Map<String, String> cloudNumberAndCloudIdMap = Maps.newHashMapWithExpectedSize(cloudNumberList.size());
        try (DataSet ds = HRDBUtil.queryDataSet("queryCloudIdByCloudNumberList", new DBRoute("sys.meta"),
                sql, cloudNumberList.toArray(new String[0]))) {
            while (ds.hasNext()) {
                Row row = ds.next();
                // Should two rows share a number, the later id overwrites the earlier one.
                cloudNumberAndCloudIdMap.put(row.getString("fnumber"), row.getString("fid"));
            }
        }
        return cloudNumberAndCloudIdMap;
    }
}
