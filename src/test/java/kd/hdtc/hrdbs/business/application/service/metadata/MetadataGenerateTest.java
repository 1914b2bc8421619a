/*
 * Covers generation of new forms by the metadata application service: table and field names,
 * reruns that rename, hide and add fields, toolbar row operations, refused params, the app a form
 * falls back to, deletion and the extension app. It also holds the helpers the extend and query
 * classes import: param and field build single-quoted JSON that fastjson parses into
 * MetadataGenParam, generate runs it, and items and item read the saved designer metadata back
 * through HostMeta as plain maps. Each method generates its own form number with the mg_ prefix,
 * so no method depends on another having run first.
 */
package kd.hdtc.hrdbs.business.application.service.metadata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.BeforeClass;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.HostDb;
import kd.bos.host.HostMeta;
import kd.hdtc.hrdbs.business.common.ServiceFactory;
import kd.hdtc.hrdbs.business.entity.CommonEntityServiceFactory;
import kd.hdtc.hrdbs.business.entity.IBaseEntityService;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenParam;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenResult;

public class MetadataGenerateTest {

    private final IDynamicMetadataApplicationService service = ServiceFactory.getService(IDynamicMetadataApplicationService.class);

    @BeforeClass
    public static void seed() {
        HostDb.update("INSERT INTO t_meta_bizcloud (fid, fnumber) VALUES ('mg_c1', 'mg_cloud')");
        HostDb.update("INSERT INTO t_meta_bizapp (fid, fnumber, fbizcloudid) VALUES ('mg_a1', 'mg_app', 'mg_c1')");
        HostDb.update("INSERT INTO t_meta_bizapp_l (fid, flocaleid, fname) VALUES ('mg_a1', 'zh_CN', '演示应用')");
    }

    /**
     * A basedata form on the host's template, in app mg_app: the given fields, and an entry with a
     * text and an integer field.
     */
    public static String param(String number, String type, String fields) {
        // Every form built here gets entry mg_entry with fields mg_etext and mg_eqty and an entry
        // table named tk_ plus the number plus _e, so a top field numbered mg_etext repeats an
        // entry field.
        return "{'baseParam':{'metadataNumber':'" + number + "','metadataName':'演示','type':'" + type + "',"
                + "'modelType':'BaseFormModel','parentId':'BOSBASETPL01','appId':'mg_app','bizUnitId':'HOSTUNIT0001',"
                + "'autoGenTableName':true},"
                + "'fieldParamList':[" + fields + "],"
                + "'entryParamList':[{'entryKey':'mg_entry','entryName':'明细','type':'EntryEntity','containerNumber':'fs_baseinfo',"
                + "'tableName':'tk_" + number + "_e','fieldParamList':["
                + field("mg_etext", "明细文本", "TextField", "") + "," + field("mg_eqty", "数量", "IntegerField", "") + "]}]}";
    }

    /**
     * more is appended raw after autoGenFieldName, so it must start with a comma; replacing true
     * with false in the result turns off the generated column name.
     */
    public static String field(String number, String name, String type, String more) {
        return "{'number':'" + number + "','name':'" + name + "','type':'" + type + "','containerNumber':'fs_baseinfo',"
                + "'autoGenFieldName':true" + more + "}";
    }

    /**
     * fastjson's parser accepts the single quotes that every param string here uses.
     */
    public static MetadataGenResult generate(IDynamicMetadataApplicationService service, String json) {
        return service.generate(JSON.parseObject(json, MetadataGenParam.class));
    }

    /**
     * part names a section of the designer map, entitymeta or formmeta here, whose Items list
     * holds one map per element; the first entitymeta item is read as the form's root throughout.
     */
    public static List<Map<String, Object>> items(String number, String part) {
        Map<String, Object> designer = HostMeta.load(HostMeta.idByNumber(number));
        return (List<Map<String, Object>>) ((Map<String, Object>) designer.get(part)).get("Items");
    }

