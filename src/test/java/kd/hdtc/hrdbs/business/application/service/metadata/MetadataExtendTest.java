/*
 * Drives the metadata application service through extension and middle-table generation on top of
 * a basedata form me_base, and checks the HR extension app helper of the domain service. Class
 * setup seeds a cloud and an app, then generates me_base as ISV isva with a text, a decimal and a
 * basedata field, and keeps its id in baseId for the extension params. Params are built as
 * single-quoted JSON strings with the field and generate helpers of MetadataGenerateTest, and
 * asIsv sets the ISV system property around each call that must run under a given ISV.
 */
package kd.hdtc.hrdbs.business.application.service.metadata;

import static kd.hdtc.hrdbs.business.application.service.metadata.MetadataGenerateTest.field;
import static kd.hdtc.hrdbs.business.application.service.metadata.MetadataGenerateTest.generate;
import static kd.hdtc.hrdbs.business.application.service.metadata.MetadataGenerateTest.item;
import static kd.hdtc.hrdbs.business.application.service.metadata.MetadataGenerateTest.items;
import static kd.hdtc.hrdbs.business.application.service.metadata.MetadataGenerateTest.param;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.BeforeClass;
import org.junit.Test;

import kd.bos.host.HostDb;
import kd.bos.isv.ISVService;
import kd.hdtc.hrdbs.business.common.ServiceFactory;
import kd.hdtc.hrdbs.business.domain.metadata.IDynamicMetadataDomainService;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenResult;

public class MetadataExtendTest {

    private static final IDynamicMetadataApplicationService SERVICE = ServiceFactory.getService(IDynamicMetadataApplicationService.class);

    private static String baseId;

    @BeforeClass
    public static void makeBaseForm() {
        HostDb.update("INSERT INTO t_meta_bizcloud (fid, fnumber) VALUES ('me_c1', 'me_cloud')");
        HostDb.update("INSERT INTO t_meta_bizapp (fid, fnumber, fbizcloudid) VALUES ('me_a1', 'me_app', 'me_c1')");
        String fields = field("me_text", "文本", "TextField", "") + "," + field("me_amount", "金额", "DecimalField", "") + ","
                + field("me_cloud", "云", "BasedataField", ",'fieldRuleMap':{'BaseEntity':'bos_devportal_bizcloud'}");
        // param builds every name with the mg_ prefix, so the replace also renames the entry, its
        // fields, its table and the appId, which becomes the seeded me_app.
        MetadataGenResult result = asIsv("isva", () -> generate(SERVICE, param("me_base", "NORMAL_METADATA", fields).replace("mg_", "me_")));
        assertTrue(result.getMsgList().toString(), result.isSuccess());
        // Extension params use this id as parentId, so every method here depends on this setup
        // succeeding.
        baseId = result.getEntityId();
    }

    /**
     * A call made as an ISV.
     */
    public interface Call<T> {
        T run();
    }

    /**
     * Sets the ISV property only for the length of the call; the finally block clears it even when
     * the call throws, so later calls run without an ISV. The property is cleared, not restored,
     * so a nested call leaves none set for the outer one.
     */
    public static <T> T asIsv(String isv, Call<T> call) {
        System.setProperty(ISVService.ISV_PROPERTY, isv);
        try {
            return call.run();
        } finally {
            System.clearProperty(ISVService.ISV_PROPERTY);
        }
    }

    /**
     * type chooses whether the whole form or only its entries are extended; fields and entries are
     * already-joined JSON fragments and may be empty strings, giving empty lists.
     */
    private static String extendParam(String type, String fields, String entries) {
        return "{'baseParam':{'metadataNumber':'me_base','metadataName':'扩展','type':'" + type + "','modelType':'BaseFormModel',"
                + "'parentId':'" + baseId + "','appId':'me_app','bizUnitId':'HOSTUNIT0001'},"
                + "'fieldParamList':[" + fields + "],'entryParamList':[" + entries + "]}";
    }

