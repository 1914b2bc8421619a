/*
 * Gives the inherited base entity service the cts_querydynsource entity name and adds no methods
 * of its own.
 */
package kd.hdtc.hrdbs.business.application.external.entity.impl;

import kd.hdtc.hrdbs.business.application.external.entity.ICtsQueryDynSourceEntityService;
import kd.hdtc.hrdbs.business.entity.AbstractBaseEntityService;

/**
 * 查询动态数据源
 *
 */
public class CtsQueryDynSourceEntityServiceImpl extends AbstractBaseEntityService
    implements ICtsQueryDynSourceEntityService {

    public CtsQueryDynSourceEntityServiceImpl() {
        super("cts_querydynsource");
    }
}
