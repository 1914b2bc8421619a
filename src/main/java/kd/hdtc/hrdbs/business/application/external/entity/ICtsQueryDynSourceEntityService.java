package kd.hdtc.hrdbs.business.application.external.entity;

import kd.hdtc.hrdbs.business.entity.IBaseEntityService;

/**
 * 查询动态数据源
 *
 */
public interface ICtsQueryDynSourceEntityService extends IBaseEntityService {

}
