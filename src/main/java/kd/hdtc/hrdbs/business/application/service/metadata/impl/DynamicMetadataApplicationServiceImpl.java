/*
 * Application-layer entry point for dynamic metadata. Generation runs an ISV guard, parameter
 * normalization and validation, writes a PROCESSING log record, dispatches to the domain service
 * by metadata type, and closes the log as success or failure. Deletion and extension-ISV app
 * lookup delegate directly. Query generation drives the query designer without a UI: it
 * initializes a cts_querydynsource form view, loads the given data object into its model, and
 * fills the view's page cache with relation conditions, filtered operations and permission
 * settings. It then sets the group and asks QueryMetadataHelper to save through a
 * QueryDynSourcePlugIn bound to that view.
 */
package kd.hdtc.hrdbs.business.application.service.metadata.impl;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.Uuid8;
import kd.bos.designer.query.QueryDynSourcePlugIn;
import kd.bos.designer.query.QueryMetadataHelper;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.isv.ISVService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.cache.PageCache;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.hdtc.hrdbs.business.application.service.metadata.IDynamicMetadataApplicationService;
import kd.hdtc.hrdbs.business.common.ServiceFactory;
import kd.hdtc.hrdbs.business.domain.metadata.IDynamicMetadataDomainService;
import kd.hdtc.hrdbs.business.domain.metadata.IMetadataLogDomainService;
import kd.hdtc.hrdbs.business.domain.metadata.impl.context.DesignMetadataParser;
import kd.hdtc.hrdbs.business.domain.metadata.impl.util.MetadataUtils;
import kd.hdtc.hrdbs.business.domain.metadata.impl.validator.ParamValidator;
import kd.hdtc.hrdbs.common.constants.CtsQueryDynSourceConstants;
import kd.hdtc.hrdbs.common.enums.MetadataGenTypeEnum;
import kd.hdtc.hrdbs.common.enums.MetadataOperateStatusEnum;
import kd.hdtc.hrdbs.common.exception.HRDBSBizException;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenParam;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenResult;
import kd.hdtc.hrdbs.common.pojo.metadata.QueryMetadataGenParam;
import kd.hdtc.hrdbs.common.util.MetadataGenParamUtils;

/**
 * 动态元数据应用服务
 */
public class DynamicMetadataApplicationServiceImpl implements IDynamicMetadataApplicationService {

    private static final Log LOG = LogFactory.getLog(DynamicMetadataApplicationServiceImpl.class);

    /**
     * Name of the JVM system property that blocks generation for the fixed ISV id checked in
     * generate when it is set to true; DynamicQueryApplicationServiceImpl reads the same name.
     */
    private static final String REFUSE_KD_GENERATE_METADATA = "refuse_kd_generate_metadata";

    /**
     * Domain services are looked up once per instance, when the object is constructed.
     */
    private final IDynamicMetadataDomainService dynamicMetadataDomainService =
        ServiceFactory.getService(IDynamicMetadataDomainService.class);

    private final IMetadataLogDomainService metadataLogDomainService = ServiceFactory.getService(IMetadataLogDomainService.class);

