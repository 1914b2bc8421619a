package kd.hdtc.hrdbs.business.domain.metadata.entity;

import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 元数据对应的业务单元实体
 */
public interface IBizUnitEntityService {

    /**
     * 根据业务单元的编码获取对应实体的业务单元
     * @param bizUnitNumber {@link String}
     * @return {@link Optional<String>}
     */
    Optional<String> getBizUnitIdByNumber(String bizUnitNumber);

    /**
     * 获取元数据关联的业务单元 (元数据实体业务单元关系映射表)
     * @param metadataNumber 元数据的编码
     * @param appId 元数据对应的应用号
     * @return 业务单元的id
     */
    Optional<String> getMetadataBizUnit(String metadataNumber, String appId);

    /**
     * 保存实体和业务单元的关系
     * @param bizUnitRelDynamicObject {@link DynamicObject}
     */
    void saveUnitRel(DynamicObject bizUnitRelDynamicObject);
}