    @Test
    public void extensionIsMadeOnceAndFoundAgain() {
        // Run as isvb, the extension number joins the ISV, the base number and _ext: isvb with
        // me_base gives isvb_me_base_ext.
        MetadataGenResult first = asIsv("isvb", () -> generate(SERVICE, extendParam("EXTEND_METADATA", field("me_btext", "B文本", "TextField", ""), "")));
        assertTrue(first.getMsgList().toString(), first.isSuccess());
        assertEquals("isvb_me_base_ext", first.getEntityNumber());
        // Fields taken from the base carry Inherit true, while a field the extension adds gets the
        // suffix Z.
        assertEquals(Boolean.TRUE, item("isvb_me_base_ext", "entitymeta", "me_amount").get("Inherit"));
        assertEquals("Z", item("isvb_me_base_ext", "entitymeta", "me_btext").get("Suffix"));

        // A second run with one more field must reuse the same extension record and add me_btext2
        // to it.
        MetadataGenResult second = asIsv("isvb", () -> generate(SERVICE, extendParam("EXTEND_METADATA",
                field("me_btext", "B文本", "TextField", "") + "," + field("me_btext2", "B文本2", "TextField", ""), "")));
        assertEquals(first.getEntityId(), second.getEntityId());
        assertNotNull(item("isvb_me_base_ext", "entitymeta", "me_btext2"));
        // The count of design rows mastered by the base form with that type stays at one, so the
        // rerun made no second extension.
        assertEquals(1, HostDb.query("SELECT 1 FROM t_meta_formdesign WHERE fmasterid = ? AND ftype = '2'", baseId).size());

        // An entry extension: a new entry me_bentry on fs_baseinfo with a text and a decimal
        // field, generated into the same extension.
        String entry = "{'entryKey':'me_bentry','entryName':'B明细','type':'EntryEntity','containerNumber':'fs_baseinfo',"
                + "'tableName':'tk_me_bentry','fieldParamList':[" + field("me_be1", "B1", "TextField", "") + ","
                + field("me_be2", "B2", "DecimalField", "") + "]}";
        MetadataGenResult entryResult = asIsv("isvb", () -> generate(SERVICE, extendParam("EXTEND_ENTRY_METADATA", "", entry)));
        assertTrue(entryResult.getMsgList().toString(), entryResult.isSuccess());
        assertEquals(first.getEntityId(), entryResult.getEntityId());
        // The entry's fields must hang under the new entry, so me_be2's ParentId equals the
        // entry's Id.
        assertEquals(item("isvb_me_base_ext", "entitymeta", "me_bentry").get("Id"), item("isvb_me_base_ext", "entitymeta", "me_be2").get("ParentId"));
        // The root item takes the metadataName given in the extension param.
        assertEquals("扩展", items("isvb_me_base_ext", "entitymeta").get(0).get("Name"));
    }

    /**
     * A middle table on the host template whose fields are copied from the form named in
     * refEntityNumber; its fields go into a new panel me_panel under fs_baseinfo.
     */
    private static String midParam(String fields) {
        return "{'baseParam':{'metadataNumber':'me_mid','metadataName':'中间表','type':'MID_TABLE','modelType':'BaseFormModel',"
                + "'parentId':'BOSBASETPL01','refEntityNumber':'me_base','appId':'me_app','bizUnitId':'HOSTUNIT0001','autoGenTableName':true},"
                + "'containerParamList':[{'number':'me_panel','name':'面板','type':'AdvConAp','parentNumber':'fs_baseinfo'}],"
                + "'fieldParamList':[" + fields + "]}";
    }

    /**
     * oldNumber names the source field to copy; basedataPropNumber, when given, picks one property
     * of a basedata source field. Each field's name repeats its number.
     */
    private static String midField(String number, String oldNumber, String propNumber) {
        return "{'number':'" + number + "','name':'" + number + "','oldNumber':'" + oldNumber + "','containerNumber':'me_panel',"
                + "'autoGenFieldName':true" + (propNumber == null ? "" : ",'basedataPropNumber':'" + propNumber + "'") + "}";
    }

