package kd.bos.host;

import com.alibaba.fastjson.JSON;
import com.google.common.io.Resources;
import com.google.common.reflect.ClassPath;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.MulComboProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.PKFieldProp;
import kd.bos.entity.property.PictureProp;
import kd.bos.entity.property.SubEntryProp;
import kd.bos.entity.property.TextProp;
import kd.bos.entity.property.TimeProp;
import kd.bos.entity.property.VarcharProp;
import kd.bos.id.ID;

/**
 * Host platform stand-in: the designer store. A form's designer metadata (a map with formmeta,
 * entitymeta and entitytree) is kept as JSON beside its t_meta_formdesign row; the runtime entity
 * type is built from its entitymeta items, and saving a form makes its tables.
 */
public final class HostMeta {

    private static final Map<String, Supplier<DynamicProperty>> FIELD_TYPES = new HashMap<>();

    private static final Map<String, MainEntityType> TYPES = new HashMap<>();

    private static final String[] PARTS = {"formmeta", "entitymeta", "entitytree"};

    private static final String[] QUERY_PARTS = {"JoinEntitys", "JoinRelations", "SelectFields", "SortFields", "PlugIns",
            "WhereConditions", "PermissionItems", "Operations"};

    static {
        for (String type : new String[]{"TextField", "TextAreaField", "LargeTextField", "ItemClassTypeField"}) {
            FIELD_TYPES.put(type, TextProp::new);
        }
        for (String type : new String[]{"DecimalField", "AmountField", "QtyField", "PriceField"}) {
            FIELD_TYPES.put(type, DecimalProp::new);
        }
        for (String type : new String[]{"DateTimeField", "CreateDateField", "ModifyDateField"}) {
            FIELD_TYPES.put(type, DateTimeProp::new);
        }
        for (String type : new String[]{"BasedataField", "CreaterField", "ModifierField", "OrgField", "UserField"}) {
            FIELD_TYPES.put(type, BasedataProp::new);
        }
        FIELD_TYPES.put("MuliLangTextField", MuliLangTextProp::new);
        FIELD_TYPES.put("IntegerField", IntegerProp::new);
        FIELD_TYPES.put("BigIntField", LongProp::new);
        FIELD_TYPES.put("DateField", DateProp::new);
        FIELD_TYPES.put("TimeField", TimeProp::new);
        FIELD_TYPES.put("CheckBoxField", BooleanProp::new);
        FIELD_TYPES.put("ComboField", ComboProp::new);
        FIELD_TYPES.put("MulComboField", MulComboProp::new);
        FIELD_TYPES.put("PictureField", PictureProp::new);
        FIELD_TYPES.put("MulBasedataField", MulBasedataProp::new);
    }

    private HostMeta() {
    }

