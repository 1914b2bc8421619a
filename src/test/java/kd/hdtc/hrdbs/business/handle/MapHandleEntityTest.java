/*
 * Generates a basedata form mh_org and a bill mh_bill whose fields reference it, saves orgs O1 and
 * O2, then turns JSON rows into bill objects with MapHandleEntity. The tests check that references
 * given by number become loaded objects and that dates parse with or without milliseconds. They
 * also check that multilingual values stay maps, that entries are built line by line, and that the
 * result can be saved. mh_org must be generated first, because the bill's fields name it as their
 * BaseEntity.
 */
package kd.hdtc.hrdbs.business.handle;

import static kd.hdtc.hrdbs.business.application.service.metadata.MetadataGenerateTest.field;
import static kd.hdtc.hrdbs.business.application.service.metadata.MetadataGenerateTest.generate;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.HostDb;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hdtc.hrdbs.business.application.service.metadata.IDynamicMetadataApplicationService;
import kd.hdtc.hrdbs.business.common.ServiceFactory;
import kd.hdtc.hrdbs.business.entity.CommonEntityServiceFactory;
import kd.hdtc.hrdbs.business.entity.IBaseEntityService;
import kd.hdtc.hrdbs.common.exception.HRDBSBizException;

public class MapHandleEntityTest {

    @BeforeClass
    public static void makeForms() {
        HostDb.update("INSERT INTO t_meta_bizcloud (fid, fnumber) VALUES ('mh_c1', 'mh_cloud')");
        HostDb.update("INSERT INTO t_meta_bizapp (fid, fnumber, fbizcloudid) VALUES ('mh_a1', 'mh_app', 'mh_c1')");
        IDynamicMetadataApplicationService service = ServiceFactory.getService(IDynamicMetadataApplicationService.class);
        // Empty field and entry strings give empty lists in the request.
        assertTrue(generate(service, form("mh_org", "", "")).isSuccess());
        String fields = field("mh_org", "组织", "BasedataField", ",'fieldRuleMap':{'BaseEntity':'mh_org'}") + ","
                + field("mh_orgs", "多组织", "MulBasedataField", ",'fieldRuleMap':{'BaseEntity':'mh_org'}") + ","
                + field("mh_time", "时间", "DateTimeField", "") + "," + field("mh_title", "标题", "MuliLangTextField", "");
        String entry = "{'entryKey':'mh_entry','entryName':'明细','type':'EntryEntity','containerNumber':'fs_baseinfo',"
                + "'tableName':'tk_mh_bill_e','fieldParamList':[" + field("mh_qty", "数量", "IntegerField", "") + ","
                + field("mh_eorg", "明细组织", "BasedataField", ",'fieldRuleMap':{'BaseEntity':'mh_org'}") + "]}";
        assertTrue(generate(service, form("mh_bill", fields, entry)).isSuccess());
        IBaseEntityService orgs = CommonEntityServiceFactory.getEntityService("mh_org");
        // The orgs must exist before handleData runs, since references in the rows are given by
        // number.
        for (String number : new String[]{"O1", "O2"}) {
            DynamicObject org = orgs.generateEmptyDynamicObject();
            org.set("number", number);
            org.set("name", "组织" + number);
            orgs.save(org);
        }
    }

    private static String form(String number, String fields, String entry) {
        return "{'baseParam':{'metadataNumber':'" + number + "','metadataName':'" + number + "','type':'NORMAL_METADATA',"
                + "'modelType':'BaseFormModel','parentId':'BOSBASETPL01','appId':'mh_app','bizUnitId':'HOSTUNIT0001',"
                + "'autoGenTableName':true},'fieldParamList':[" + fields + "],'entryParamList':[" + entry + "]}";
    }

    private static List<DynamicObject> handle(String rows) {
        // Single quotes become double quotes so fastjson can parse the rows; the raw cast turns
        // its JSONArray into a list of maps.
        List<Map<String, Object>> maps = (List) JSON.parseArray(rows.replace('\'', '"'));
        // A new MapHandleEntity is built on each call for mh_bill, with its data entity type read
        // from metadata.
        return new MapHandleEntity("mh_bill", "number", MetadataServiceHelper.getDataEntityType("mh_bill")).handleData(maps);
    }

    @Test
    public void rowsBecomeEntityObjects() throws Exception {
        // B2 carries a millisecond part after a third colon, and B1's second entry line leaves
        // mh_eorg out; both cases are checked below.
        List<DynamicObject> bills = handle("[{'number':'B1','mh_org':'O1','mh_orgs':['O1','O2'],'mh_time':'2024-01-02 08:30:00',"
                + "'mh_title':{'zh_CN':'标题','en_US':'Title'},'mh_entry':[{'mh_qty':2,'mh_eorg':'O2'},{'mh_qty':3}]},"
                + "{'number':'B2','mh_org':'O2','mh_time':'2024-01-02 08:30:00:125'}]");
        assertEquals(2, bills.size());
        DynamicObject first = bills.get(0);
        assertEquals("B1", first.getString("number"));
        assertEquals("O1", first.getDynamicObject("mh_org").getString("number"));
        // The name was never in the row, so the number O1 must have been resolved to the full
        // saved org.
        assertEquals("组织O1", first.getDynamicObject("mh_org").getString("name"));
        assertEquals(2, first.getDynamicObjectCollection("mh_orgs").size());
        // Multi-basedata children hold the referenced org under fbasedataid, in the order the
        // numbers were given.
        assertEquals("O2", first.getDynamicObjectCollection("mh_orgs").get(1).getDynamicObject("fbasedataid").getString("number"));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2024-01-02 08:30:00"), first.getDate("mh_time"));
        assertEquals("Title", ((Map<?, ?>) first.get("mh_title")).get("en_US"));
        assertEquals(2, first.getDynamicObjectCollection("mh_entry").size());
        assertEquals(2, first.getDynamicObjectCollection("mh_entry").get(0).getInt("mh_qty"));
        assertEquals("O2", first.getDynamicObjectCollection("mh_entry").get(0).getDynamicObject("mh_eorg").getString("number"));
        assertNull(first.getDynamicObjectCollection("mh_entry").get(1).get("mh_eorg"));
        // 08:30:00:125 keeps its 125 milliseconds.
        assertEquals(125, bills.get(1).getDate("mh_time").getTime() % 1000);
        // A multi-basedata list holding only an empty string yields no children.
        assertEquals(0, handle("[{'number':'B4','mh_orgs':['']}]").get(0).getDynamicObjectCollection("mh_orgs").size());

        // The converted object saves as it is and reloads with its org reference intact.
        Object id = CommonEntityServiceFactory.getEntityService("mh_bill").save(first);
        assertEquals("O1", CommonEntityServiceFactory.getEntityService("mh_bill").queryOne("id", id).getDynamicObject("mh_org")
                .getString("number"));
    }

    /**
     * Slashes and a missing seconds part are expected to be rejected with HRDBSBizException rather
     * than parsed.
     */
    @Test(expected = HRDBSBizException.class)
    public void wrongDateTimeFormatFails() {
        handle("[{'number':'B3','mh_time':'2024/01/02 08:30'}]");
    }
}