    @Test
    public void middleTableCopiesFieldsOfItsSource() {
        // me_text is copied twice to check that column names stay distinct, and me_cloud once with
        // a real property and once with an unknown one.
        String fields = midField("me_mtext", "me_text", null) + "," + midField("me_mtext2", "me_text", null) + ","
                + midField("me_mamount", "me_amount", null) + "," + midField("me_mcloud", "me_cloud", "name") + ","
                + midField("me_mcloudx", "me_cloud", "nosuchprop");
        MetadataGenResult result = generate(SERVICE, midParam(fields));
        assertTrue(result.getMsgList().toString(), result.isSuccess());
        assertEquals("DecimalField", item("me_mid", "entitymeta", "me_mamount").get("_Type_"));
        // Copying a basedata property gives a text field named after its number and the property's
        // name; the unknown property ends with the same name as name in the assertions.
        assertEquals("me_mcloud.名称", item("me_mid", "entitymeta", "me_mcloud").get("Name"));
        assertEquals("TextField", item("me_mid", "entitymeta", "me_mcloud").get("_Type_"));
        assertEquals("me_mcloudx.名称", item("me_mid", "entitymeta", "me_mcloudx").get("Name"));
        List<Object> fieldNames = items("me_mid", "entitymeta").stream().map(item -> item.get("FieldName")).filter(name -> name != null)
                .collect(Collectors.toList());
        assertEquals(fieldNames.size(), fieldNames.stream().distinct().count());
        // The two copies of me_text get numbered column names, fk_me_text1 and fk_me_text2, so no
        // FieldName repeats.
        assertTrue(fieldNames.contains("fk_me_text1") && fieldNames.contains("fk_me_text2"));
        List<Map<String, Object>> columns = (List<Map<String, Object>>) ((Map<String, Object>) ((Map<String, Object>) items("me_mid", "formmeta").get(0)
                .get("ListMeta"))).get("Items");
        // Each of the five copied fields gets a list column whose ListFieldId starts with me_m.
        assertEquals(5, columns.stream().filter(column -> String.valueOf(column.get("ListFieldId")).startsWith("me_m")).count());

        // Generating again with the same param succeeds and keeps the panel as parent of the
        // copied fields.
        assertTrue(generate(SERVICE, midParam(fields)).isSuccess());
        assertNotNull(item("me_mid", "formmeta", "me_panel"));
        assertEquals(item("me_mid", "formmeta", "me_panel").get("Id"), item("me_mid", "formmeta", "me_mtext").get("ParentId"));
    }

    @Test
    public void middleTableNeedsItsSource() {
        // Without refEntityNumber the middle table has no source and is refused with error code
        // 1000.
        MetadataGenResult result = generate(SERVICE, midParam(midField("me_x", "me_text", null)).replace("'refEntityNumber':'me_base',", ""));
        assertFalse(result.isSuccess());
        assertEquals(1000, result.getErrorCode());
    }

    @Test
    public void hrExtensionAppIsMadeOnce() {
        IDynamicMetadataDomainService domainService = ServiceFactory.getService(IDynamicMetadataDomainService.class);
        // With no ISV property set, the HR extension app number is dev, the app number and _exthr.
        String first = domainService.getOrCreateHRExtIsvAppId("me_app");
        assertEquals("dev_me_app_exthr", first);
        assertEquals(first, domainService.getOrCreateHRExtIsvAppId("me_app"));
        // A second call must find the app by number instead of making another, and the app it made
        // has the seeded me_a1 as parent.
        assertEquals(1, HostDb.query("SELECT 1 FROM t_meta_bizapp WHERE fnumber LIKE '%me_app_exthr%'").size());
        assertEquals("me_a1", HostDb.query("SELECT fparentid FROM t_meta_bizapp WHERE fnumber = ?", first).get(0).get("fparentid"));
    }
}