    /**
     * Makes the designer store's tables and deploys every form under {@code metadata/} on the class
     * path that the store does not hold yet: the host's own forms and the module's. A new database
     * also gets the host's own data ({@code host/seed.sql}).
     */
    static void deployAll() {
        boolean fresh = !HostDb.tableExists("t_meta_formdesign");
        HostDb.update("CREATE TABLE IF NOT EXISTS t_meta_formdesign (fid VARCHAR(36), fnumber VARCHAR(100),"
                + " fmodeltype VARCHAR(50), fbizappid VARCHAR(36), fmasterid VARCHAR(36), fparentid VARCHAR(36),"
                + " ftype VARCHAR(1), fisv VARCHAR(50), finheritpath VARCHAR(500), fmodifydate TIMESTAMP,"
                + " fenabled VARCHAR(1), fversion VARCHAR(20), fdata CLOB)");
        HostDb.update("CREATE TABLE IF NOT EXISTS t_meta_formdesign_l (fpkid VARCHAR(36), fid VARCHAR(36),"
                + " flocaleid VARCHAR(10), fname VARCHAR(200))");
        HostDb.update("CREATE TABLE IF NOT EXISTS t_meta_appmetadata (fid VARCHAR(36), fdata CLOB)");
        boolean deployed = false;
        try {
            for (ClassPath.ResourceInfo resource : ClassPath.from(HostMeta.class.getClassLoader()).getResources()) {
                String name = resource.getResourceName();
                if (name.startsWith("metadata/") && name.endsWith(".json")) {
                    Map<String, Object> designer = parse(resource.asCharSource(StandardCharsets.UTF_8).read());
                    if (idByNumber(number(designer)) == null) {
                        save(designer, (String) designer.get("isv"));
                        deployed = true;
                    }
                }
            }
            if (fresh) {
                HostDb.runScript(Resources.toString(Resources.getResource("host/seed.sql"), StandardCharsets.UTF_8));
            }
        } catch (IOException ex) {
            throw new IllegalStateException(ex);
        }
        synchronized (TYPES) {
            TYPES.clear();
        }
        if (deployed) {
            // forms saved before bos_entityobject itself was deployed have no row yet
            HostDb.query("SELECT d.fnumber, l.fname FROM t_meta_formdesign d LEFT JOIN t_meta_formdesign_l l ON l.fid = d.fid")
                    .forEach(row -> registerEntityObject((String) row.get("fnumber"), (String) row.get("fname")));
        }
    }

    /**
     * Keeps the form's bos_entityobject row (id and number: the form's number).
     */
    private static void registerEntityObject(String number, String name) {
        MainEntityType type = entityType("bos_entityobject");
        if (type != null) {
            DynamicObject entityObject = new DynamicObject(type);
            entityObject.set("id", number);
            entityObject.set("number", number);
            entityObject.set("name", name);
            HostOrm.save(new DynamicObject[]{entityObject});
        }
    }

    static Map<String, Object> parse(String json) {
        return JSON.parseObject(json);
    }

    static Map<String, Object> root(Map<String, Object> designer, String part) {
        Map<String, Object> meta = (Map<String, Object>) designer.get(part);
        List<Map<String, Object>> items = meta == null ? null : (List<Map<String, Object>>) meta.get("Items");
        return items == null || items.isEmpty() ? null : items.get(0);
    }

    static String number(Map<String, Object> designer) {
        Map<String, Object> root = root(designer, "formmeta");
        return root != null ? (String) root.get("Key") : (String) root(designer, "entitymeta").get("Key");
    }

    static String text(Object name) {
        if (name instanceof Map) {
            Object text = ((Map<?, ?>) name).get("zh_CN");
            return text == null ? null : text.toString();
        }
        return name == null ? null : name.toString();
    }

    public static String idByNumber(String number) {
        List<Map<String, Object>> rows = HostDb.query("SELECT fid FROM t_meta_formdesign WHERE fnumber = ?", number);
        return rows.isEmpty() ? null : (String) rows.get(0).get("fid");
    }