    /**
     * Returns the first item whose Key matches, or null when there is none.
     */
    public static Map<String, Object> item(String number, String part, String key) {
        return items(number, part).stream().filter(item -> key.equals(item.get("Key"))).findFirst().orElse(null);
    }

    /**
     * mg_cloud refers to the platform's cloud basedata form bos_devportal_bizcloud, so a saved row
     * can point at the seeded mg_c1.
     */
    private static String demoFields() {
        return field("mg_text", "文本", "TextField", "") + "," + field("mg_amount", "金额", "DecimalField", "") + ","
                + field("mg_cloud", "云", "BasedataField", ",'fieldRuleMap':{'BaseEntity':'bos_devportal_bizcloud'}");
    }

    @Test
    public void generatedFormKeepsData() {
        MetadataGenResult result = generate(service, param("mg_demo", "NORMAL_METADATA", demoFields()));
        assertTrue(result.getMsgList().toString(), result.isSuccess());
        assertEquals("mg_demo", result.getEntityNumber());
        assertEquals(HostMeta.idByNumber("mg_demo"), result.getEntityId());
        assertNotNull(result.getVersionNumber());
        // autoGenTableName without a tableName gives tk_ plus the form number, and
        // autoGenFieldName gives fk_ plus the field number, e.g. fk_mg_amount.
        assertEquals("tk_mg_demo", items("mg_demo", "entitymeta").get(0).get("TableName"));
        assertEquals("fk_mg_amount", item("mg_demo", "entitymeta", "mg_amount").get("FieldName"));
        // A successful run also writes a creation log row for the number with operate status '1'.
        assertEquals("1", HostDb.query("SELECT foperatestatus FROM t_hrdbs_metadatacreatelog WHERE fobjnumber = 'mg_demo'")
                .get(0).get("foperatestatus"));

        IBaseEntityService demo = CommonEntityServiceFactory.getEntityService("mg_demo");
        DynamicObject row = demo.generateEmptyDynamicObject();
        row.set("number", "D1");
        row.set("mg_amount", new BigDecimal("2.5"));
        // A basedata value is set by id through the _id property; reading back resolves mg_c1 to
        // the cloud numbered mg_cloud.
        row.set("mg_cloud_id", "mg_c1");
        row.getDynamicObjectCollection("mg_entry").addNew().set("mg_etext", "line");
        Object id = demo.save(row);
        DynamicObject read = demo.queryOne("id", id);
        // compareTo instead of equals, because BigDecimal.equals also compares scale and the
        // stored value may come back with another scale.
        assertEquals(0, new BigDecimal("2.5").compareTo(read.getBigDecimal("mg_amount")));
        assertEquals("mg_cloud", read.getDynamicObject("mg_cloud").getString("number"));
        assertEquals("line", read.getDynamicObjectCollection("mg_entry").get(0).getString("mg_etext"));
    }

    @Test
    public void rerunRenamesHidesAddsAndKeepsEntryOnce() {
        assertTrue(generate(service, param("mg_rerun", "NORMAL_METADATA", demoFields())).isSuccess());
        // The rerun renames mg_text, marks mg_amount DELETE, repeats mg_cloud without its rule map
        // and adds mg_new, while param sends the same entry again.
        String fields = field("mg_text", "文本新名", "TextField", "") + ","
                + field("mg_amount", "金额", "DecimalField", ",'nodeHandleTypeEnum':'DELETE'") + ","
                + field("mg_cloud", "云", "BasedataField", "") + "," + field("mg_new", "新字段", "TextField", "");
        MetadataGenResult result = generate(service, param("mg_rerun", "NORMAL_METADATA", fields));
        assertTrue(result.getMsgList().toString(), result.isSuccess());
        assertEquals("文本新名", item("mg_rerun", "entitymeta", "mg_text").get("Name"));
        // A DELETE node stays in the metadata and is marked invisible in the form meta.
        assertEquals(Boolean.TRUE, item("mg_rerun", "formmeta", "mg_amount").get("Invisible"));
        assertNotNull(item("mg_rerun", "entitymeta", "mg_new"));
        List<String> keys = items("mg_rerun", "entitymeta").stream().map(item -> (String) item.get("Key")).collect(Collectors.toList());
        // The entry and its fields from the first run must not be added twice.
        assertEquals(1, keys.stream().filter("mg_entry"::equals).count());
        assertEquals(1, keys.stream().filter("mg_etext"::equals).count());
    }