    @Override
    public MetadataGenResult generate(MetadataGenParam metadataGenParam) {
        // The result starts as success, and later steps branch on isSuccess after the validator
        // and the domain calls have had the chance to record failures on it.
        MetadataGenResult metadataGenResult = MetadataGenResult.success();
        String refuseKdGenerateMetadata = System.getProperty(REFUSE_KD_GENERATE_METADATA);
        // Throws instead of returning a failed result, so no log record is written; only the exact
        // lowercase string true enables the block, and a value such as TRUE lets the call through.
        if (Boolean.TRUE.toString().equals(refuseKdGenerateMetadata)
            && "kingdee".equals(ISVService.getISVInfo().getId())) {
            throw new HRDBSBizException("can not generate metadata use current isv, isv = kingdee");
        }
        // 处理基础资料属性参数，补充基础资料编码等内容
        MetadataGenParamUtils.handleBaseDataPropParam(metadataGenParam);
        // 校验参数
        new ParamValidator(metadataGenParam, metadataGenResult).validate();
        // A validation failure returns before any log record exists, so its messages reach the
        // caller only through the result and a warning; messages [a, b] are logged as "param
        // validate error :a,b".
        if (!metadataGenResult.isSuccess()) {
            String msg = "param validate error :" + String.join(",", metadataGenResult.getMsgList());
            LOG.warn(msg);
            return metadataGenResult;
        }

        // 记录日志
        Long metadataCreateLogId = metadataLogDomainService.recordLog(metadataGenParam.getBaseParam().getMetadataNumber(),
                metadataGenParam.getMetadataOperateTypeEnum(), MetadataOperateStatusEnum.PROCESSING);

        // The log record is written before dispatch so that updateLog can close it by id; if a
        // domain call throws, updateLog is skipped and the record keeps its PROCESSING status.
        // Dispatch compares by identity against three types, and any other type, including a null
        // one, falls to the middle-table branch.
        if (MetadataGenTypeEnum.NORMAL_METADATA == metadataGenParam.getBaseParam().getType()) {
            dynamicMetadataDomainService.generateNormalMetadata(metadataGenParam, metadataGenResult);
        } else if (MetadataGenTypeEnum.EXTEND_METADATA == metadataGenParam.getBaseParam().getType()) {
            dynamicMetadataDomainService.generateExtendMetadata(metadataGenParam, metadataGenResult);
        } else if (MetadataGenTypeEnum.EXTEND_ENTRY_METADATA == metadataGenParam.getBaseParam().getType()) {
            dynamicMetadataDomainService.generateExtendEntryMetadata(metadataGenParam, metadataGenResult);
        } else {
            // 其他类型：新增中间表
            dynamicMetadataDomainService.generateMiddleTable(metadataGenParam, metadataGenResult);
        }
        // 更新日志状态
        updateLog(metadataGenResult, metadataCreateLogId);

        return metadataGenResult;
    }

    /**
     * 修改日志记录状态为处理成功/失败，记录错误信息
     */
    private void updateLog(MetadataGenResult metadataGenResult, Long metadataCreateLogId) {
        // Failure messages are joined with semicolons for the log, so [x, y] becomes "x;y", while
        // the validation warning joins with commas.
        if (metadataGenResult.isSuccess()) {
            metadataLogDomainService.success(metadataCreateLogId);
        } else {
            metadataLogDomainService.fail(metadataCreateLogId, String.join(";", metadataGenResult.getMsgList()));
        }
    }

    @Override
    public void deleteMetadata(String metadataNumber, boolean dropTable) {
        // Passes the flag through unchanged; whether the table is dropped is decided entirely by
        // the domain service.
        dynamicMetadataDomainService.deleteMetadata(metadataNumber, dropTable);
    }

    @Override
    public String getOrCreateExtIsvAppId(String appNumber) {
        return dynamicMetadataDomainService.getOrCreateExtIsvAppId(appNumber);
    }

    @Override
    public void generateQuery(QueryMetadataGenParam queryMetadataGenParam, DynamicObject ctsQueryDynSource) {
        // Build the parameter required to open the form
        FormShowParameter parameter = buildCtsQueryDynFormShowParameter(queryMetadataGenParam);
        // Create the view with the cts_querydynsource formId
        IFormView view = parameter.createView();
        // Both the page cache service and the form config are attached before initialize, which
        // then receives the fully prepared parameter; the cache entries below are written through
        // view.getPageCache().
        view.addService(IPageCache.class, new PageCache(""));
        parameter.setFormConfig(FormMetadataCache.getFormConfig(parameter.getFormId()));
        view.initialize(parameter);
        // Get the model of the view
        IDataModel dataModel = view.getModel();
        // Create new data using the given dynamic object
        dataModel.createNewData(ctsQueryDynSource);
        // 初始化元数据设置帮助类
        QueryMetadataHelper queryMetadataHelper = new QueryMetadataHelper();
        // The plugin is never displayed. It exists only to be bound to this view and handed to
        // saveQueryMetadata, which therefore works against the page cache and model filled in the
        // following steps.
        QueryDynSourcePlugIn plugin = new QueryDynSourcePlugIn();
        plugin.setView(view);
        // handle queryrelaconditionentry field
        Map<String, List<Map<String, Object>>> relationConditionCache =
            buildQueryRelationConditionCache(ctsQueryDynSource);
        // Relation conditions are stored as JSON under QueryDynSourcePlugInCache, shaped like
        // {"emp:dept": [{parentField, conditionField, childField}]}.
        view.getPageCache().put("QueryDynSourcePlugInCache",
            SerializationUtils.toJsonString(relationConditionCache));
        // handle Operations field
        Map<String, Object> fromMetaDataMap =
            MetadataUtils.getDesignerMetadata(ctsQueryDynSource.getString("mainentityalias"));
        // Operations come from the designer metadata of the entity named by mainentityalias,
        // filtered down to the fixed inner operation keys before being cached.
        Map<String, Object> ops = buildOps(fromMetaDataMap);
        view.getPageCache().put("operations_control_val",
            SerializationUtils.toJsonString(ops.get("operations_control_val")));
        view.getPageCache().put("permission_control_val", null);
        // Permission control and permission dimension are each written as JSON of a {value: {...}}
        // wrapper that is built fresh on every call.
        view.getPageCache().put("PermissionControl", SerializationUtils.toJsonString(getQueryControlPermCache()));
        view.getPageCache().put("PermissionDimension",
            SerializationUtils.toJsonString(getQueryPermissionPermCache()));
        // The group is set after createNewData, so it replaces any group carried by
        // ctsQueryDynSource. Every cache entry and model value must be in place before the save
        // reads the plugin's view and the model.
        dataModel.setValue("group", queryMetadataGenParam.getCurrentUnitId());
        // 执行元数据保存
        queryMetadataHelper.saveQueryMetadata(plugin, dataModel);
    }

