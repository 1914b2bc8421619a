/*
 * Drives query configuration generation for the parameters held in the current thread's
 * QueryContext. QueryJudge first classifies the query number into a scene, and the app ids are
 * then resolved. A headless view of the "cts_querydynsource" form is created and bound to the
 * context, the builder for the scene fills its model, and QueryMetadataHelper saves the model,
 * writing the saved id back to the result. QueryContext.create must already have run on this
 * thread, because the constructor reads from it, and the view is closed even when a step throws.
 */
package kd.hdtc.hrdbs.business.domain.metadata.impl.query;

import com.google.common.collect.ImmutableMap;

import java.util.Map;
import java.util.function.Supplier;

import kd.bos.designer.query.QueryDynSourcePlugIn;
import kd.bos.designer.query.QueryMetadataHelper;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.cache.PageCache;
import kd.hdtc.hrdbs.business.application.service.metadata.IDynamicMetadataApplicationService;
import kd.hdtc.hrdbs.business.common.ServiceFactory;
import kd.hdtc.hrdbs.business.domain.metadata.impl.util.MetadataUtils;
import kd.hdtc.hrdbs.common.pojo.query.QueryGenParam;
import kd.hdtc.hrdbs.common.pojo.query.QueryGenResult;
import kd.hdtc.hrdbs.common.util.IsvUtils;

/**
 * 查询方案配置信息生成器
 *
 * 用来生成查询配置数据。
 */
public class QueryConfigGenerator {
    private static final Log LOG = LogFactory.getLog(QueryConfigGenerator.class);
    private static final IDynamicMetadataApplicationService iDynamicMetadataApplicationService = ServiceFactory.getService(
            IDynamicMetadataApplicationService.class);

    /**
     * 查询方案生成逻辑支持场景及对应配置。
     */
    private static final Map<String, Supplier<AbstractQueryBuilder>>  QUERY_BUILDER_SUPPLIER_MAP = ImmutableMap.of(
            "new", () -> new NewQueryConfigDynamicObjectBuilder(),
            "modify", () -> new ModifyQueryConfigDynamicObjectBuilder(),
            "extend_new", ExtendNewQueryConfigBuilder::new,
            "extend_modify", ExtendModifyQueryConfigBuilder::new
    );

    /**
     * Both fields are captured once at construction from the thread's context, so they refer to
     * the same objects the builders reach through QueryContext.get().
     */
    private QueryGenParam queryGenParam;
    private QueryGenResult queryGenResult;

    public QueryConfigGenerator() {
        this.queryGenParam = QueryContext.get().getQueryGenParam();
        this.queryGenResult = QueryContext.get().getQueryGenResult();
    }

    /**
     * 生成查询方案数据流程
     */
    public void generate() {
        LOG.info("query config generate start...");

        QueryJudge queryJudge = new QueryJudge(queryGenParam.getNumber());
        String sceneType = queryJudge.judge();
        // Only the modify scene yields an id and only extend_modify yields an extension number; in
        // the other scenes these setters store null.
        queryGenResult.setExtQueryNumber(queryJudge.getExtNumber());
        queryGenResult.setQueryId(queryJudge.getId());

        // 判断是否为标准 单据
        initRealAppId();

        // This has to follow the two steps above, because the template's custom parameters read
        // the result's app data and the query id that they set.
        FormShowParameter parameter = buildTplInfo();
        IFormView view = null;
        try {
            // 构造查询界面
            view = parameter.createView();
            // The headless view gets its own page cache, with an empty page id, before initialize;
            // the builders write their cached JSON into the view's page cache.
            view.addService(IPageCache.class, new PageCache(""));
            parameter.setFormConfig(FormMetadataCache.getFormConfig(parameter.getFormId()));

            view.initialize(parameter);

            // 绑定查询视图
            QueryContext.get().bind(view);

            LOG.info("sceneType = {}, extNumber = {}", sceneType, queryGenResult.getExtQueryNumber());
            // 根据场景类型选择对应构造器
            QUERY_BUILDER_SUPPLIER_MAP.get(sceneType)
                    .get()
                    .build();

            // 保存查询方案数据
            QueryMetadataHelper queryMetadataHelper = new QueryMetadataHelper();
            // The plugin works against this view, and the id returned by the save replaces the
            // judged id on the result. For the new scene, that judged id was null.
            QueryDynSourcePlugIn plugin = new QueryDynSourcePlugIn();
            plugin.setView(view);
            String queryId = queryMetadataHelper.saveQueryMetadata(plugin, view.getModel());
            queryGenResult.setQueryId(queryId);
        } finally {
            // 清除
            if (view != null) {
                // The context keeps this closed view bound, and bind refuses a second view, so one
                // QueryContext supports a single generate run.
                view.close();
            }

            LOG.info("query config generate end");
        }
    }

    /**
     * The result's app id is always copied from the parameters. Only outside the Kingdee ISV is an
     * extension app obtained or created for the main entity's app, and both its id and its number
     * are stored.
     */
    private void initRealAppId() {
        // 默认真实应用ID
        queryGenResult.setAppId(queryGenParam.getAppId());

        if (!IsvUtils.isKingdeeISV()) {
            // 非标单据时，需要设置对应的扩展应用ID
            String mainEntityAppNumber = getMainEntityAppNumber();
            String extAppNumber = iDynamicMetadataApplicationService.getOrCreateExtIsvAppId(mainEntityAppNumber);
            // The extension app is known by number, and the app cache turns that number into its
            // id.
            queryGenResult.setExtAppId(AppMetadataCache.getAppInfo(extAppNumber).getId());
            queryGenResult.setExtAppNumber(extAppNumber);
        }
    }

    /**
     * 构建模板信息。
     *
     * @return FormShowParameter
     */
    private FormShowParameter buildTplInfo() {
        // Opens the "cts_querydynsource" form of app "cts", passing the real app id, the unit and
        // the current query id as custom parameters. The query id is null for the new and both
        // extend scenes.
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("cts_querydynsource");
        parameter.setAppId("cts");
        parameter.setCustomParam("currentBizAppId", queryGenResult.getRealAppId());
        parameter.setCustomParam("currentUnitId", queryGenParam.getUnit());
        parameter.setCustomParam("queryEntityId", queryGenResult.getQueryId());
        return parameter;
    }

    /**
     * 获取单据元数据对应的APPID编码。
     *
     * @return String
     */
    private String getMainEntityAppNumber() {
        String number = queryGenParam.getMainEntity().getNumber();
        // The main entity type's app is resolved to its number for getOrCreateExtIsvAppId.
        MainEntityType mainEntityType = MetadataUtils.getMainEntityType(number);
        return AppMetadataCache.getAppInfo(mainEntityType.getAppId()).getAppId();
    }
}
