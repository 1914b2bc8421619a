/*
 * Log entity service for metadata creation, bound to entity hrdbs_metadatacreatelog; all of its
 * data access is inherited from AbstractBaseEntityService.
 */
package kd.hdtc.hrdbs.business.domain.metadata.entity.impl;

import kd.hdtc.hrdbs.business.domain.metadata.entity.IMetadataCreateLogEntityService;
import kd.hdtc.hrdbs.business.entity.AbstractBaseEntityService;

/**
 * 元数据创建日志 实体服务实现
 */
public class MetadataCreateLogEntityServiceImpl extends AbstractBaseEntityService implements IMetadataCreateLogEntityService {

    public MetadataCreateLogEntityServiceImpl() {
        super("hrdbs_metadatacreatelog");
    }
}
