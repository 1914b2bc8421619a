/*
 * Covers the metadata creation log and the business-unit lookups. recordLog creates a log row,
 * which the test reads back through the generic entity service for hrdbs_metadatacreatelog.
 * success and fail then update that row by the id recordLog returned, so a log must be recorded
 * before its outcome is set. The second test seeds unit and form rows with raw SQL and checks
 * lookups by number and through a saved unit-form relation.
 */
package kd.hdtc.hrdbs.business.domain.metadata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.google.common.base.Strings;

import java.util.Optional;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.HostDb;
import kd.hdtc.hrdbs.business.common.ServiceFactory;
import kd.hdtc.hrdbs.business.domain.metadata.entity.IBizUnitEntityService;
import kd.hdtc.hrdbs.business.entity.CommonEntityServiceFactory;
import kd.hdtc.hrdbs.business.entity.IBaseEntityService;
import kd.hdtc.hrdbs.common.enums.MetadataOperateStatusEnum;

public class MetadataLogTest {

    private final IMetadataLogDomainService logService = ServiceFactory.getService(IMetadataLogDomainService.class);

    private final IBaseEntityService logs = CommonEntityServiceFactory.getEntityService("hrdbs_metadatacreatelog");

    @Test
    public void logRecordsStartAndOutcome() {
        Long id = logService.recordLog("ml_form", null, null);
        DynamicObject log = logs.query("id", id);
        assertEquals("ml_form", log.getString("objnumber"));
        assertEquals(MetadataOperateStatusEnum.PROCESSING.getType(), log.getString("operatestatus"));
        assertNotNull(log.getDate("starttime"));
        // The end time stays unset while the log is still PROCESSING; the test checks only fail
        // for filling it in.
        assertNull(log.getDate("endtime"));

        logService.success(id);
        assertEquals(MetadataOperateStatusEnum.SUCCESS.getType(), logs.query("id", id).getString("operatestatus"));

        Long failedId = logService.recordLog("ml_form", null, null);
        // 300 characters, longer than the 255 the errormsg field is expected to hold.
        String message = Strings.repeat("e", 300);
        logService.fail(failedId, message);
        DynamicObject failed = logs.query("id", failedId);
        assertEquals(MetadataOperateStatusEnum.FAIL.getType(), failed.getString("operatestatus"));
        // The full 300-character message is expected in errormsg_tag, while errormsg is cut to
        // length 255.
        assertEquals(message, failed.getString("errormsg_tag"));
        assertEquals(255, failed.getString("errormsg").length());
        assertNotNull(failed.getDate("endtime"));
    }

    @Test
    public void businessUnitsOfForms() {
        IBizUnitEntityService unitService = ServiceFactory.getService(IBizUnitEntityService.class);
        HostDb.update("INSERT INTO t_meta_bizunit (fid, fnumber) VALUES ('ml_u1', 'ml_unit')");
        HostDb.update("INSERT INTO t_meta_formdesign (fid, fnumber) VALUES ('ml_f1', 'ml_form1')");
        assertEquals(Optional.of("ml_u1"), unitService.getBizUnitIdByNumber("ml_unit"));
        // An unknown number gives Optional.empty rather than null or an exception.
        assertEquals(Optional.empty(), unitService.getBizUnitIdByNumber("ml_none"));

        DynamicObject relation = CommonEntityServiceFactory.getEntityService("bos_devportal_unitrelform").generateEmptyDynamicObject();
        relation.set("bizapp_id", "ml_a1");
        relation.set("bizunit_id", "ml_u1");
        relation.set("form", "ml_f1");
        unitService.saveUnitRel(relation);
        // The form is given by its number ml_form1 but the relation stores its id ml_f1, so the
        // lookup has to go through the form table; asking with app ml_a2 gives empty, so the app
        // id is part of the match.
        assertEquals(Optional.of("ml_u1"), unitService.getMetadataBizUnit("ml_form1", "ml_a1"));
        assertEquals(Optional.empty(), unitService.getMetadataBizUnit("ml_form1", "ml_a2"));
    }
}
