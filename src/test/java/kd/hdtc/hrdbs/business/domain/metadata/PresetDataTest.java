/*
 * Builds a form with text, multilingual, basedata, multi-basedata, date-time and decimal fields
 * plus one entry, then extends it with one more text field and saves three rows. The tests check
 * the SQL script that getPresetDataString returns for the rows a raw WHERE clause selects. Each
 * script is checked by counting statement prefixes with count, then run with HostDb.runScript so
 * that decimals and nulls can be read back. Both tests rely on the class setup having filled IDS
 * with the saved primary keys.
 */
package kd.hdtc.hrdbs.business.domain.metadata;

import static kd.hdtc.hrdbs.business.application.service.metadata.MetadataGenerateTest.field;
import static kd.hdtc.hrdbs.business.application.service.metadata.MetadataGenerateTest.generate;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.HostDb;
import kd.bos.host.HostMeta;
import kd.hdtc.hrdbs.business.application.service.metadata.IDynamicMetadataApplicationService;
import kd.hdtc.hrdbs.business.common.ServiceFactory;
import kd.hdtc.hrdbs.business.entity.CommonEntityServiceFactory;
import kd.hdtc.hrdbs.business.entity.IBaseEntityService;

public class PresetDataTest {

    private static final IMetaDataPresetDataDomainService SERVICE = ServiceFactory.getService(IMetaDataPresetDataDomainService.class);

    /**
     * Maps each row's text value to the primary key that save returned; the tests look ids up here
     * to find them in a script or to prove them absent from it.
     */
    private static final Map<String, Object> IDS = new HashMap<>();

