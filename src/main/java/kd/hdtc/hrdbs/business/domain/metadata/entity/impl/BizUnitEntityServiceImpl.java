/*
 * Reads and writes the platform's business-unit data for metadata through HRBaseServiceHelper. One
 * lookup turns a business-unit number into its id. Another finds the business unit linked to a
 * form within an application in the relation entity, and the save writes a relation row as given.
 * Both lookups return an empty Optional when no row matches.
 */
package kd.hdtc.hrdbs.business.domain.metadata.entity.impl;

import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrdbs.business.domain.metadata.entity.IBizUnitEntityService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 元数据对应的业务单元的实体实现层
 */
public class BizUnitEntityServiceImpl implements IBizUnitEntityService {

    private static final Log LOG = LogFactory.getLog(BizUnitEntityServiceImpl.class);

    /**
     * 业务单元实体
     */
    private static final String METADATA_BIZ_UNIT = "bos_devportal_bizunit";
    /**
     * 元数据业务单元关联关系
     */
    private static final String METADATA_BIZ_UNIT_REL = "bos_devportal_unitrelform";

    @Override
    public Optional<String> getBizUnitIdByNumber(String bizUnitNumber) {
        HRBaseServiceHelper bizUnitHelper = new HRBaseServiceHelper(METADATA_BIZ_UNIT);
        QFilter bizUnitFilter = new QFilter("number", "=", bizUnitNumber);
        // queryOriginalOne yields a single row or null, and a null row becomes an empty Optional
        // below.
        DynamicObject bizUnitInfo = bizUnitHelper.queryOriginalOne("id", bizUnitFilter.toArray());
        return Optional.ofNullable(bizUnitInfo).map(it -> it.getString("id"));
    }

    @Override
    public Optional<String> getMetadataBizUnit(String metadataNumber, String appId) {
        HRBaseServiceHelper bizUnitHelper = new HRBaseServiceHelper(METADATA_BIZ_UNIT_REL);
        // 应用id
        QFilter qFilterBizApp = new QFilter("bizapp", "=", appId);
        // 实体id，关联关系中保存的是表单id
        QFilter qFilterForm = new QFilter("form", "=", MetadataDao.getIdByNumber(metadataNumber, MetaCategory.Form));
        // The app and form conditions must both hold, and only the bizunit column is read.
        DynamicObject bizUnitInfo = bizUnitHelper.queryOriginalOne("bizunit", qFilterBizApp.and(qFilterForm).toArray());
        return Optional.ofNullable(bizUnitInfo).map(dy -> dy.getString("bizunit"));
    }

    @Override
    public void saveUnitRel(DynamicObject bizUnitRelDynamicObject) {
        // Persists the caller's object unchanged; the lookup above filters this entity on bizapp,
        // form and bizunit.
        HRBaseServiceHelper bizUnitRelHelper = new HRBaseServiceHelper(METADATA_BIZ_UNIT_REL);
        bizUnitRelHelper.saveOne(bizUnitRelDynamicObject);
    }
}
