/*
 * Creates a new extension query metadata for a query that the current ISV does not own, stores its
 * number in the thread's query result, then hands off to the inherited extend-modify build. The
 * extension is created as design metadata and saved. It is then bound to the requested business
 * unit, and the local entity-type cache of the original query number is cleared before the new
 * number is returned.
 */
package kd.hdtc.hrdbs.business.domain.metadata.impl.query;

import com.google.common.collect.Maps;

import java.util.Map;

import kd.bos.devportal.common.util.AppUtils;
import kd.bos.devportal.util.DevportalUtil;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.hdtc.hrdbs.business.common.ServiceFactory;
import kd.hdtc.hrdbs.business.domain.metadata.entity.IMetadataEntityService;
import kd.hdtc.hrdbs.common.exception.HRDBSBizException;

/**
 * 为标准/其他isv单据生成扩展查询方案。
 *
 * 生成逻辑
 * 1、生成扩展查询方案，编码带 _ext 后缀
 * 2、沿用扩展修改逻辑，对查询相关内容进行更新
 */
public class ExtendNewQueryConfigBuilder extends ExtendModifyQueryConfigBuilder {
    private static final Log LOG = LogFactory.getLog(ExtendNewQueryConfigBuilder.class);
    private static final IMetadataEntityService metadataEntityService = ServiceFactory.getService(
            IMetadataEntityService.class);

    /**
     * 先生成扩展查询方案，再执行扩展修改逻辑。
     */
    @Override
    protected void doBuild() {
        LOG.info("extend query dynamic object");

        String extQueryNumber = createExtendQuery();
        LOG.info("extend a new query dynamic object, extNumber = {}", extQueryNumber);
        // The generator copied a null extension number from QueryJudge for this scene, so it is
        // replaced here. This must happen before super.doBuild(), so the result already holds the
        // new number when the inherited build runs.
        QueryContext.get().getQueryGenResult().setExtQueryNumber(extQueryNumber);
        super.doBuild();
    }

    /**
     * 生成查询扩展方案。
     *
     * @return 扩展查询元数据编码
     */
    private String createExtendQuery() {
        // The extension number is derived in two steps: the platform's auto-extended number for
        // the original query number, then formatted with the "_ext" suffix.
        String extNumberAuto = AppUtils.autoExtendedNumber(queryGenParam.getNumber());
        String extNumber = DevportalUtil.autoFormNumber(extNumberAuto, "_ext");
        Map<String, Object> paramMap = createExtGenMap(extNumber);
        Map<String, Object>  originMetadataNodeMap = metadataEntityService.createDesignMetadata(paramMap);

        // 保存设计元数据
        Map<String, Object> resultMap  = metadataEntityService.save(originMetadataNodeMap);
        // A result without a "success" key counts as failure. Throwing here stops the run before
        // the app unit binding and the cache clearing.
        boolean success = (Boolean) resultMap.getOrDefault("success", Boolean.FALSE);
        if (!success) {
            throw new HRDBSBizException("generate extend metadata error");
        }

        // The id comes from the map returned by createDesignMetadata, and the app id is the same
        // "bizappid" that was sent in the generation parameters.
        metadataEntityService.saveAppUnit((String) originMetadataNodeMap.get("id"), queryGenParam.getUnit(),
                (String) paramMap.get("bizappid"));

        // 清除原查询实体类型的本地缓存
        EntityMetadataCache.removeDataEntityTypeLocalCache(queryGenParam.getNumber());

        return extNumber;
    }

    /**
     * 构造生成扩展元数据所需的参数。
     *
     * @param extNumber 扩展元数据编码
     * @return 扩展元数据生成参数
     */
    private Map<String, Object> createExtGenMap(String extNumber) {
        // The new metadata's "id" is the extension number itself, and its "parentId" is the
        // Entity-category primary key of the original query number, so the extension hangs off the
        // original query.
        Map<String, Object> genMap = Maps.newHashMap();
        genMap.put("devType", "2");
        genMap.put("bizappid", queryGenResult.getRealAppId()); // 设置设计器默认应用APPID
        genMap.put("name", queryGenParam.getName());
        genMap.put("modelType", "QueryListModel");
        genMap.put("bizunitid", queryGenParam.getUnit());
        // 通过元数据对象编码获取主键
        genMap.put("parentId", MetadataDao.getIdByNumber(queryGenParam.getNumber(), MetaCategory.Entity));
        genMap.put("id", extNumber);
        return genMap;
    }
}
