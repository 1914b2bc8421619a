/*
 * Checks the external business-app domain service against rows written straight into the host's
 * metadata tables: three clouds, three apps, their localized names and three forms. The seed runs
 * once, before any method, and every id and number carries the ba_ prefix so these rows stay apart
 * from rows other classes put into the same tables. Each method calls one service query, then
 * checks the keys and entries of the map it returns and its result on empty input.
 */
package kd.hdtc.hrdbs.business.application.external;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.BeforeClass;
import org.junit.Test;

import kd.bos.host.HostDb;
import kd.hdtc.hrdbs.business.application.external.model.BizAppEntry;
import kd.hdtc.hrdbs.business.application.external.model.FormEntry;
import kd.hdtc.hrdbs.business.common.ServiceFactory;

public class BizAppDomainServiceTest {

    private final IBizAppDomainService service = ServiceFactory.getService(IBizAppDomainService.class);

    @BeforeClass
    public static void seed() {
        // ba_empty owns no app, so the query must still return its key, mapped to an empty list.
        HostDb.update("INSERT INTO t_meta_bizcloud (fid, fnumber) VALUES ('ba_c1', 'ba_hr'), ('ba_c2', 'ba_fi'), ('ba_c3', 'ba_empty')");
        HostDb.update("INSERT INTO t_meta_bizapp (fid, fnumber, fbizcloudid) VALUES ('ba_a1', 'ba_hrpi', 'ba_c1'),"
                + " ('ba_a2', 'ba_hrcs', 'ba_c1'), ('ba_a3', 'ba_gl', 'ba_c2')");
        // Only ba_a1 and ba_a3 get a localized name; ba_hrcs has none.
        HostDb.update("INSERT INTO t_meta_bizapp_l (fid, flocaleid, fname) VALUES ('ba_a1', 'zh_CN', '人员信息'), ('ba_a3', 'zh_CN', '总账')");
        // All three forms belong to ba_hrpi: a bill, a basedata and a dynamic form; the dynamic
        // one is there to be left out of the form query.
        HostDb.update("INSERT INTO t_meta_formdesign (fid, fnumber, fmodeltype, fbizappid) VALUES ('ba_f1', 'ba_bill', 'BillFormModel', 'ba_a1'),"
                + " ('ba_f2', 'ba_base', 'BaseFormModel', 'ba_a1'), ('ba_f3', 'ba_dyn', 'DynamicFormModel', 'ba_a1')");
        HostDb.update("INSERT INTO t_meta_formdesign_l (fid, flocaleid, fname) VALUES ('ba_f1', 'zh_CN', '单据'), ('ba_f2', 'zh_CN', '资料')");
    }

    @Test
    public void appsOfCloudsKeyedByCloudNumber() {
        Map<String, List<BizAppEntry>> apps = service.queryBizAppByBizCloudList(Arrays.asList("ba_hr", "ba_fi", "ba_empty"));
        assertEquals(3, apps.size());
        assertEquals(Arrays.asList("ba_hrcs", "ba_hrpi"), apps.get("ba_hr").stream().map(BizAppEntry::getBizAppNumber).sorted().collect(Collectors.toList()));
        BizAppEntry gl = apps.get("ba_fi").get(0);
        assertEquals("ba_fi", gl.getBizCloudNumber());
        assertEquals("总账", gl.getBizAppName());
        assertTrue(apps.get("ba_empty").isEmpty());
        assertTrue(service.queryBizAppByBizCloudList(Collections.emptyList()).isEmpty());
    }

    @Test
    public void billAndBasedataFormsOfApps() {
        Map<String, List<FormEntry>> forms = service.queryFormInfoByAppNumberList(Arrays.asList("ba_hrpi", "ba_gl"));
        // ba_gl owns no form, so it is missing from the keys instead of mapped to an empty list,
        // unlike a cloud without apps.
        assertEquals(Collections.singleton("ba_hrpi"), forms.keySet());
        assertEquals(Arrays.asList("ba_base:资料", "ba_bill:单据"), forms.get("ba_hrpi").stream()
                .map(form -> form.getEntityNumber() + ":" + form.getEntityName()).sorted().collect(Collectors.toList()));
    }

    @Test
    public void appRecordsByNumber() {
        // Values here are the raw app records, so the name and the cloud are read as record
        // properties instead of entry getters.
        Map<String, kd.bos.dataentity.entity.DynamicObject> apps = service.queryBizAppByBizAppNumberList(Arrays.asList("ba_hrpi", "ba_gl"));
        assertEquals("ba_a1", apps.get("ba_hrpi").getPkValue());
        assertEquals("人员信息", apps.get("ba_hrpi").getString("name"));
        assertEquals("ba_fi", apps.get("ba_gl").getDynamicObject("bizcloud").getString("number"));
        assertTrue(service.queryBizAppByBizAppNumberList(Collections.emptyList()).isEmpty());
    }
}
