/*
 * Stateless helpers that take the entity number on each call and build a fresh HRBaseServiceHelper
 * for it, unlike the per-entity services. The base-data loaders resolve a set of values to records
 * either by id or by the entity's number field, falling back to its name field. They narrow that
 * filter through buildHisQFilter with a history-model import filter when one is available.
 * loadBaseDataFromDBWithRefProp first derives the select fields from the referenced property's
 * type. executeOperate runs a platform operation in a new transaction and turns an unsuccessful
 * result into an exception.
 */
package kd.hdtc.hrdbs.business.entity.impl;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hdtc.hrdbs.business.entity.IBaseCommonDomainService;
import kd.hdtc.hrdbs.business.servicehelper.AdaptorMetadataCacheHelper;
import kd.hdtc.hrdbs.common.exception.HRDBSBizException;
import kd.hdtc.hrdbs.common.util.ConvertUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hr.hbp.business.application.impl.newhismodel.HisModelController;
import kd.hr.hbp.business.domain.model.newhismodel.HisInitReturnBo;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class BaseCommonDomainServiceImpl implements IBaseCommonDomainService {
    private static final Log LOG = LogFactory.getLog(BaseCommonDomainServiceImpl.class);
    /**
     * 根据id查询一条记录
     *
     * @param entityNumber
     * @param selectProperties
     * @param id
     * @return
     */
    @Override
    public DynamicObject queryOneById(String entityNumber, String selectProperties, Object id) {
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(entityNumber);
        return hrBaseServiceHelper.queryOne(id);
    }

    /**
     * 根据过滤条件查询
     *
     * @param entityNumber
     * @param selectProperties
     * @param qFilters
     * @return
     */
    @Override
    public DynamicObject[] queryByFilter(String entityNumber, String selectProperties, QFilter[] qFilters) {
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(entityNumber);
        return hrBaseServiceHelper.query(selectProperties, qFilters);
    }

    /**
     * 根据过滤条件统计数量
     * @param entityNumber
     * @param qFilters
     * @return
     */
    @Override
    public int count(String entityNumber, QFilter[] qFilters) {
        // The entity number is used twice: once to create the helper and again as the count
        // argument.
        return HRBaseServiceHelper.create(entityNumber).count(entityNumber, qFilters);
    }

    /**
     * 根据实体和名称加载基础资料，适配同时在支持基础资料m:1，无需指定资料里方案关联的字段编码<br/>
     * 如 员工 e.person 为m:1
     *
     * @param uniqueField
     * @param entityType
     * @param fieldValSet
     * @param fieldName
     * @param entityCode
     * @return
     */
    @Override
    public List<DynamicObject> loadBaseDataFromDBWithRefProp(String uniqueField, String entityType, Set<String> fieldValSet, String fieldName, String entityCode) {
        // 查询资料里面关联的属性
        IDataEntityProperty property = MetadataServiceHelper.getDataEntityType(entityCode).findProperty(fieldName);

        // Any property that is not a BasedataProp is treated as a MulBasedataProp; both expose the
        // referenced type through getComplexType.
        IDataEntityType relField = null;
        if (property instanceof BasedataProp) {
            relField = ((BasedataProp) property).getComplexType();
        } else {
            relField = ((MulBasedataProp) property).getComplexType();
        }
        String relFieldStr = relField.toString();
        // Takes the text between the first '[' and the last ']' of the type's string form; for a
        // form such as X[a] this yields a.
        String searchField = relFieldStr.substring(relFieldStr.indexOf('[') + 1, relFieldStr.lastIndexOf(']'));
        // The derived field list plus id becomes the select list; which column is filtered still
        // depends on uniqueField, as in the six-argument overload.
        return loadBaseDataFromDB(uniqueField, entityType, fieldValSet, fieldName, entityCode, searchField + ",id");

    }

    /**
     * 根据 字段值 集合 加载数据
     *
     * @param uniqueField 过滤字段
     * @param entityType
     * @param fieldValSet
     * @param fieldName
     * @param entityCode
     * @param selectedProperties
     */
    @Override
    public List<DynamicObject> loadBaseDataFromDB(String uniqueField,String entityType, Set<String> fieldValSet
            , String fieldName, String entityCode, String selectedProperties) {
        // Only the exact value id makes uniqueField the filter column; any other value, including
        // empty, falls back to the number-or-name lookup, and uniqueField is then not used.
        if(StringUtils.isEmpty(uniqueField)||!"id".equals(uniqueField)){
            return this.loadBaseDataFromDB(entityType, fieldValSet, fieldName, entityCode, selectedProperties);
        }
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entityType);
        QFilter searchFilter = new QFilter(uniqueField, QFilter.in, fieldValSet);

        // The id filter is combined with any history-model import filter for this entity code and
        // field.
        DynamicObject[] dys = serviceHelper.query(selectedProperties, buildHisQFilter(entityCode, fieldName, entityType,
                searchFilter).toArray());
        // An empty result becomes a new empty list, so callers get a list rather than null.
        if (ObjectUtils.isEmpty(dys)) {
            return new ArrayList<>();
        }
        return ConvertUtils.toList(dys);
    }

    /**
     * 根据 字段值 集合 加载数据
     *
     * @param entityType
     * @param fieldValSet
     * @param fieldName
     * @param selectedProperties
     */
    @Override
    public List<DynamicObject> loadBaseDataFromDB(String entityType, Set<String> fieldValSet, String fieldName, String entityCode, String selectedProperties) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entityType);

        String numberFieldName = AdaptorMetadataCacheHelper.getEntityNumberFieldName(entityType);
        String nameFieldName = AdaptorMetadataCacheHelper.getEntityNameFieldName(entityType);

        // If the entity has neither a number nor a name field, no query runs and an empty list
        // comes back.
        if(StringUtils.isEmpty(numberFieldName) && StringUtils.isEmpty(nameFieldName)){
            return new ArrayList<>();
        }
        QFilter searchFilter;
        // The number field takes priority when both exist; the name field is used only when no
        // number field is known.
        if(StringUtils.isNotEmpty(numberFieldName)){
            searchFilter = new QFilter(numberFieldName, QFilter.in, fieldValSet);
        } else {
            searchFilter = new QFilter(nameFieldName, QFilter.in, fieldValSet);
        }

        DynamicObject[] dys = serviceHelper.query(selectedProperties, buildHisQFilter(entityCode, fieldName, entityType,
                searchFilter).toArray());
        // Same empty-result handling as the id path: a new empty list is returned.
        if (ObjectUtils.isEmpty(dys)) {
            return new ArrayList<>();
        }
        return ConvertUtils.toList(dys);
    }

    /**
     * 根据实体和id集合加载数据
     *
     * @param midTableNumber     实体
     * @param selectedProperties 查询属性
     * @param idSet              实体数据id集合
     */
    @Override
    public List<DynamicObject> query(String midTableNumber, String selectedProperties, Set<Long> idSet) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(midTableNumber);
        DynamicObject[] dys = serviceHelper.query(selectedProperties, new QFilter("id", QFilter.in, idSet).toArray());
        // A null result becomes an empty list; otherwise the array's objects are copied into a new
        // list.
        if(dys == null){
            return Lists.newArrayList();
        }
        return Lists.newArrayList(dys);
    }

    /**
     * 保存数据
     *
     * @param midDyList
     */
    @Override
    public void save(List<DynamicObject> midDyList) {
        // The helper is created with an empty entity number, and the whole list is saved as one
        // array in a single call.
        HRBaseServiceHelper.create("").save(midDyList.toArray(new DynamicObject[0]));
    }

    /**
     * 构造空动态对象
     *
     * @param entityNumber
     * @return
     */
    @Override
    public DynamicObject generateEmptyDynamicObject(String entityNumber) {
        return new HRBaseServiceHelper(entityNumber).generateEmptyDynamicObject();
    }

    /**
     * Starts from defaultQFilter and, when the history-model controller returns an import filter
     * for this entity code, field and entity, ANDs it on, so the import filter can only narrow the
     * search.
     */
    private static QFilter buildHisQFilter(String bo, String targetField, String entityNumber,
                                           QFilter defaultQFilter) {
        QFilter qFilter = null;
        try {
            HisInitReturnBo hisInitReturnBo = HisModelController.getInstance().buildImportFilter(bo, targetField, entityNumber);
            if (Objects.isNull(hisInitReturnBo) || Objects.isNull(hisInitReturnBo.getqFilter())) {
                // With no result or no filter from the controller, the value filter is used
                // unchanged.
                return defaultQFilter;
            } else {
                LOG.info("importbo filter, {}", hisInitReturnBo.getqFilter());
                qFilter = defaultQFilter.and(hisInitReturnBo.getqFilter());
            }
        } catch (Exception ex) {
            LOG.error("his error", ex);
            return defaultQFilter;
        }
        return qFilter;
    }

    /**
     * 在新事务中执行操作
     *
     * @param operationKey    - 操作编码
     * @param entityNumber    - 实体编码
     * @param params          - 操作参数
     * @return 执行结果
     */
    @Override
    public OperationResult executeOperate(String operationKey, String entityNumber, List<DynamicObject> params) {
        OperateOption option = OperateOption.create();
        option.setVariableValue("ishasright", Boolean.TRUE.toString());
        OperationResult operationResult = null;
        // The operation runs in its own new transaction. On an exception it is marked for
        // rollback, logged and null is returned rather than thrown; the finally block closes the
        // handle on both paths.
        TXHandle txHandle = TX.requiresNew();
        try {
            operationResult = OperationServiceHelper.executeOperate(operationKey, entityNumber
                    , params.toArray(new DynamicObject[0]), option);
        } catch (Exception ex) {
            txHandle.markRollback();
            LOG.error("executeOperate  error", ex);
            return null;
        } finally {
            txHandle.close();
        }
        // Reached only when no exception occurred; an unsuccessful result throws HRDBSBizException
        // with the result's message, or with a localized default when that message is blank.
        if (!operationResult.isSuccess()) {
            throw new HRDBSBizException(StringUtils.isNotBlank(operationResult.getMessage())
                    ? operationResult.getMessage() : ResManager.loadKDString("调用op失败", "BaseCommonDomainServiceImpl_0",
                    "hdtc-hrdbs-business", new Object[]{}));
        }
        return operationResult;
    }

    /**
     * 分页查询
     *
     * @param entityNumber     -  实体编码
     * @param selectProperties -  查询字段
     * @param qFilters         -  过滤条件
     * @param pageIndex        -  页面索引
     * @param pageSize         -  每页大小
     * @return
     */
    @Override
    public DynamicObject[] queryPageCollection(String entityNumber, String selectProperties, QFilter[] qFilters, int pageIndex, int pageSize) {
        // Ordered by id, the same as the id-ordered paging in AbstractBaseEntityService.
        return BusinessDataServiceHelper.load(entityNumber, selectProperties, qFilters, "id", pageIndex, pageSize);
    }
}
