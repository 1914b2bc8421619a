package kd.hdtc.hrdbs.business.domain.metadata;

/**
 * 实体预置数据 服务
 */
public interface IMetaDataPresetDataDomainService {

    /**
     * 获取实体的预置数据
     * @param entityNumber entityNumber
     * @param where where 条件
     * @return String
     */
    String getPresetDataString(String entityNumber, String where);
}
