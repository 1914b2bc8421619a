package kd.hdtc.hrdbs.business.entity;

import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;

/**
 * Like IBaseEntityService, but every call names its entity. In the shown implementation,
 * loadBaseDataFromDB with uniqueField filters by id only when uniqueField is exactly "id".
 * Otherwise it filters by the entity's number field, or by its name field when there is no number
 * field. executeOperate runs in a new transaction, returns null if the operation throws, and
 * throws HRDBSBizException when the operation reports failure. loadBaseDataFromDBWithRefProp
 * requires fieldName to be a basedata or multi-basedata property of entityCode.
 */
public interface IBaseCommonDomainService {
    /**
     * 根据id查询一条记录
     * @param entityNumber  实体编码
     * @param selectProperties 字段
     * @param id 数据id
     * @return
     */
    DynamicObject queryOneById(String entityNumber, String selectProperties, Object id);

    /**
     * 根据过滤条件查询
     * @param entityNumber  实体编码
     * @param selectProperties 字段
     * @param qFilters 过滤条件
     * @return
     */
    DynamicObject[] queryByFilter(String entityNumber, String selectProperties, QFilter[] qFilters);

    /**
     * 根据过滤条件统计数量
     * @param entityNumber
     * @param qFilters
     * @return
     */
    int count(String entityNumber, QFilter[] qFilters);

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
    List<DynamicObject> loadBaseDataFromDBWithRefProp(String uniqueField, String entityType, Set<String> fieldValSet, String fieldName,String entityCode);

    /**
     * 根据 字段值 集合 加载数据
     *
     * @param entityType
     * @param fieldValSet
     * @param fieldName
     * @param selectedProperties
     */
    List<DynamicObject> loadBaseDataFromDB(String entityType, Set<String> fieldValSet, String fieldName,String entityCode,String selectedProperties);

    /**
     * @param uniqueField
     * @param entityType
     * @param fieldValSet
     * @param fieldName 资料里面关联的属性名称
     * @param entityCode 方案编码
     * @param selectedProperties 查询属性
     * @return
     */
    List<DynamicObject> loadBaseDataFromDB(String uniqueField,String entityType, Set<String> fieldValSet,String fieldName,String entityCode,String selectedProperties);

    /**
     * 根据实体和id集合加载数据
     *
     * @param midTableNumber     实体
     * @param selectedProperties 查询属性
     * @param idSet              实体数据id集合
     */
    List<DynamicObject> query(String midTableNumber, String selectedProperties, Set<Long> idSet);

    /**
     * 保存数据
     *
     * @param midDyList
     */
    void save(List<DynamicObject> midDyList);

    /**
     * 构造空动态对象
     *
     * @param entityNumber 实体
     * @return
     */
    DynamicObject generateEmptyDynamicObject(String entityNumber);

    /**
     * 执行操作
     *
     * @param operationKey    - 操作编码
     * @param entityNumber    - 实体编码
     * @param params          - 操作参数
     * @return 执行结果
     */
    OperationResult executeOperate(String operationKey, String entityNumber,List<DynamicObject> params);

    /**
     * 分页查询
     *
     * @param entityNumber     -  实体编码
     * @param selectProperties -  查询字段
     * @param qFilters         -  过滤条件
     * @param pageIndex        -  页面索引
     * @param pageSize         -  每页大小
     * @return 当前分页动态对象
     */
    DynamicObject[] queryPageCollection(String entityNumber, String selectProperties, QFilter[] qFilters, int pageIndex, int pageSize);
}
