package kd.hdtc.hrdbs.business.servicehelper;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hdtc.hrdbs.common.exception.HRDBSBizException;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hr.hbp.common.cache.HRAppCache;

/**
 * 缓存辅助类
 */

public class CacheServiceHelper {

    private static final Log LOG = LogFactory.getLog(CacheServiceHelper.class);

    /**
     * 写入缓存
     *
     * @param appKey   应用 key
     * @param cacheKey 缓存 key
     * @param data     数据体
     */
    public static void putAppCache(String appKey, String cacheKey, Object data) {

        // An empty app key or cache key throws HRDBSBizException here instead of reaching the
        // cache. getAppCache and removeAppCache apply the same rule.
        if (StringUtils.isEmpty(appKey) || StringUtils.isEmpty(cacheKey)) {
            LOG.error("AppKey or CacheKey cannot be empty.");
            throw new HRDBSBizException("AppKey or CacheKey cannot be empty.");
        }

        HRAppCache.get(appKey).put(cacheKey, data);
    }

    /**
     * 获取缓存
     *
     * @param appKey   应用 key
     * @param cacheKey 缓存 key
     * @return T 数据体
     */
    public static <T> T getAppCache(String appKey, String cacheKey, Class<T> dataType) {

        if (StringUtils.isEmpty(appKey) || StringUtils.isEmpty(cacheKey)) {
            LOG.error("AppKey or CacheKey cannot be empty.");
            throw new HRDBSBizException("AppKey or CacheKey cannot be empty.");
        }

        // The cast is unchecked, so a wrong dataType only fails at the caller's assignment.
        return (T) HRAppCache.get(appKey).get(cacheKey, dataType);
    }

    /**
     * 清理缓存
     *
     * @param appKey   应用 key
     * @param cacheKey 缓存 key
     */
    public static void removeAppCache(String appKey, String cacheKey) {

        if (StringUtils.isEmpty(appKey) || StringUtils.isEmpty(cacheKey)) {
            LOG.error("AppKey or CacheKey cannot be empty.");
            throw new HRDBSBizException("AppKey or CacheKey cannot be empty.");
        }

        HRAppCache.get(appKey).remove(cacheKey);
    }
}
