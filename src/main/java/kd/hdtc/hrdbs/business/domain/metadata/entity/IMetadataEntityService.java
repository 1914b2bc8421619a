package kd.hdtc.hrdbs.business.domain.metadata.entity;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.AppInfo;
import kd.bos.entity.MainEntityType;
import kd.bos.metadata.AbstractMetadata;
import kd.hdtc.hrdbs.business.domain.metadata.impl.bo.MetadataBo;

/**
 * 元数据实体层服务接口
 */
public interface IMetadataEntityService {

    /**
     * 保存应用的业务单元
     */
    void saveAppUnit(String formId, String bizUnitId, String bizAppId);

    /**
     * save
     * @param metadataMap metadataMap
     * @return 返回结果
     */
    Map<String, Object> save(Map<String, Object> metadataMap);

    /**
     * appId
     * @param entityNumber number
     * @return String
     */
    String getExtMetaObject(String entityNumber);

    /**
     * 获取设计期元数据
     * @param entityNumber 元数据编码
     * @return Map<String, Object>
     */
    Map<String, Object> getDesignMetadata(String entityNumber);

    /**
     * 用于元数据详情页面单开，创建数据并获取
     * 由于【getDesignMetadata】中查询的是缓存数据，而该方法会新建一份新的 Metadata 数据，并不是缓存中的
     * @param map map
     * @return Map<String, Object>
     */
    Map<String, Object> createDesignMetadata(Map<String, Object> map);

    /**
     * 根据实体number 获取appInfo 及相关 元数据信息
     * @param entityNumber 实体编码
     * @return AppInfo
     */
    AppInfo getAppInfoByEntityNumber(String entityNumber);

    /**
     * 根据实体Id 获取appInfo 及相关 元数据信息
     * @param entityId 实体Id
     * @return AppInfo
     */
    AppInfo getAppInfoByEntityId(String entityId);

    /**
     * getEntityTypeList
     * @param number 元数据编码
     * @return List<MainEntityType>
     */
    List<MainEntityType> getEntityTypeList(String number);

    /**
     * 获取metaData
     *
     * @param number metaNumber
     * @return AbstractMetadata
     */
    AbstractMetadata loadMeta(String number);

    /**
     * 获取所有实体的最新修改时间
     * @param entityNumberSet entityNumberSet
     */
    Map<String, Date> getMetadataLatestModifyTime(Set<String> entityNumberSet);

    /**
     * 查询所有isv自定义元数据
     * @param dynamicModel dynamicModel
     * @return Map<String, MetadataBo>
     */
    Map<String, MetadataBo> getMetadataBoMap(Set<String> dynamicModel);

    /**
     * 删除动态元数据对应的表、索引、实体的原始内容以及元数据配置
     * @param entityNumber 新元数据的实体编码
     * @param appId 应用id
     * @param bizObject 业务对象，用于触发操作日志
     */
    boolean deleteMetadata(String entityNumber, String appId, String bizObject);

    /**
     * 元数据是否存在
     * @param entityNumber entityNumber
     * @return boolean
     */
    boolean isExists(String entityNumber);

    /**
     * 元数据是否不存在
     * @param entityNumber entityNumber
     * @return boolean
     */
    default boolean isNotExists(String entityNumber) {
        // The exact negation of isExists, with no lookup of its own, so changing isExists changes
        // this too.
        return !isExists(entityNumber);
    }

    /**
     * 获取字段的BasedataNumber
     * @param entityNumber entityNumber
     * @param fieldKey fieldKey
     * @return BasedataNumber
     */
    String getRefBasedataNumber(String entityNumber, String fieldKey);

    /**
     * 根据应用编码获取appInfo
     * @param sourceAppNumber 应用编码
     * @return AppInfo
     */
    AppInfo getIsvExtAppInfo(String sourceAppNumber);

    /**
     * 根据应用编码获取扩展应用编码
     * @param sourceAppNumber 应用编码
     * @return List<String>
     */
    List<String> getIsvExtAppNumberList(String sourceAppNumber);

    /**
     * 根据appId，实体编码获取新ISV应用元数据
     * @param sourceAppNumber appNumber
     * @return DynamicObject
     */
    DynamicObject getNewExtAppMeta(String sourceAppNumber);
    /**
     * 根据appId，实体编码获取【开发云】中新ISV应用元数据
     * @param sourceAppNumber appNumber
     * @return DynamicObject
     */
    DynamicObject getHRExtAppMeta(String sourceAppNumber);

    /**
     * 保存应用元数据
     * @param extApp 应用元数据
     * @return Map<String, Object>
     */
    Map<String, Object> saveExtAppMeta(DynamicObject extApp);

    /**
     * 获取isv自定义的元数据数据
     *
     * @param masterId 源元数据ID
     * @return MetadataBo 源自定义元数据对应的信息
     */
    Optional<MetadataBo> getIsvMetadataBo(String masterId);

	/**
     * 获取服务商的所有自定义元数据
     *
     * @param masterId 源元数据ID
     * @return MetadataBo 服务商的所有元数据信息
     */
    List<MetadataBo> getIsvMetadataBoList(String masterId);

    /**
     * 复制已有的实体
     * @param sourceMetadata 需要复制的原始实体编码
     * @param targetAppId 复制到的目标应用
     * @return String
     */
    String createExtMetadata(String sourceMetadata, String targetAppId);
}
