/*
 * Creates or updates a query list design for the current request held in QueryContext. It returns
 * early when the request has no query list. Otherwise it runs QueryListLoader, applies the
 * modifier for the context's list type, saves the design metadata, then records the form id and
 * app unit.
 */
package kd.hdtc.hrdbs.business.domain.metadata.impl.query.list;

import com.google.common.collect.ImmutableMap;

import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hdtc.hrdbs.business.common.ServiceFactory;
import kd.hdtc.hrdbs.business.domain.metadata.entity.IMetadataEntityService;
import kd.hdtc.hrdbs.business.domain.metadata.impl.query.QueryContext;
import kd.hdtc.hrdbs.common.exception.HRDBSBizException;
import kd.hdtc.hrdbs.common.pojo.query.QueryGenResult;
import kd.hdtc.hrdbs.common.util.LogUtils;

public class QueryListGenerator {

    private static final Log LOG = LogFactory.getLog(QueryListGenerator.class);

    private static final IMetadataEntityService metadataEntityService =
            ServiceFactory.getService(IMetadataEntityService.class);

    /**
     * Each list type maps to a factory, so every generate call gets a fresh modifier; a list type
     * outside these four keys finds no entry and the modification step is skipped.
     */
    private Map<String, Supplier<AbstractQueryListModifier>> sceneMap = ImmutableMap.of("new", () -> new NewQueryListModifier(),
            "modify", () -> new ModifyQueryListModifier(),
            "extend_new", () -> new ExtendNewQueryListModifier(),
            "extend_modify", () -> new ExtendModifyQueryListModifier());

    public void generate() {
        if (QueryContext.get().getQueryGenParam().getQueryList() == null) {
            LOG.info("queryList is empty, jump generate");
            return;
        }
        LOG.info("query list generate start");
        // Loading must run first, because the list type and design metadata read below come from
        // QueryContext after the loader has bound them.
        LogUtils.printTimeCostLog(ResManager.loadKDString("查询列表加载", "QueryListGenerator_0", "hdtc-hrdbs-business", new Object[0]), () -> {
            new QueryListLoader().load();
        });
        if (QueryContext.get().getListType() == null) {
            throw new HRDBSBizException("list type should not be null");
        }

        Optional.ofNullable(sceneMap.get(QueryContext.get().getListType())).map(it -> it.get()).ifPresent(it -> it.modify());

        Map<String, Object> designMetaDataMap = QueryContext.get().getDesignMetaDataMap();
        Map<String, Object> resultMap = metadataEntityService.save(designMetaDataMap);
        // A save result without a success entry counts as a failure.
        boolean success = (Boolean) resultMap.getOrDefault("success", Boolean.FALSE);
        if (!success) {
            throw new HRDBSBizException("generate query list error");
        }
        // The form id is the design map's id entry; in the new and extend_new scenes the loader
        // set it to the list number or to the generated extension number.
        String formId = (String) designMetaDataMap.get("id");
        addFormId2Result(formId);
        metadataEntityService.saveAppUnit(formId, QueryContext.get().getQueryGenParam().getUnit(), (String) designMetaDataMap.get("bizappid"));
        LOG.info("query list generate end");
    }

    private void addFormId2Result(String formId) {
        QueryGenResult queryGenResult = QueryContext.get().getQueryGenResult();
        // Only extend_new and extend_modify contain "extend", so extension lists fill the
        // extension id while new and modify fill the plain query list id.
        if (QueryContext.get().getListType().contains("extend")) {
            queryGenResult.setExtQueryListId(formId);
            return;
        }
        queryGenResult.setQueryListId(formId);
    }
}