    /**
     * query权限控制
     */
    private Map<String, Object> getQueryControlPermCache() {
        // Every control flag is false, and Id gets a new short UUID on each call; Name is a
        // localized resource string.
        Map<String, Object> permissionControl = new HashMap<String, Object>();
        permissionControl.put("_Type_", "PermissionControl");
        permissionControl.put("Id", Uuid8.generateShortUuid());
        permissionControl.put("Key", "PermissionControl");
        permissionControl.put("Name", ResManager.loadKDString("控制功能权限",
            "DynamicMetadataApplicationServiceImpl_0", "hdtc-hrdbs-business"));
        permissionControl.put("ControlFunction", false);
        permissionControl.put("ForbidDataPerm", false);
        permissionControl.put("AnonymousUserControl", false);
        // The settings are nested under a value key rather than returned directly, matching the
        // shape written to the page cache.
        Map<String, Object> oppara = new HashMap<String, Object>();
        oppara.put("value", permissionControl);
        return oppara;
    }

    /**
     * query权限维度
     */
    private Map<String, Object> getQueryPermissionPermCache() {
        // Uses dimension control DIM_NULL with empty field names. PublishApps is the string "[]"
        // rather than a list, so it serializes as a JSON string.
        Map<String, Object> permissionDIM = new HashMap<String, Object>();
        permissionDIM.put("_Type_", "PermissionDimension");
        permissionDIM.put("DataDimension", "");
        permissionDIM.put("DataDimensionField", "");
        permissionDIM.put("DataAssistDimension", "");
        permissionDIM.put("DimensionControl", "DIM_NULL");
        permissionDIM.put("DataAssistDimensionField", "");
        permissionDIM.put("Key", "PermissionDimension");
        permissionDIM.put("Name", ResManager.loadKDString("维度控制",
            "DynamicMetadataApplicationServiceImpl_1", "hdtc-hrdbs-business"));
        permissionDIM.put("PublishApps", "[]");
        Map<String, Object> permissionDIMPara = new HashMap<String, Object>();
        permissionDIMPara.put("value", permissionDIM);
        return permissionDIMPara;
    }

    /**
     * 构造关系条件缓存
     *
     * @param ctsQueryDynSource CTS查询动态源动态对象
     * @return 包含关系条件缓存的映射
     */
    private Map<String, List<Map<String, Object>>> buildQueryRelationConditionCache(
        DynamicObject ctsQueryDynSource) {
        // Relation row i is paired with condition row i by position, so conditionCollection needs
        // at least as many rows as queryRelationCollection, or get(i) fails.
        Map<String, List<Map<String, Object>>> queryDataMap = Maps.newHashMapWithExpectedSize(16);
        //关系实体
        DynamicObjectCollection queryRelationCollection = ctsQueryDynSource.getDynamicObjectCollection("queryrelationenrtry");
        //关系条件实体
        DynamicObjectCollection conditionCollection = ctsQueryDynSource.getDynamicObjectCollection("queryrelaconditionentry");
        for (int i = 0; i < queryRelationCollection.size(); i++) {
            //关系实体
            DynamicObject queryRelation = queryRelationCollection.get(i);
            //关系条件实体
            DynamicObject condition = conditionCollection.get(i);
            // Each key holds a one-element list, because every relation contributes exactly one
            // condition.
            List<Map<String, Object>> cons = Lists.newArrayListWithExpectedSize(1);
            String parentNumber = queryRelation.getString("parententityalias");
            Map<String, Object> conditionMap = new HashMap<>(16);
            conditionMap.put("parentField", condition.get("relaparententityprop"));
            conditionMap.put("conditionField", condition.get("relaconditiontype"));
            conditionMap.put("childField", condition.get("relachildentityprop"));
            cons.add(conditionMap);
            //添加关系条件实体映射到queryDataMap
            String childEntityNumber = queryRelation.getString("childentitynumber");
            // Keys take the form parentAlias:childNumber, such as emp:dept; a later relation with
            // the same pair replaces the earlier one.
            queryDataMap.put(parentNumber + ":" + childEntityNumber, cons);
        }
        return queryDataMap;
    }

