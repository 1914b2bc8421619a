package kd.bos.designer.query;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.host.HostMeta;
import kd.bos.id.ID;
import kd.bos.isv.ISVService;
import kd.bos.metadata.entity.QueryEntity;

/**
 * Host platform stand-in: saves the query a query source form describes into the designer store
 * (entitymeta root of type QueryEntity; see {@link QueryEntity}).
 */
public class QueryMetadataHelper {

    /**
     * Saves the query the model and its page cache hold: a new one, or the one whose id the model
     * holds. Relation conditions come from the page cache ("QueryDynSourcePlugInCache", keyed
     * "parentAlias:childAlias"), operations and permissions from their cache entries.
     *
     * @return the query's id
     */
    public String saveQueryMetadata(QueryDynSourcePlugIn plugIn, IDataModel model) {
        IFormView view = plugIn.getView();
        IPageCache cache = view.getPageCache();
        DynamicObject data = model.getDataEntity();
        String id = data.getString("id");
        Map<String, Object> designer = id == null || id.isEmpty() ? null : HostMeta.load(id);
        String number = data.getString("number");
        String name = data.getString("name");
        if (designer == null) {
            id = ID.genStringId();
            designer = new LinkedHashMap<>();
            designer.put("id", id);
            designer.put("modelType", "QueryModel");
            designer.put("formmeta", items(new LinkedHashMap<>()));
            designer.put("entitymeta", items(new LinkedHashMap<>()));
        }
        String appId = data.getString("currentappid");
        designer.put("bizappid", appId == null || appId.isEmpty() ? view.getFormShowParameter().getCustomParam("currentBizAppId") : appId);
        Map<String, Object> formRoot = root(designer, "formmeta");
        formRoot.put("_Type_", "QueryFormAp");
        formRoot.put("Id", id);
        formRoot.put("Key", number);
        formRoot.put("Name", name);

        Map<String, Object> root = root(designer, "entitymeta");
        root.put("_Type_", "QueryEntity");
        root.put("Id", id);
        root.put("Key", number);
        root.put("Name", name);
        Object mainEntity = data.get("mainentityname");
        root.put("EntityName", mainEntity instanceof DynamicObject ? ((DynamicObject) mainEntity).getString("number") : mainEntity);
        root.put("EntityAlias", data.getString("mainentityalias"));
        root.put("EditEntityAliasName", data.getString("editentityaliasname"));
        root.put("EnableImport", data.getBoolean("enableimport"));
        root.put("Group", data.getString("group"));

        List<Map<String, Object>> joinEntitys = new ArrayList<>();
        for (DynamicObject row : data.getDynamicObjectCollection("queryentityentry")) {
            joinEntitys.add(item("Alias", row.getString("entityalias"), "EntityName", row.getString("entitynumber"),
                    "DisplayName", row.getString("entityname")));
        }
        root.put("JoinEntitys", joinEntitys);
        Map<String, List<Map<String, Object>>> conditionCache = cache.get("QueryDynSourcePlugInCache") == null
                ? new HashMap<>() : JSON.parseObject(cache.get("QueryDynSourcePlugInCache"), Map.class);
        List<Map<String, Object>> joinRelations = new ArrayList<>();
        for (DynamicObject row : data.getDynamicObjectCollection("queryrelationenrtry")) {
            String parent = row.getString("parententityalias");
            String child = row.getString("childentityalias");
            List<Map<String, Object>> conditions = new ArrayList<>();
            for (Map<String, Object> condition : conditionCache.getOrDefault(parent + ":" + child, new ArrayList<>())) {
                conditions.add(item("Id", newId(condition.get("id")), "Left", condition.get("parentField"),
                        "CompareOp", condition.get("conditionField"), "Right", condition.get("childField")));
            }
            joinRelations.add(item("Id", newId(row.getString("querysourcejoinrelationid")), "EntityNumber", parent,
                    "RelEntityNumber", child, "JoinType", row.getString("combinationtype"), "Conditions", conditions));
        }
        root.put("JoinRelations", joinRelations);
        List<Map<String, Object>> selectFields = new ArrayList<>();
        for (DynamicObject row : data.getDynamicObjectCollection("queryselectfieldsentry")) {
            selectFields.add(item("Id", newId(row.getString("queryselectfieldsentryid")), "Alias", row.getString("selectfieldalias"),
                    "DisplayName", row.getString("selectfielddisplayname"), "EntityName", row.getString("selectfieldentityname")));
        }
        root.put("SelectFields", selectFields);
        List<Map<String, Object>> sortFields = new ArrayList<>();
        for (DynamicObject row : data.getDynamicObjectCollection("querysortfieldentry")) {
            sortFields.add(item("Alias", row.getString("sortfieldalias"), "DisplayName", row.getString("sortfieldname"),
                    "SortType", row.getString("sorttype")));
        }
        root.put("SortFields", sortFields);
        List<Map<String, Object>> plugIns = new ArrayList<>();
        for (DynamicObject row : data.getDynamicObjectCollection("querypluginentry")) {
            plugIns.add(item("PluginName", row.getString("pluginname"), "PluginStatus", row.getString("pluginstatus")));
        }
        root.put("PlugIns", plugIns);
        List<Map<String, Object>> whereConditions = new ArrayList<>();
        for (DynamicObject row : data.getDynamicObjectCollection("queryconditionentry")) {
            whereConditions.add(item("Id", ID.genStringId(), "Left", row.getString("conditionfield"),
                    "CompareOp", row.getString("conditiontype"), "Right", row.getString("conditionvalue"),
                    "RightParenthesis", row.getString("conditionlogiccondition")));
        }
        root.put("WhereConditions", whereConditions);
        root.put("Operations", cachedJson(cache, "operations_control_val"));
        root.put("PermissionItems", cachedJson(cache, "permission_control_val"));
        root.put("PermissionControl", cachedValue(cache, "PermissionControl"));
        root.put("PermissionDimension", cachedValue(cache, "PermissionDimension"));
        HostMeta.save(designer, ISVService.getISVInfo().getId());
        return id;
    }

    /**
     * Operation names are kept in one language, so there is nothing to assemble.
     */
    public static void assembleOperationLang(String id, String entityName, QueryEntity queryEntity) {
    }

    private static Map<String, Object> items(Map<String, Object> root) {
        List<Map<String, Object>> items = new ArrayList<>();
        items.add(root);
        Map<String, Object> meta = new LinkedHashMap<>();
        meta.put("Items", items);
        return meta;
    }

    private static Map<String, Object> root(Map<String, Object> designer, String part) {
        return ((List<Map<String, Object>>) ((Map<String, Object>) designer.get(part)).get("Items")).get(0);
    }

    private static Map<String, Object> item(Object... keyValues) {
        Map<String, Object> item = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            item.put((String) keyValues[i], keyValues[i + 1]);
        }
        return item;
    }

    private static String newId(Object id) {
        return id == null || id.toString().isEmpty() ? ID.genStringId() : id.toString();
    }

    private static Object cachedJson(IPageCache cache, String key) {
        String json = cache.get(key);
        return json == null || "null".equals(json) ? new ArrayList<>() : JSON.parse(json);
    }

    private static Object cachedValue(IPageCache cache, String key) {
        String json = cache.get(key);
        return json == null ? null : JSON.parseObject(json).get("value");
    }
}
