/*
 * Refills the configuration of a query the current ISV already owns: a fresh row in the view's
 * model takes the existing query id, is loaded from the cached entity metadata for that id, and
 * then has its selected-field entries rebuilt.
 */
package kd.hdtc.hrdbs.business.domain.metadata.impl.query;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 修改查询方案配置信息。
 */
public class ModifyQueryConfigDynamicObjectBuilder extends AbstractQueryBuilder {
    private static final Log LOG = LogFactory.getLog(ModifyQueryConfigDynamicObjectBuilder.class);

    /**
     * 生成方案
     */
    @Override
    protected void doBuild() {
        LOG.info("modify query dynamic object");

        IDataModel dataModel = view.getModel();
        dataModel.createNewData(queryDyn);
        // The id was set on the result by the generator from QueryJudge in the modify scene, and
        // the loader below reads it back from queryDyn.
        queryDyn.set("id", queryGenResult.getQueryId());

        // 修改查询对象构造
        QueryConfigHelper queryConfigHelper = new QueryConfigHelper(QueryContext.get().getQueryView());
        queryConfigHelper.setDataFromEntityMetaCache(queryDyn.getString("id"));

        // 重建已选字段
        this.rebuildQuerySelectFieldEntry(dataModel.getDataEntity());
    }
}
