package kd.hdtc.hrdbs.business.domain.metadata.entity;

import kd.hdtc.hrdbs.business.entity.IBaseEntityService;

/**
 * 元数据创建日志 实体服务
 */
public interface IMetadataCreateLogEntityService extends IBaseEntityService {
}
