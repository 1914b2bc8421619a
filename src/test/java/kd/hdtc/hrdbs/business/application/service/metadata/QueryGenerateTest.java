/*
 * Exercises the query application service, which builds a platform query and its list from a
 * QueryGenParam, and the metadata service's generateQuery, which builds one from a query source
 * record. Class setup generates, as ISV isva, two forms in qg_app: qg_main with text, decimal,
 * date and basedata fields, and qg_sub whose qg_ref points at qg_main, so a query can join sub to
 * main on id. Each service call runs under an ISV; a call by isva, which made the query, changes
 * it in place, while a call by isvb yields an extension. Results are read back as QueryEntity
 * objects and as designer items of the query and its list.
 */
package kd.hdtc.hrdbs.business.application.service.metadata;

import static kd.hdtc.hrdbs.business.application.service.metadata.MetadataExtendTest.asIsv;
import static kd.hdtc.hrdbs.business.application.service.metadata.MetadataGenerateTest.field;
import static kd.hdtc.hrdbs.business.application.service.metadata.MetadataGenerateTest.generate;
import static kd.hdtc.hrdbs.business.application.service.metadata.MetadataGenerateTest.items;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.BeforeClass;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.host.HostDb;
import kd.bos.host.HostMeta;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.QueryEntity;
import kd.hdtc.hrdbs.business.common.ServiceFactory;
import kd.hdtc.hrdbs.common.pojo.metadata.QueryMetadataGenParam;
import kd.hdtc.hrdbs.common.pojo.query.QueryGenParam;
import kd.hdtc.hrdbs.common.pojo.query.QueryGenResult;

public class QueryGenerateTest {

    private static final IDynamicMetadataApplicationService METADATA = ServiceFactory.getService(IDynamicMetadataApplicationService.class);

    private final IDynamicQueryApplicationService service = ServiceFactory.getService(IDynamicQueryApplicationService.class);

    @BeforeClass
    public static void makeForms() {
        HostDb.update("INSERT INTO t_meta_bizcloud (fid, fnumber) VALUES ('qg_c1', 'qg_cloud')");
        HostDb.update("INSERT INTO t_meta_bizapp (fid, fnumber, fbizcloudid) VALUES ('qg_a1', 'qg_app', 'qg_c1')");
        // Both forms must exist before any query is built; the lambda returns null only because
        // asIsv needs a value.
        asIsv("isva", () -> {
            form("qg_main", field("qg_text", "文本", "TextField", "") + "," + field("qg_amount", "金额", "DecimalField", "") + ","
                    + field("qg_date", "日期", "DateField", "") + "," + field("qg_cloud", "云", "BasedataField",
                    ",'fieldRuleMap':{'BaseEntity':'bos_devportal_bizcloud'}"));
            form("qg_sub", field("qg_text2", "文本2", "TextField", "") + ","
                    + field("qg_ref", "引用", "BasedataField", ",'fieldRuleMap':{'BaseEntity':'qg_main'}"));
            return null;
        });
    }

    private static void form(String number, String fields) {
        String param = "{'baseParam':{'metadataNumber':'" + number + "','metadataName':'" + number + "','type':'NORMAL_METADATA',"
                + "'modelType':'BaseFormModel','parentId':'BOSBASETPL01','appId':'qg_app','bizUnitId':'HOSTUNIT0001',"
                + "'autoGenTableName':true},'fieldParamList':[" + fields + "]}";
        assertTrue(generate(METADATA, param).isSuccess());
    }

    /**
     * flags is appended raw and must start with a comma; fieldName repeats the field number.
     */
    private static String queryField(String entity, String number, String flags) {
        return "{'queryEntity':{'number':'" + entity + "'},'fieldNumber':'" + number + "','fieldName':'" + number + "'" + flags + "}";
    }

