/*
 * Prepares the design metadata of a query list before it is modified. QueryJudge sorts the list
 * number into one of four scenes. Depending on the scene, fresh metadata is created from a
 * template, or existing metadata is fetched, for either the base list or its extension. The chosen
 * map, a number and the scene name are bound into QueryContext, and the extension number is
 * written to the shared result.
 */
package kd.hdtc.hrdbs.business.domain.metadata.impl.query.list;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import kd.bos.devportal.common.util.AppUtils;
import kd.bos.devportal.util.DevportalUtil;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.FormMetadata;
import kd.hdtc.hrdbs.business.application.service.metadata.IDynamicMetadataApplicationService;
import kd.hdtc.hrdbs.business.common.ServiceFactory;
import kd.hdtc.hrdbs.business.domain.metadata.entity.IMetadataEntityService;
import kd.hdtc.hrdbs.business.domain.metadata.impl.query.QueryContext;
import kd.hdtc.hrdbs.business.domain.metadata.impl.query.QueryJudge;
import kd.hdtc.hrdbs.common.pojo.query.QueryGenParam;
import kd.hdtc.hrdbs.common.pojo.query.QueryGenResult;
import kd.hdtc.hrdbs.common.util.platform.MetadataUtils;

public class QueryListLoader {

    private static final Log LOG = LogFactory.getLog(QueryListLoader.class);
    /**
     * These fields capture the parameters, result and context when the loader is constructed, so
     * it must be created after QueryContext holds the current request.
     */
    private QueryGenParam queryGenParam = QueryContext.get().getQueryGenParam();
    private QueryGenResult queryGenResult = QueryContext.get().getQueryGenResult();
    private Map<String, Object> designMetadataMap;
    private QueryContext queryContext = QueryContext.get();

    private static final IDynamicMetadataApplicationService iDynamicMetadataApplicationService =
            ServiceFactory.getService(IDynamicMetadataApplicationService.class);

    private static final IMetadataEntityService metadataEntityService =
            ServiceFactory.getService(IMetadataEntityService.class);

    /**
     * Scene names from QueryJudge select the init method; the consumer argument is ignored, which
     * is why load passes null.
     */
    private Map<String, Consumer<String>> sceneMap = ImmutableMap.of("new", (param) -> initNewDesignMetadata(),
            "modify", (param) -> initModifyDesignMetadata(),
            "extend_new", (param) -> initExtendNewDesignMetadata(),
            "extend_modify", (param) -> initExtendModifyDesignMetadata());

    /**
     * Starts as the extension number from QueryJudge and is replaced by a generated number in the
     * extend_new scene.
     */
    private String extQueryListNumber;

    private String sceneType;

    public void load() {
        initQueryListBaseInfo();

        // Dispatch depends on initQueryListBaseInfo having just set sceneType to one of the four
        // keys above.
        sceneMap.get(sceneType).accept(null);

        // This is written after dispatch so that an extension number generated in the extend_new
        // scene reaches the result.
        queryGenResult.setExtQueryListNumber(extQueryListNumber);
        LOG.info("sceneType = {}, ori query list = {}, ext query list = {}", sceneType, queryGenParam.getQueryList().getListNumber(), extQueryListNumber);
    }

    private void initQueryListBaseInfo() {
        QueryJudge queryJudge = new QueryJudge(queryGenParam.getQueryList().getListNumber());
        sceneType = queryJudge.judge();
        extQueryListNumber = queryJudge.getExtNumber();
    }

    private void initNewDesignMetadata() {
        Map<String, Object> param = buildTplInfo(queryGenParam.getQueryList().getListNumber(), queryGenParam.getQueryList().getListName());

        designMetadataMap = metadataEntityService.createDesignMetadata(param);
        queryContext.bind(designMetadataMap, queryGenParam.getQueryList().getListNumber(), "new");
    }

    private void initModifyDesignMetadata() {
        designMetadataMap = metadataEntityService.getDesignMetadata(queryGenParam.getQueryList().getListNumber());
        queryContext.bind(designMetadataMap, queryGenParam.getQueryList().getListNumber(), "modify");
    }

    private void initExtendNewDesignMetadata() {
        // An extension number is derived from the original list number and passed with the _ext
        // suffix to autoFormNumber. The outcome becomes both the new form id and
        // extQueryListNumber.
        String extNumberAuto = AppUtils.autoExtendedNumber(queryGenParam.getQueryList().getListNumber());
        String extNumber = DevportalUtil.autoFormNumber(extNumberAuto, "_ext");
        Map<String, Object> paramMap = createExtGenMap(extNumber);

        extQueryListNumber = extNumber;

        designMetadataMap = metadataEntityService.createDesignMetadata(paramMap);

        // This binds under the original list number, whereas extend_modify binds the extension
        // number.
        queryContext.bind(designMetadataMap, queryGenParam.getQueryList().getListNumber(), "extend_new");
    }

    private void initExtendModifyDesignMetadata() {
        // Uses the extension number found by QueryJudge, since no new number is generated in this
        // scene.
        designMetadataMap = metadataEntityService.getDesignMetadata(extQueryListNumber);
        queryContext.bind(designMetadataMap, extQueryListNumber, "extend_modify");
    }

    /**
     * The extension design gets the original list's form metadata as its parent and shares its
     * entity. It takes the request's name and unit rather than the list's own name.
     */
    private Map<String, Object> createExtGenMap(String extNumber) {
        Map<String, Object> genMap = Maps.newHashMap();
        genMap.put("devType", "2");
        genMap.put("bizappid", queryGenResult.getRealAppId());
        genMap.put("name", queryGenParam.getName());
        genMap.put("modelType", "QueryListModel");
        genMap.put("bizunitid", queryGenParam.getUnit());

        FormMetadata formMetadata = MetadataUtils.getFormMetadataByNumber(queryGenParam.getQueryList().getListNumber());
        genMap.put("parentId", formMetadata.getId());
        genMap.put("entityId", formMetadata.getEntityId());
        genMap.put("id", extNumber);

        return genMap;
    }

    private Map<String, Object> buildTplInfo(String metaDataNumber, String metaDataName) {
        Map<String, Object> param = new HashMap<>(16);

        param.put("bizappid", queryGenResult.getRealAppId());
        param.put("modelType", "QueryListModel");
        param.put("id", metaDataNumber);
        param.put("name", metaDataName);
        // The new list is built on the query entity whose id is already stored in the generation
        // result.
        param.put("entityId", queryGenResult.getQueryId());

        return param;
    }

}
