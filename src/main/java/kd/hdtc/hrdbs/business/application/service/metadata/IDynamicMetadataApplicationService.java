package kd.hdtc.hrdbs.business.application.service.metadata;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenParam;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenResult;
import kd.hdtc.hrdbs.common.pojo.metadata.QueryMetadataGenParam;

/**
 * 动态元数据应用服务
 */
public interface IDynamicMetadataApplicationService {

    /**
     * 生成动态元数据
     *
     * @param dynamicModelParam 动态建模参数
     * @return 生成结果
     */
    MetadataGenResult generate(MetadataGenParam dynamicModelParam);

    /**
     * 删除动态元数据
     *
     * @param metadataNumber 动态元数据编号
     * @param dropTable      是否需要删除表
     */
    void deleteMetadata(String metadataNumber, boolean dropTable);

    /**
     * 获取或创建扩展ISV应用ID
     *
     * @param appNumber 元数据所属的业务应用编码
     * @return 扩展ISV应用ID
     */
    String getOrCreateExtIsvAppId(String appNumber);

    /**
     * 根据传入的{@link QueryMetadataGenParam}查询参数生成相应的元数据查询。
     * 使用基础数据对象标识 ctsQueryDynSource 来构造查询。
     *
     * @param queryMetadataGenParam 包含构建查询的所需参数。
     * @param ctsQueryDynSource 表示查询生成期间基础数据对象的动态对象。
     */
    void generateQuery(QueryMetadataGenParam queryMetadataGenParam, DynamicObject ctsQueryDynSource);

}