    @Test
    public void toolbarRowOperationsActOnTheEntryBesideThem() {
        // Builds two panels, each holding a toolbar and an entry of its own; every piece starts
        // with a comma that substring(1) drops from the joined lists.
        String containers = "";
        String entries = "";
        for (String n : new String[]{"1", "2"}) {
            containers += ",{'number':'mg_adv" + n + "','name':'面板','type':'AdvConAp','parentNumber':'fs_baseinfo'},"
                    + "{'number':'mg_bar" + n + "','name':'工具栏','type':'AdvConToolbarAp','parentNumber':'mg_adv" + n + "',"
                    + "'location':'mg_adv" + n + "','suffix':'bar'}";
            entries += ",{'entryKey':'mg_entry" + n + "','entryName':'明细','type':'EntryEntity','containerNumber':'mg_adv" + n + "',"
                    + "'tableName':'tk_mg_bars_e" + n + "','fieldParamList':[" + field("mg_etext" + n, "文本", "TextField", "") + "]}";
        }
        assertTrue(generate(service, "{'baseParam':{'metadataNumber':'mg_bars','metadataName':'演示','type':'NORMAL_METADATA',"
                + "'modelType':'BaseFormModel','parentId':'BOSBASETPL01','appId':'mg_app','bizUnitId':'HOSTUNIT0001',"
                + "'autoGenTableName':true},'containerParamList':[" + containers.substring(1) + "],'entryParamList':[" + entries.substring(1) + "]}").isSuccess());
        // Only operations whose key ends with entry are kept: the row operations, two for each
        // toolbar, four in all.
        List<Map<String, Object>> operations = ((List<Map<String, Object>>) items("mg_bars", "entitymeta").get(0).get("Operations"))
                .stream().filter(operation -> ((String) operation.get("Key")).endsWith("entry")).collect(Collectors.toList());
        assertEquals(4, operations.size());
        for (Map<String, Object> operation : operations) {
            // Operation keys start with their panel number, so an operation in mg_adv1 must target
            // mg_entry1 and any other mg_entry2.
            String entryKey = ((String) operation.get("Key")).startsWith("mg_adv1_") ? "mg_entry1" : "mg_entry2";
            assertEquals(item("mg_bars", "entitymeta", entryKey).get("Id"), ((Map<String, Object>) operation.get("Parameter")).get("EntryId"));
        }
    }

    @Test
    public void invalidParamsAreRefusedWithoutLog() {
        // A blank metadataName is refused with error code 1000 and a message that starts with the
        // field's name.
        MetadataGenResult blankName = generate(service, param("mg_bad", "NORMAL_METADATA", demoFields()).replace("'演示'", "''"));
        assertFalse(blankName.isSuccess());
        assertEquals(1000, blankName.getErrorCode());
        assertTrue(blankName.getMsgList().toString(), blankName.getMsgList().get(0).startsWith("metadataName"));
        // mg_etext is also a field of the entry that param adds, so it counts as a repeated
        // number.
        MetadataGenResult repeated = generate(service, param("mg_bad", "NORMAL_METADATA", field("mg_etext", "重复", "TextField", "")));
        assertEquals(1000, repeated.getErrorCode());
        assertTrue(repeated.getMsgList().contains("field or container has repeat, number is mg_etext"));
        // For an extension, a missing metadataNumber is reported while a missing modelType is not.
        MetadataGenResult extendWithoutNumber = generate(service, param("", "EXTEND_METADATA", "").replace("'modelType':'BaseFormModel',", ""));
        assertEquals(1000, extendWithoutNumber.getErrorCode());
        assertTrue(extendWithoutNumber.getMsgList().toString().contains("metadataNumber"));
        assertFalse(extendWithoutNumber.getMsgList().toString().contains("modelType"));
        // Refused params leave neither a creation log row nor a form.
        assertTrue(HostDb.query("SELECT 1 FROM t_hrdbs_metadatacreatelog WHERE fobjnumber IN ('mg_bad', '')").isEmpty());
        assertNull(HostMeta.idByNumber("mg_bad"));
    }