    /**
     * 根据来源元数据构建操作和权限项。
     *
     * @param sourceMetaData 包含元数据的映射
     * @return 操作和权限项的映射
     */
    private Map<String, Object> buildOps(Map<String, Object> sourceMetaData) {
        // 构造解析器对象
        DesignMetadataParser sourceDesignMetadataParser = new DesignMetadataParser(sourceMetaData);
        // 获得实体参数
        List<Map<String, Object>> editParamList = sourceDesignMetadataParser.getEntityMetadata();
        // 操作列表
        List operationListMap = new ArrayList<>();
        // 权限项列表
        List curPermList = new ArrayList<>();
        // 完整的操作列表
        List<Map<String, Object>> entityOperationList = (List<Map<String, Object>>) editParamList.get(0).get("Operations");
        // 完整的权限项列表
        List<Map<String, String>> permissionItemsList = (List<Map<String, String>>) editParamList.get(0).get("PermissionItems");
        // Only the first entity metadata entry is read, so editParamList must be non-empty. A
        // missing Operations list leaves both result lists empty.
        if (entityOperationList != null) {
            // 固定操作类型集合
            List<String> innerOperationKeysList = Arrays.asList(CtsQueryDynSourceConstants.INNER_OPERATION_KEYS);
            // 固定权限项ID集合
            List<String> innerPermissionKeysList = new ArrayList<String>();
            // 按固定操作类型过滤完整的操作列表
            for (Map<String, Object> permMap : entityOperationList) {
                // 操作类型属于固定操作类型时，加入操作列表并记录其权限项ID
                if (innerOperationKeysList.contains(permMap.get("OperationType"))) {
                    // Permission ids are collected alongside the kept operations, so a permission
                    // item survives the next filter only if a kept operation refers to it.
                    // Operations A (inner type, p1) and B (other type, p2) keep [A], and then only
                    // the item whose ItemId is p1.
                    operationListMap.add(permMap);
                    innerPermissionKeysList.add((String)permMap.get("PermissionItemId"));
                }
            }
            // 从完整的权限项列表中，按上一步的ID加入到权限项列表
            if (permissionItemsList != null) {
                for (Map<String, String> permMap : permissionItemsList) {
                    if (innerPermissionKeysList.contains(permMap.get("ItemId"))) {
                        curPermList.add(permMap);
                    }
                }
            }
        }
        // ImmutableMap rejects null values, but both lists are created before this point and are
        // never null.
        return ImmutableMap.<String, Object>builder().put("operations_control_val", operationListMap)
            .put("permission_control_val", curPermList).build();
    }

    private FormShowParameter buildCtsQueryDynFormShowParameter(QueryMetadataGenParam queryMetadataGenParam) {
        // Build the parameter required to open the form
        FormShowParameter parameter = new FormShowParameter();
        // The fixed form id and app id select the query dynamic-source designer form whose view
        // generateQuery builds.
        parameter.setFormId("cts_querydynsource");
        parameter.setAppId("cts");
        // 元数据要归属的当前业务应用ID
        parameter.setCustomParam("currentBizAppId",
            BizAppServiceHelp.getAppIdByAppNumber(queryMetadataGenParam.getCurrentBizAppNumber()));
        // 当前组织ID
        parameter.setCustomParam("currentUnitId",
            queryMetadataGenParam.getCurrentUnitId());
        // The business app id is resolved from its number while the parameter is built; the unit
        // id is passed as given and is also set as the model's group later.
        return parameter;
    }
}
