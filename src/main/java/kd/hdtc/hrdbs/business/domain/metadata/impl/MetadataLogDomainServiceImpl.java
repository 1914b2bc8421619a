/*
 * Keeps an operation log row for a metadata number. recordLog inserts the row with a generated id,
 * a start time and a type and status, then returns the id. success or fail later reloads that row
 * by id and sets the final status, end time and, for fail, the error text. Each save runs in a
 * TX.requiresNew transaction that is closed in finally, so the log write is committed or rolled
 * back apart from the caller's transaction. No method rethrows a save failure.
 */
package kd.hdtc.hrdbs.business.domain.metadata.impl;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hdtc.hrdbs.business.common.ServiceFactory;
import kd.hdtc.hrdbs.business.domain.metadata.IMetadataLogDomainService;
import kd.hdtc.hrdbs.business.domain.metadata.entity.IMetadataCreateLogEntityService;
import kd.hdtc.hrdbs.common.enums.MetadataOperateStatusEnum;
import kd.hdtc.hrdbs.common.enums.MetadataOperateTypeEnum;
import kd.hdtc.hrdbs.common.util.platform.DynamicObjectUtils;

/**
 * 元数据操作日志记录服务，日志在独立事务中保存
 * 
 */
public class MetadataLogDomainServiceImpl implements IMetadataLogDomainService {

    private static final Log LOG =
            LogFactory.getLog(MetadataLogDomainServiceImpl.class);

    /**
     * These are the columns reloaded before an update; they include the status, end time and error
     * text properties that success and fail change.
     */
    private static final String SELECT_PROPERTIES =
            "id,objnumber,operatetype,operatestatus,errormsg,errormsg_tag,starttime,endtime";

    /**
     * The entity service is obtained once per instance from ServiceFactory and is shared by all
     * three methods.
     */
    private final IMetadataCreateLogEntityService metadataCreateLogEntityService =
            ServiceFactory.getService(IMetadataCreateLogEntityService.class);

    @Override
    public Long recordLog(final String metadataNumber,
            final MetadataOperateTypeEnum metadataOperateTypeEnum, final MetadataOperateStatusEnum metadataOperateStatusEnum) {
        final DynamicObject metadataCreateLog =
                metadataCreateLogEntityService.generateEmptyDynamicObject();
        // The id is generated before saving so it can be returned to the caller, who later passes
        // it to success or fail.
        final long metadataCreateLogId = ID.genLongId();
        metadataCreateLog.set("id", metadataCreateLogId);
        metadataCreateLog.set("objnumber", metadataNumber);
        metadataCreateLog.set("starttime", new Date());
        // A null type falls back to PAGE_SAVE and a null status falls back to PROCESSING, so a row
        // never has either column left unset.
        if (metadataOperateTypeEnum == null) {
            metadataCreateLog.set("operatetype",
                    MetadataOperateTypeEnum.PAGE_SAVE.getType());
        } else {
            metadataCreateLog.set("operatetype", metadataOperateTypeEnum.getType());
        }
        if (metadataOperateStatusEnum == null) {
            metadataCreateLog.set("operatestatus", MetadataOperateStatusEnum.PROCESSING.getType());
        } else {
            metadataCreateLog.set("operatestatus", metadataOperateStatusEnum.getType());
        }

        // A new transaction keeps this insert separate from the caller's transaction: rolling back
        // one does not undo the other.
        final TXHandle txHandle = TX.requiresNew();
        try {
            metadataCreateLogEntityService.save(metadataCreateLog);
        } catch (Exception ex) {
            // A failed save is logged and returns 0L instead of the generated id, and the
            // exception is not rethrown. Callers should treat 0 as meaning no row was stored.
            txHandle.markRollback();
            LOG.error("recordLog error", ex);
            return 0L;
        } finally {
            // finally closes the handle on both paths, including after the early return 0L in the
            // catch block.
            txHandle.close();
        }
        return metadataCreateLogId;
    }

    @Override
    public void success(final Long id) {
        final DynamicObject metadataCreateLog =
                metadataCreateLogEntityService.queryOne(SELECT_PROPERTIES, id);
        // When no row matches the id, the method only logs an error; nothing is thrown and nothing
        // is saved.
        if (metadataCreateLog != null) {
            metadataCreateLog.set("operatestatus", MetadataOperateStatusEnum.SUCCESS.getType());
            metadataCreateLog.set("endtime", new Date());
            final TXHandle txHandle = TX.requiresNew();
            try {
                metadataCreateLogEntityService.save(metadataCreateLog);
            } catch (Exception ex) {
                txHandle.markRollback();
                LOG.error("success error", ex);
            } finally {
                txHandle.close();
            }
        } else {
            LOG.error("id:{} MetadataLogDomainServiceImpl.success metadataCreateLog should not be null", id);
        }
    }

    @Override
    public void fail(Long id, String errorInfo) {
        final DynamicObject metadataCreateLog =
                metadataCreateLogEntityService.queryOne(SELECT_PROPERTIES, id);
        if (metadataCreateLog != null) {
            metadataCreateLog.set("operatestatus", MetadataOperateStatusEnum.FAIL.getType());
            metadataCreateLog.set("endtime", new Date());
            // The error text is written through DynamicObjectUtils.setBigText instead of a plain
            // set call.
            DynamicObjectUtils.setBigText(metadataCreateLog, "errormsg", errorInfo);
            final TXHandle txHandle = TX.requiresNew();
            try {
                metadataCreateLogEntityService.save(metadataCreateLog);
            } catch (Exception ex) {
                // As in success, a save failure is rolled back and logged but not rethrown, so the
                // caller cannot tell the fail status was not stored.
                txHandle.markRollback();
                LOG.error("fail error", ex);
            } finally {
                txHandle.close();
            }
        } else {
            LOG.error("id:{} MetadataLogDomainServiceImpl.fail metadataCreateLog should not be null", id);
        }
    }

}