    @BeforeClass
    public static void makeFormAndRows() throws Exception {
        // Cloud and app rows go straight into the tables so the generated form can be placed under
        // pd_app and its basedata fields can point at pd_c1.
        HostDb.update("INSERT INTO t_meta_bizcloud (fid, fnumber) VALUES ('pd_c1', 'pd_cloud')");
        HostDb.update("INSERT INTO t_meta_bizapp (fid, fnumber, fbizcloudid) VALUES ('pd_a1', 'pd_app', 'pd_c1')");
        IDynamicMetadataApplicationService metadata = ServiceFactory.getService(IDynamicMetadataApplicationService.class);
        String fields = field("pd_text", "文本", "TextField", "") + "," + field("pd_title", "标题", "MuliLangTextField", "") + ","
                + field("pd_cloud", "云", "BasedataField", ",'fieldRuleMap':{'BaseEntity':'bos_devportal_bizcloud'}") + ","
                + field("pd_clouds", "多云", "MulBasedataField", ",'fieldRuleMap':{'BaseEntity':'bos_devportal_bizcloud'}") + ","
                + field("pd_time", "时间", "DateTimeField", "") + "," + field("pd_amount", "金额", "DecimalField", "") + ","
                + field("pd_rate", "比率", "DecimalField", "");
        String entry = "{'entryKey':'pd_entry','entryName':'明细','type':'EntryEntity','containerNumber':'fs_baseinfo',"
                + "'tableName':'tk_pd_form_e','fieldParamList':[" + field("pd_etext", "明细文本", "TextField", "") + "]}";
        assertTrue(generate(metadata, "{'baseParam':{'metadataNumber':'pd_form','metadataName':'预置','type':'NORMAL_METADATA',"
                + "'modelType':'BaseFormModel','parentId':'BOSBASETPL01','appId':'pd_app','bizUnitId':'HOSTUNIT0001',"
                + "'autoGenTableName':true},'fieldParamList':[" + fields + "],'entryParamList':[" + entry + "]}").isSuccess());
        // The extension's parentId is the id of pd_form, read after the first generate, so the two
        // calls must stay in this order; the extension adds pd_split.
        assertTrue(generate(metadata, "{'baseParam':{'metadataNumber':'pd_form','metadataName':'预置','type':'EXTEND_METADATA',"
                + "'parentId':'" + HostMeta.idByNumber("pd_form") + "','appId':'pd_app','bizUnitId':'HOSTUNIT0001'},'fieldParamList':["
                + field("pd_split", "拆分", "TextField", "") + "]}").isSuccess());
        // Changes the rate column's type to NUMERIC(23,10) outside the metadata; the round-trip
        // check still expects 2.75 back.
        HostDb.update("ALTER TABLE tk_pd_form ALTER COLUMN fk_pd_rate NUMERIC(23,10)");

        // Rows are saved through the extension entity so pd_split is set together with the base
        // fields.
        IBaseEntityService forms = CommonEntityServiceFactory.getEntityService("dev_pd_form_ext");
        // A'1 carries a quote to test escaping in the script; B gets nulls for time, amount and
        // rate so that null output can be checked.
        for (String text : new String[]{"A'1", "B", "C"}) {
            DynamicObject row = forms.generateEmptyDynamicObject();
            row.set("pd_text", text);
            Map<String, String> title = new HashMap<>();
            title.put("zh_CN", "中" + text);
            title.put("en_US", "en" + text);
            row.set("pd_title", title);
            row.set("pd_cloud_id", "pd_c1");
            row.getDynamicObjectCollection("pd_clouds").addNew().set("fbasedataid_id", "pd_c1");
            row.set("pd_time", "B".equals(text) ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2024-01-02 08:30:00"));
            // Ten decimal places on an eight-digit integer part; the script must carry all of them
            // for the value to read back unchanged.
            row.set("pd_amount", "B".equals(text) ? null : new BigDecimal("12345678.1234567891"));
            row.set("pd_rate", "B".equals(text) ? null : new BigDecimal("2.75"));
            row.set("pd_split", "split" + text);
            row.getDynamicObjectCollection("pd_entry").addNew().set("pd_etext", "line" + text);
            IDS.put(text, forms.save(row));
        }
    }

    /**
     * Counts non-overlapping matches of the regex from left to right; a literal '(' in a prefix
     * must be escaped, as in the INSERT checks.
     */
    private static int count(String text, String regex) {
        Matcher matcher = Pattern.compile(regex).matcher(text);
        int count = 0;
        while (matcher.find()) {
            count++;
        }
        return count;
    }

    @Test
    public void presetDataOfSelectedRows() {
        // The filter is raw SQL with the quote doubled, selecting A'1 and B but not C.
        String sql = SERVICE.getPresetDataString("pd_form", "fk_pd_text in ('A''1', 'B')");
        assertEquals(2, count(sql, "DELETE FROM TK_PD_FORM WHERE fid ="));
        assertTrue(sql.contains("DELETE FROM TK_PD_FORM WHERE fid =" + IDS.get("A'1") + ";"));
        assertFalse(sql.contains(String.valueOf(IDS.get("C"))));
        assertEquals(2, count(sql, "INSERT INTO tk_pd_form\\("));
        // Four deletes on the multilingual table for two rows, and the single-row script expects
        // two: two per row, matching the two locales each title was saved with.
        assertEquals(4, count(sql, "DELETE FROM TK_PD_FORM_L WHERE fpkid = '"));
        assertEquals(2, count(sql, "DELETE FROM TK_PD_FORM_E WHERE fentryid ="));
        assertEquals(2, count(sql, "DELETE FROM TK_PD_FORM_M1 WHERE fpkid ="));
        // The quote in A'1 must appear doubled inside the string literal.
        assertTrue(sql.contains(" 'A''1'"));
        assertTrue(sql.contains("{ts'2024-01-02 08:30:00'}"));
        // B's nulls are written as a bare null, either inside the value list or as its last item.
        assertTrue(sql.contains(",null,") || sql.contains("null)"));
        HostDb.runScript(sql);
        Map<String, Object> a = HostDb.query("SELECT fk_pd_amount, fk_pd_rate FROM tk_pd_form WHERE fid = ?", IDS.get("A'1")).get(0);
        assertEquals(new BigDecimal("12345678.1234567891"), ((BigDecimal) a.get("fk_pd_amount")).stripTrailingZeros());
        assertEquals(new BigDecimal("2.75"), ((BigDecimal) a.get("fk_pd_rate")).stripTrailingZeros());
        Map<String, Object> b = HostDb.query("SELECT fk_pd_amount, fk_pd_rate FROM tk_pd_form WHERE fid = ?", IDS.get("B")).get(0);
        assertNull(b.get("fk_pd_amount"));
        assertNull(b.get("fk_pd_rate"));

        // A second call with another filter holds only C, so nothing from the first script carries
        // over.
        String other = SERVICE.getPresetDataString("pd_form", "fk_pd_text = 'C'");
        assertEquals(1, count(other, "DELETE FROM TK_PD_FORM WHERE fid ="));
        assertEquals(2, count(other, "DELETE FROM TK_PD_FORM_L WHERE fpkid = '"));
        assertFalse(other.contains(String.valueOf(IDS.get("B"))));
    }

    @Test
    public void splitTableRowsComeWithTheirRows() {
        // Asking with the extension number still yields the base, multilingual and entry
        // statements, plus an insert and a delete on the split table tk_pd_form_Z for each row.
        String sql = SERVICE.getPresetDataString("dev_pd_form_ext", "fk_pd_text in ('A''1', 'B')");
        assertEquals(2, count(sql, "DELETE FROM TK_PD_FORM WHERE fid ="));
        assertEquals(4, count(sql, "DELETE FROM TK_PD_FORM_L WHERE fpkid = '"));
        assertEquals(2, count(sql, "DELETE FROM TK_PD_FORM_E WHERE fentryid ="));
        assertEquals(2, count(sql, "INSERT INTO tk_pd_form_Z\\("));
        assertTrue(sql.contains(" 'splitB'"));
        assertTrue(sql.contains("DELETE FROM TK_PD_FORM_Z WHERE fid =" + IDS.get("B") + ";"));
        assertFalse(sql.contains(String.valueOf(IDS.get("C"))));
    }
}