    @Test
    public void fieldAndTableNamesFollowTheParam() {
        // tableField sets the column name directly; with autoGenFieldName false and no tableField,
        // no FieldName is set.
        String fields = field("mg_named", "命名", "TextField", ",'tableField':'fk_custom'") + ","
                + field("mg_plain", "默认", "TextField", "").replace("true", "false");
        // A tableName in the base param wins over the generated tk_mg_names.
        assertTrue(generate(service, param("mg_names", "NORMAL_METADATA", fields)
                .replace("'autoGenTableName':true", "'autoGenTableName':true,'tableName':'tk_mg_given'")).isSuccess());
        assertEquals("tk_mg_given", items("mg_names", "entitymeta").get(0).get("TableName"));
        assertEquals("fk_custom", item("mg_names", "entitymeta", "mg_named").get("FieldName"));
        assertNull(item("mg_names", "entitymeta", "mg_plain").get("FieldName"));
    }

    @Test
    public void formWithoutAppTakesItsTemplatesApp() {
        // With appId removed the generation still succeeds, and the saved form gets the app id
        // HOSTAPP00001.
        MetadataGenResult result = generate(service, param("mg_noapp", "NORMAL_METADATA", demoFields()).replace("'appId':'mg_app',", ""));
        assertTrue(result.getMsgList().toString(), result.isSuccess());
        assertEquals("HOSTAPP00001", HostMeta.load(result.getEntityId()).get("bizappid"));
    }

    @Test
    public void deleteDropsTablesOnlyWhenAsked() {
        assertTrue(generate(service, param("mg_drop", "NORMAL_METADATA", demoFields())).isSuccess());
        assertTrue(generate(service, param("mg_keep", "NORMAL_METADATA", demoFields())).isSuccess());
        // true drops the form's tables along with its metadata; false removes only the metadata
        // and leaves tk_mg_keep in place.
        service.deleteMetadata("mg_drop", true);
        service.deleteMetadata("mg_keep", false);
        assertNull(HostMeta.idByNumber("mg_drop"));
        assertNull(HostMeta.idByNumber("mg_keep"));
        assertFalse(HostDb.tableExists("tk_mg_drop"));
        assertTrue(HostDb.tableExists("tk_mg_keep"));
    }

    @Test
    public void extensionAppIsMadeOnceThenFound() {
        // With no ISV property set, the extension app number is dev, the app number and _ext, e.g.
        // dev_mg_app_ext.
        String first = service.getOrCreateExtIsvAppId("mg_app");
        assertEquals("dev_mg_app_ext", first);
        assertEquals(first, service.getOrCreateExtIsvAppId("mg_app"));
        // The new app has mg_a1 as parent and as inherit path, carries isv dev and copies the
        // localized name of mg_app.
        List<Map<String, Object>> apps = HostDb.query("SELECT fparentid, finheritpath, fisv FROM t_meta_bizapp WHERE fnumber = ?", first);
        assertEquals(1, apps.size());
        assertEquals("mg_a1", apps.get(0).get("fparentid"));
        assertEquals("mg_a1", apps.get(0).get("finheritpath"));
        assertEquals("dev", apps.get(0).get("fisv"));
        assertEquals("演示应用", HostDb.query("SELECT l.fname FROM t_meta_bizapp a JOIN t_meta_bizapp_l l ON l.fid = a.fid"
                + " WHERE a.fnumber = ?", first).get(0).get("fname"));
    }
}