    /**
     * qg_sub joins on main id equal to sub qg_ref; the four base fields are main number as fast
     * filter, main qg_text as normal filter, sub qg_text2 and sub qg_ref.number, and extraFields
     * goes after them. The list number is the query number plus list.
     */
    private static String queryParam(String number, String extraFields) {
        return "{'number':'" + number + "','name':'查询','appId':'qg_a1','unit':'HOSTUNIT0001','mainEntity':{'number':'qg_main'},"
                + "'subQueryEntityList':[{'number':'qg_sub','name':'子','relationConditionList':"
                + "[{'mainEntityProp':'id','subEntityProp':'qg_ref','condition':'='}]}],"
                + "'queryFieldList':[" + queryField("qg_main", "number", ",'fastFilter':true") + ","
                + queryField("qg_main", "qg_text", ",'normalQueryFilter':true") + ","
                + queryField("qg_sub", "qg_text2", "") + "," + queryField("qg_sub", "qg_ref.number", "") + extraFields + "],"
                + "'queryList':{'listNumber':'" + number + "list','listName':'列表','relQueryListNumber':'bos_querylisttpl',"
                + "'clearFilter':true}}";
    }

    /**
     * The ISV property is set only while the service runs, so the isv argument decides whether a
     * call changes or extends a query.
     */
    private QueryGenResult generateQuery(String isv, String json) {
        return asIsv(isv, () -> service.generatePlatformQuery(JSON.parseObject(json, QueryGenParam.class)));
    }

    /**
     * Reads the saved query back through the platform DAO instead of the designer maps.
     */
    private static QueryEntity queryEntity(String id) {
        return (QueryEntity) ((EntityMetadata) MetadataDao.readMeta(id, MetaCategory.Entity)).getRootEntity();
    }

    /**
     * Lists the list-form items of one element type by ListFieldId, falling back to FieldName for
     * items without one.
     */
    private static List<String> columns(String listNumber, String type) {
        return items(listNumber, "formmeta").stream().filter(item -> type.equals(item.get("_Type_")))
                .map(item -> (String) (item.containsKey("ListFieldId") ? item.get("ListFieldId") : item.get("FieldName")))
                .collect(Collectors.toList());
    }

