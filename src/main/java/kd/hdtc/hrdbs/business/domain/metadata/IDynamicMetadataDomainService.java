package kd.hdtc.hrdbs.business.domain.metadata;

import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenParam;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenResult;

/**
 * 动态元数据 领域层服务
 */
public interface IDynamicMetadataDomainService {

    /**
     * 生成中间表
     * @param param param
     * @param result result
     */
    void generateMiddleTable(MetadataGenParam param, MetadataGenResult result);

    /**
     * 获取或创建精简业务插件应用id
     * @param appNumber 应用编码
     * @return String
     */
    String getOrCreateExtIsvAppId(String appNumber);

    /**
     * 获取或创建【开发云】下的精简业务插件应用id
     * @param appNumber 应用编码
     * @return String
     */
    String getOrCreateHRExtIsvAppId(String appNumber);
    /**
     * 生成实体
     * @param param param
     * @param result result
     */
    void generateNormalMetadata(MetadataGenParam param, MetadataGenResult result);

    /**
     * 删除实体元数据
     * @param entityNumber entityNumber
     * @param dropTable 是否需要删除表
     */
    void deleteMetadata(String entityNumber, boolean dropTable);

    /**
     * 生成扩展实体
     * @param param param
     * @param result result
     */
    void generateExtendMetadata(MetadataGenParam param, MetadataGenResult result);

    /**
     * 生成扩展分录实体
     * @param param param
     * @param result result
     */
    void generateExtendEntryMetadata(MetadataGenParam param, MetadataGenResult result);

}