    /**
     * @return the t_meta_formdesign row of the form, or null
     */
    public static Map<String, Object> row(String id) {
        List<Map<String, Object>> rows = HostDb.query("SELECT * FROM t_meta_formdesign WHERE fid = ?", id);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /**
     * @return a fresh copy of the form's designer metadata, or null; an extension (type 2) comes
     * merged with its base form
     */
    public static Map<String, Object> load(String id) {
        Map<String, Object> row = row(id);
        if (row == null) {
            return null;
        }
        Map<String, Object> designer = parse((String) row.get("fdata"));
        return "2".equals(row.get("ftype")) ? merge(load((String) row.get("fparentid")), designer) : designer;
    }

    /**
     * @return the extension's items over its base's: the extension's root, each base item (or the
     * extension's changed copy of it) marked inherited, then the extension's own items
     */
    private static Map<String, Object> merge(Map<String, Object> base, Map<String, Object> extension) {
        for (String part : PARTS) {
            Map<String, Object> meta = (Map<String, Object>) extension.get(part);
            if (meta == null || base.get(part) == null) {
                continue;
            }
            List<Map<String, Object>> own = (List<Map<String, Object>>) meta.get("Items");
            Map<Object, Map<String, Object>> ownById = new LinkedHashMap<>();
            own.subList(1, own.size()).forEach(item -> ownById.put(item.get("Id"), item));
            List<Map<String, Object>> items = new ArrayList<>();
            items.add(own.get(0));
            List<Map<String, Object>> baseItems = (List<Map<String, Object>>) ((Map<String, Object>) base.get(part)).get("Items");
            for (Map<String, Object> baseItem : baseItems.subList(1, baseItems.size())) {
                Map<String, Object> item = ownById.containsKey(baseItem.get("Id")) ? ownById.remove(baseItem.get("Id")) : baseItem;
                item.put("Inherit", Boolean.TRUE);
                items.add(item);
            }
            items.addAll(ownById.values());
            meta.put("Items", items);
            queryRows(own.get(0), baseItems.get(0), true);
        }
        return extension;
    }

    /**
     * @return the extension without the items it holds unchanged from its base
     */
    private static Map<String, Object> ownPart(Map<String, Object> extension, Map<String, Object> base) {
        Map<String, Object> own = parse(JSON.toJSONString(extension));
        for (String part : PARTS) {
            Map<String, Object> meta = (Map<String, Object>) own.get(part);
            if (meta == null || base.get(part) == null) {
                continue;
            }
            Map<Object, Object> baseItems = new HashMap<>();
            for (Map<String, Object> item : (List<Map<String, Object>>) ((Map<String, Object>) base.get(part)).get("Items")) {
                baseItems.put(item.get("Id"), withoutInherit(item));
            }
            List<Map<String, Object>> items = (List<Map<String, Object>>) meta.get("Items");
            meta.put("Items", new ArrayList<>(items.subList(0, 1)));
            items.subList(1, items.size()).stream().filter(item -> !withoutInherit(item).equals(baseItems.get(item.get("Id"))))
                    .forEach(((List<Map<String, Object>>) meta.get("Items"))::add);
            queryRows(items.get(0), root(base, part), false);
        }
        return own;
    }

    /**
     * Sets each list of a query's root (joined entities, relations, fields...) to its rows that are
     * not in the base root's list (by Id, or by content for a row without one), after the base's
     * rows when {@code withBase}; any other root is left alone.
     */
    private static void queryRows(Map<String, Object> root, Map<String, Object> baseRoot, boolean withBase) {
        if (!"QueryEntity".equals(root.get("_Type_"))) {
            return;
        }
        for (String part : QUERY_PARTS) {
            List<Map<String, Object>> baseRows = (List<Map<String, Object>>) baseRoot.getOrDefault(part, Collections.emptyList());
            Set<Object> keys = baseRows.stream().map(HostMeta::rowKey).collect(Collectors.toSet());
            List<Map<String, Object>> rows = withBase ? new ArrayList<>(baseRows) : new ArrayList<>();
            ((List<Map<String, Object>>) root.getOrDefault(part, Collections.emptyList())).stream()
                    .filter(row -> !keys.contains(rowKey(row))).forEach(rows::add);
            root.put(part, rows);
        }
    }

    private static Object rowKey(Map<String, Object> row) {
        return row.containsKey("Id") ? row.get("Id") : JSON.toJSONString(row);
    }

    private static Map<String, Object> withoutInherit(Map<String, Object> item) {
        Map<String, Object> copy = parse(JSON.toJSONString(item));
        copy.remove("Inherit");
        return copy;
    }

    /**
     * @return the number of the host's base form template for a model type
     */
    public static String templateNumber(String modelType) {
        if ("BillFormModel".equals(modelType)) {
            return "bos_billtpl";
        }
        return "QueryListModel".equals(modelType) ? "bos_querylisttpl" : "bos_basetpl";
    }

    /**
     * Makes a new form's designer metadata (not saved) from the form {@code parentId}, or the base
     * template of its model type: a copy under a new id whose items are marked inherited, its root keyed by the new number ({@code id}) and
     * named {@code name}. A new form has no table until one is named; an extension
     * ({@code devType} "2") shares its base form's.
     */
    public static Map<String, Object> createBlankModel(Map<String, Object> param) {
        String parentId = (String) param.get("parentId");
        if (parentId == null) {
            parentId = idByNumber(templateNumber((String) param.get("modelType")));
        }
        Map<String, Object> designer = parentId == null ? null : load(parentId);
        if (designer == null) {
            throw new IllegalArgumentException("no template or parent form " + parentId);
        }
        boolean extension = "2".equals(param.get("devType"));
        String oldId = (String) designer.get("id");
        String newId = ID.genStringId();
        for (String part : PARTS) {
            Map<String, Object> meta = (Map<String, Object>) designer.get(part);
            if (meta == null) {
                continue;
            }
            meta.put("Name", param.get("name"));
            for (Map<String, Object> item : (List<Map<String, Object>>) meta.get("Items")) {
                item.put("Inherit", Boolean.TRUE);
                if (oldId.equals(item.get("ParentId"))) {
                    item.put("ParentId", newId);
                }
                if (oldId.equals(item.get("Id"))) {
                    item.put("Id", newId);
                    item.put("Key", param.get("id"));
                    item.put("Name", param.get("name"));
                    if (!extension) {
                        item.remove("TableName");
                    }
                }
            }
        }
        Map<String, Object> parentRow = row(parentId);
        String inheritPath = (String) parentRow.get("finheritpath");
        designer.put("id", newId);
        designer.put("entityId", param.getOrDefault("entityId", newId));
        designer.put("parentId", parentId);
        designer.put("inheritPath", inheritPath == null || inheritPath.isEmpty() ? parentId : inheritPath + "," + parentId);
        designer.put("devType", extension ? "2" : "0");
        Object masterId = parentRow.get("fmasterid");
        designer.put("masterId", extension ? (masterId == null ? parentId : masterId) : newId);
        designer.put("modelType", param.getOrDefault("modelType", parentRow.get("fmodeltype")));
        designer.put("bizappid", param.get("bizappid"));
        designer.put("bizunitid", param.get("bizunitid"));
        ((Map<String, Object>) designer.get("formmeta")).put("ModelType", designer.get("modelType"));
        return designer;
    }

    /**
     * Keeps the designer metadata under its id (an extension, only what it adds or changes), writes
     * its t_meta_formdesign row, rebuilds its entity type and makes or widens its tables.
     *
     * @param isv the ISV the form belongs to
     * @return the form's number
     */
    public static String save(Map<String, Object> designer, String isv) {
        String id = (String) designer.get("id");
        String number = number(designer);
        Map<String, Object> old = row(id);
        int version = old == null ? 1 : Integer.parseInt((String) old.get("fversion")) + 1;
        HostDb.update("DELETE FROM t_meta_formdesign WHERE fid = ?", id);
        HostDb.update("DELETE FROM t_meta_formdesign_l WHERE fid = ?", id);
        Object modelType = designer.containsKey("modelType") ? designer.get("modelType")
                : ((Map<String, Object>) designer.get("formmeta")).get("ModelType");
        HostDb.update("INSERT INTO t_meta_formdesign (fid, fnumber, fmodeltype, fbizappid, fmasterid, fparentid, ftype,"
                        + " fisv, finheritpath, fmodifydate, fenabled, fversion, fdata) VALUES (?,?,?,?,?,?,?,?,?,?,'1',?,?)",
                id, number, modelType, designer.get("bizappid"), designer.get("masterId"), designer.get("parentId"),
                designer.getOrDefault("devType", "0"), isv, designer.get("inheritPath"), new Date(),
                String.valueOf(version), JSON.toJSONString("2".equals(designer.get("devType"))
                        ? ownPart(designer, load((String) designer.get("parentId"))) : designer));
        Map<String, Object> root = root(designer, "formmeta");
        HostDb.update("INSERT INTO t_meta_formdesign_l (fpkid, fid, flocaleid, fname) VALUES (?,?,'zh_CN',?)",
                id + "_zh_CN", id, text(root == null ? null : root.get("Name")));
        synchronized (TYPES) {
            TYPES.remove(number);
        }
        MainEntityType type = entityType(number);
        if (type != null) {
            HostOrm.createTables(type);
        }
        registerEntityObject(number, text(root == null ? null : root.get("Name")));
        return number;
    }

    /**
     * Takes the form (and its bos_entityobject row) out of the store; its tables stay.
     */
    public static void delete(String id) {
        Map<String, Object> row = row(id);
        if (row != null) {
            HostDb.update("DELETE FROM t_meta_formdesign WHERE fid = ?", id);
            HostDb.update("DELETE FROM t_meta_formdesign_l WHERE fid = ?", id);
            synchronized (TYPES) {
                TYPES.remove((String) row.get("fnumber"));
            }
            MainEntityType entityObjectType = entityType("bos_entityobject");
            if (entityObjectType != null) {
                HostOrm.delete(entityObjectType, Collections.singletonList(row.get("fnumber")));
            }
        }
    }

    /**
     * @return the root item of the form's entitymeta, or null
     */
    public static Map<String, Object> entityRoot(String number) {
        String id = idByNumber(number);
        return id == null ? null : root(load(id), "entitymeta");
    }

    /**
     * @return the runtime entity type of the form, or null when the store holds no such form or it
     * has no entity
     */
    public static MainEntityType entityType(String number) {
        synchronized (TYPES) {
            if (!TYPES.containsKey(number)) {
                String id = idByNumber(number);
                Map<String, Object> designer = id == null ? null : load(id);
                TYPES.put(number, designer == null || root(designer, "entitymeta") == null ? null
                        : buildType(number, designer, (String) row(id).get("fversion")));
            }
            return TYPES.get(number);
        }
    }

    private static MainEntityType buildType(String number, Map<String, Object> designer, String version) {
        List<Map<String, Object>> items = (List<Map<String, Object>>) ((Map<String, Object>) designer.get("entitymeta")).get("Items");
        Map<String, Object> root = items.get(0);
        if ("QueryEntity".equals(root.get("_Type_"))) {
            return buildQueryType(number, root);
        }
        MainEntityType type = "BaseEntity".equals(root.get("_Type_")) ? new BasedataEntityType(number) : new MainEntityType(number);
        type.setAlias((String) root.get("TableName"));
        type.setDisplayName(new LocaleString("zh_CN", text(root.get("Name"))));
        type.setDBRouteKey((String) root.getOrDefault("DBRoute", "sys"));
        type.setVersion(version);
        List<Map<String, Object>> apps = HostDb.tableExists("t_meta_bizapp")
                ? HostDb.query("SELECT fnumber FROM t_meta_bizapp WHERE fid = ?", designer.get("bizappid")) : Collections.emptyList();
        type.setAppId(apps.isEmpty() ? (String) designer.get("bizappid") : (String) apps.get(0).get("fnumber"));
        addPrimaryKey(type, "Varchar".equals(root.get("PkType")) ? new VarcharProp() : new LongProp(), "fid");
        addFields(type, items, (String) root.get("Id"), true);
        if (type instanceof BasedataEntityType) {
            for (Map<String, Object> item : items) {
                if (item.get("Id").equals(root.get("NumberFieldId"))) {
                    ((BasedataEntityType) type).setNumberProperty((String) item.get("Key"));
                }
                if (item.get("Id").equals(root.get("NameFieldId"))) {
                    ((BasedataEntityType) type).setNameProperty((String) item.get("Key"));
                }
            }
        }
        return type;
    }

    /**
     * @return the type of a query: its main entity's properties, over the main and joined entities
     */
    private static MainEntityType buildQueryType(String number, Map<String, Object> root) {
        QueryEntityType type = new QueryEntityType(number);
        type.setDisplayName(new LocaleString("zh_CN", text(root.get("Name"))));
        MainEntityType mainType = entityType((String) root.get("EntityName"));
        type.setMainEntityType(mainType);
        if (mainType != null) {
            type.setAppId(mainType.getAppId());
            type.getProperties().addAll(mainType.getProperties());
        }
        for (Map<String, Object> join : (List<Map<String, Object>>) root.getOrDefault("JoinEntitys", Collections.emptyList())) {
            MainEntityType joinType = entityType((String) join.get("EntityName"));
            if (joinType != null) {
                type.getAllJoinEntityType().add(joinType);
            }
        }
        return type;
    }

    private static void addPrimaryKey(EntityType type, PKFieldProp primaryKey, String alias) {
        primaryKey.setName("id");
        primaryKey.setAlias(alias);
        primaryKey.setPrimaryKey(true);
        type.addProperty(primaryKey);
        type.setPrimaryKey(primaryKey);
    }

    private static void addFields(EntityType owner, List<Map<String, Object>> items, String ownerId, boolean root) {
        for (Map<String, Object> item : items) {
            Object parentId = item.get("ParentId");
            boolean child = root ? parentId == null || parentId.equals(ownerId) : ownerId.equals(parentId);
            String itemType = (String) item.get("_Type_");
            if (!child || ownerId.equals(item.get("Id"))) {
                continue;
            }
            String key = (String) item.get("Key");
            DynamicProperty property;
            if ("EntryEntity".equals(itemType) || "SubEntryEntity".equals(itemType)) {
                EntityType entryType = new EntityType(key);
                entryType.setAlias((String) item.get("TableName"));
                entryType.setDBRouteKey(owner.getDBRouteKey());
                entryType.setAppId(owner.getAppId());
                addPrimaryKey(entryType, new LongProp(), "EntryEntity".equals(itemType) ? "fentryid" : "fdetailid");
                IntegerProp seq = new IntegerProp();
                seq.setName("seq");
                seq.setAlias("fseq");
                entryType.addProperty(seq);
                addFields(entryType, items, (String) item.get("Id"), false);
                property = "EntryEntity".equals(itemType) ? new EntryProp() : new SubEntryProp();
                ((DynamicCollectionProperty) property).setDynamicCollectionItemPropertyType(entryType);
            } else if (FIELD_TYPES.containsKey(itemType)) {
                property = FIELD_TYPES.get(itemType).get();
                property.setAlias((String) item.getOrDefault("FieldName", "f" + key));
            } else {
                continue;
            }
            property.setName(key);
            property.setDisplayName(new LocaleString("zh_CN", text(item.get("Name"))));
            property.setTableGroup((String) item.get("Suffix"));
            property.setDefValue(item.get("DefValue"));
            if (property instanceof BasedataProp) {
                ((BasedataProp) property).setBaseEntityId((String) item.get("BaseEntity"));
            }
            if (property instanceof MulBasedataProp) {
                MulBasedataProp mulBasedataProp = (MulBasedataProp) property;
                mulBasedataProp.setBaseEntityId((String) item.get("BaseEntity"));
                mulBasedataProp.setAlias((String) item.get("TableName"));
                EntityType rowType = new EntityType(key);
                rowType.setAlias(mulBasedataProp.getAlias());
                addPrimaryKey(rowType, new LongProp(), "fpkid");
                BasedataProp basedata = new BasedataProp();
                basedata.setName("fbasedataid");
                basedata.setAlias("fbasedataid");
                basedata.setBaseEntityId(mulBasedataProp.getBaseEntityId());
                rowType.addProperty(basedata);
                mulBasedataProp.setDynamicCollectionItemPropertyType(rowType);
            }
            owner.addProperty(property);
        }
    }
}