    @Test
    public void queryIsMadeChangedAndExtended() {
        QueryGenResult made = generateQuery("isva", queryParam("qg_q1", ""));
        assertTrue(made.getMsgList().toString(), made.isSuccess());
        assertEquals(HostMeta.idByNumber("qg_q1"), made.getQueryId());
        assertEquals(HostMeta.idByNumber("qg_q1list"), made.getQueryListId());
        QueryEntity query = queryEntity(made.getQueryId());
        assertEquals("qg_main", query.getEntityName());
        assertEquals("qg_sub", query.getJoinEntitys().get(0).getEntityName());
        // The right side of the join condition is the sub form's qg_ref.
        assertEquals("qg_ref", query.getJoinRelations().get(0).getCondition().get(0).getRightItem().toString());
        assertEquals(4, query.getSelectFields().size());
        // A sub form field is aliased with its form's alias and a dot, e.g. qg_sub.qg_ref.number,
        // and records qg_sub. as its entity name.
        Map<String, Object> refNumber = ((List<Map<String, Object>>) items("qg_q1", "entitymeta").get(0).get("SelectFields")).stream()
                .filter(field -> "qg_sub.qg_ref.number".equals(field.get("Alias"))).findFirst().get();
        assertEquals("qg_sub.", refNumber.get("EntityName"));
        assertEquals(4, columns("qg_q1list", "ListColumnAp").size());

        // Kept to check that later owner calls leave the query in the same app.
        String appId = (String) HostMeta.row(made.getQueryId()).get("fbizappid");

        String amountAndDate = "," + queryField("qg_main", "qg_amount", "") + "," + queryField("qg_main", "qg_date", "");
        // As isvb the same number yields an extension, isvb_qg_q1_ext, with the list extension
        // isvb_qg_q1list_ext.
        QueryGenResult extended = generateQuery("isvb", queryParam("qg_q1", amountAndDate));
        assertTrue(extended.getMsgList().toString(), extended.isSuccess());
        assertEquals("isvb_qg_q1_ext", extended.getExtQueryNumber());
        assertEquals("isvb_qg_q1list_ext", extended.getExtQueryListNumber());
        List<String> parentIds = queryEntity(made.getQueryId()).getSelectFields().stream().map(field -> field.getId()).collect(Collectors.toList());
        List<String> extensionIds = queryEntity(extended.getExtQueryId()).getSelectFields().stream().map(field -> field.getId())
                .collect(Collectors.toList());
        // Four inherited fields plus amount and date make six, and every parent field id is kept.
        assertEquals(6, extensionIds.size());
        assertTrue(extensionIds.containsAll(parentIds));
        assertEquals(1, columns("isvb_qg_q1list_ext", "DateListColumnAp").size());

        String cloudNumber = "," + queryField("qg_main", "qg_cloud.number", "");
        // As isva the query itself is changed: adding qg_cloud.number gives five fields and five
        // columns, with one fast filter and one normal filter column.
        QueryGenResult modified = generateQuery("isva", queryParam("qg_q1", cloudNumber).replace("'clearFilter':true", "'clearFilter':false"));
        assertEquals(made.getQueryId(), modified.getQueryId());
        assertEquals(5, queryEntity(made.getQueryId()).getSelectFields().size());
        assertEquals(5, columns("qg_q1list", "ListColumnAp").size());
        assertEquals(1, columns("qg_q1list", "FilterColumnAp").size());
        assertEquals(1, columns("qg_q1list", "CommonFilterColumnAp").size());
        // The extension picks up the parent's new field: five inherited plus two of its own give
        // seven, with no alias twice.
        assertEquals(7, queryEntity(extended.getExtQueryId()).getSelectFields().stream().map(field -> field.getAlias()).distinct().count());
        assertEquals(7, queryEntity(extended.getExtQueryId()).getSelectFields().size());
        // Repeated owner calls must not move the query or add isva apps: the count of apps
        // numbered from isva_qg_app stays at two.
        generateQuery("isva", queryParam("qg_q1", cloudNumber));
        assertEquals(appId, HostMeta.row(made.getQueryId()).get("fbizappid"));
        assertEquals(2, HostDb.query("SELECT 1 FROM t_meta_bizapp WHERE fnumber LIKE 'isva_qg_app%'").size());
        assertEquals("isva_qg_app_ext", asIsv("isva", () -> METADATA.getOrCreateExtIsvAppId("qg_app")));

        // Rerunning the same extension finds it again: one design row, seven distinct aliases, and
        // one date and one decimal column in its list.
        QueryGenResult again = generateQuery("isvb", queryParam("qg_q1", amountAndDate));
        assertEquals(extended.getExtQueryId(), again.getExtQueryId());
        assertEquals(1, HostDb.query("SELECT 1 FROM t_meta_formdesign WHERE fnumber LIKE 'isvb_qg_q1_ext%'").size());
        List<Object> aliases = ((List<Map<String, Object>>) items("isvb_qg_q1_ext", "entitymeta").get(0).get("SelectFields")).stream()
                .map(field -> field.get("Alias")).collect(Collectors.toList());
        assertEquals(7, aliases.stream().distinct().count());
        assertEquals(7, aliases.size());
        assertEquals(1, columns("isvb_qg_q1list_ext", "DateListColumnAp").size());
        assertEquals(1, columns("isvb_qg_q1list_ext", "DecimalListColumnAp").size());
    }

    @Test
    public void listColumnsAndFiltersFollowFieldTypesAndFlags() {
        String fields = "," + queryField("qg_main", "qg_amount", ",'schemeFilter':true") + ","
                + queryField("qg_main", "qg_date", ",'visible':false") + ","
                + queryField("qg_main", "qg_cloud.number", ",'normalQueryFilter':true") + ","
                + queryField("qg_main", "qg_cloud", ",'normalQueryFilter':true");
        assertTrue(generateQuery("isva", queryParam("qg_q2", fields)).isSuccess());
        assertEquals(1, columns("qg_q2list", "DecimalListColumnAp").size());
        assertEquals(1, columns("qg_q2list", "DateListColumnAp").size());
        // fastFilter gives a FilterColumnAp, schemeFilter a SchemeComboFilterColumnAp,
        // normalQueryFilter on text a CommonFilterColumnAp, and on qg_cloud or qg_cloud.number a
        // CommonBaseDataFilterColumnAp.
        assertEquals(columns("qg_q2list", "FilterColumnAp").toString(), "[number]");
        assertEquals(columns("qg_q2list", "SchemeComboFilterColumnAp").toString(), "[qg_amount]");
        assertEquals(columns("qg_q2list", "CommonFilterColumnAp").toString(), "[qg_text]");
        assertEquals(columns("qg_q2list", "CommonBaseDataFilterColumnAp").toString(), "[qg_cloud.number, qg_cloud]");
        Map<String, Object> dateColumn = items("qg_q2list", "formmeta").stream().filter(item -> "qg_date".equals(item.get("ListFieldId")))
                .findFirst().get();
        // visible false keeps the column but stores Visible as an empty string.
        assertEquals("", dateColumn.get("Visible"));
        List<String> subColumns = items("qg_q2list", "formmeta").stream().map(item -> (String) item.get("ListFieldId"))
                .filter(key -> key != null && key.startsWith("qg_sub.")).collect(Collectors.toList());
        // Both sub form fields get list columns keyed with the qg_sub. prefix.
        assertEquals(2, subColumns.size());
    }

    @Test
    public void blankNumberIsRefused() {
        // A blank query number is refused with error code 1000.
        QueryGenResult result = generateQuery("isva", queryParam("", ""));
        assertFalse(result.isSuccess());
        assertEquals(1000, result.getErrorCode());
    }

    @Test
    public void queryFromQuerySourceObject() {
        // Builds an unsaved query source record in memory: main form qg_main, joined entity
        // qg_sub, a LeftJoin relation and the condition id = qg_ref.
        DynamicObject source = new DynamicObject(EntityMetadataCache.getDataEntityType("cts_querydynsource"));
        source.set("number", "qg_src");
        source.set("name", "数据源查询");
        source.set("mainentityname_id", "qg_main");
        source.set("mainentityalias", "qg_main");
        DynamicObject entity = source.getDynamicObjectCollection("queryentityentry").addNew();
        entity.set("entityalias", "qg_sub");
        entity.set("entitynumber", "qg_sub");
        DynamicObject relation = source.getDynamicObjectCollection("queryrelationenrtry").addNew();
        relation.set("parententityalias", "qg_main");
        relation.set("childentityalias", "qg_sub");
        relation.set("childentitynumber", "qg_sub");
        relation.set("combinationtype", "LeftJoin");
        DynamicObject condition = source.getDynamicObjectCollection("queryrelaconditionentry").addNew();
        condition.set("relaparententityprop", "id");
        condition.set("relaconditiontype", "=");
        condition.set("relachildentityprop", "qg_ref");
        // Only the app number and unit are set here; the query number and name come from the
        // source record.
        QueryMetadataGenParam param = new QueryMetadataGenParam();
        param.setCurrentBizAppNumber("qg_app");
        param.setCurrentUnitId("HOSTUNIT0001");

        METADATA.generateQuery(param, source);
        String id = HostMeta.idByNumber("qg_src");
        assertNotNull(id);
        QueryEntity query = queryEntity(id);
        assertEquals("qg_main", query.getEntityName());
        assertEquals("qg_sub", query.getJoinEntitys().get(0).getEntityName());
        assertEquals("qg_ref", query.getJoinRelations().get(0).getCondition().get(0).getRightItem().toString());
        Map<String, Object> root = (Map<String, Object>) items("qg_src", "entitymeta").get(0);
        // A query built from a source record carries a single root operation, refresh.
        assertEquals("[refresh]", ((List<Map<String, Object>>) root.get("Operations")).stream().map(op -> op.get("Key"))
                .collect(Collectors.toList()).toString());
    }
}
