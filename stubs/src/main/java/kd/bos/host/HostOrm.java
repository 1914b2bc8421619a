package kd.bos.host;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.TimeProp;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;

/**
 * Host platform stand-in: keeps entity objects in the tables of their type, as the platform lays
 * them out: the entity's table (its alias) with a column per field, {@code <table>_L} for
 * multi-language texts, {@code <table>_<suffix>} for fields of a split table, one table per
 * multi-basedata field (fpkid, owner key, fbasedataid) and one per entry (fentryid, fid, fseq).
 */
public final class HostOrm {

    private HostOrm() {
    }

    /**
     * Makes the tables of an entity type, and adds the columns a changed type gained.
     */
    static void createTables(MainEntityType type) {
        createTables(type, null, null);
    }

    private static void createTables(EntityType type, String ownerKey, String ownerKeyType) {
        if (isBlank(type.getAlias())) {
            return;
        }
        String key = keyColumn(type);
        String keyType = sqlType(type.getPrimaryKey());
        createTable(type.getAlias(), key, keyType);
        for (IDataEntityProperty property : columns(type, null)) {
            Object defValue = ((DynamicProperty) property).getDefValue();
            addColumn(type.getAlias(), property.getAlias(), sqlType(property) + (defValue == null ? "" : " DEFAULT '" + defValue + "'"));
        }
        if (ownerKey != null) {
            addColumn(type.getAlias(), ownerKey, ownerKeyType);
        }
        for (String group : groups(type)) {
            createTable(type.getAlias() + "_" + group, key, keyType);
            columns(type, group).forEach(property -> addColumn(type.getAlias() + "_" + group, property.getAlias(), sqlType(property)));
        }
        List<IDataEntityProperty> localeProperties = localeProperties(type);
        if (!localeProperties.isEmpty()) {
            createTable(type.getAlias() + "_L", "fpkid", "VARCHAR(36)");
            addColumn(type.getAlias() + "_L", key, keyType);
            addColumn(type.getAlias() + "_L", "flocaleid", "VARCHAR(10)");
            localeProperties.forEach(property -> addColumn(type.getAlias() + "_L", property.getAlias(), "VARCHAR(2000)"));
        }
        for (IDataEntityProperty property : type.getProperties()) {
            if (property instanceof MulBasedataProp && !isBlank(property.getAlias())) {
                EntityType rowType = (EntityType) ((MulBasedataProp) property).getDynamicCollectionItemPropertyType();
                createTable(property.getAlias(), "fpkid", "BIGINT");
                addColumn(property.getAlias(), key, keyType);
                addColumn(property.getAlias(), "fbasedataid", sqlType(rowType.getProperty("fbasedataid")));
            } else if (property instanceof EntryProp) {
                createTables((EntityType) ((EntryProp) property).getDynamicCollectionItemPropertyType(), key, keyType);
            }
        }
    }

    private static void createTable(String table, String key, String keyType) {
        HostDb.update("CREATE TABLE IF NOT EXISTS " + table + " (" + key + " " + keyType + ")");
    }

    private static void addColumn(String table, String column, String columnType) {
        HostDb.update("ALTER TABLE " + table + " ADD COLUMN IF NOT EXISTS " + column + " " + columnType);
    }

    private static String sqlType(IDataEntityProperty property) {
        if (property instanceof LongProp) {
            return "BIGINT";
        }
        if (property instanceof IntegerProp || property instanceof TimeProp) {
            return "INT";
        }
        if (property instanceof DecimalProp) {
            return "DECIMAL(23,10)";
        }
        if (property instanceof DateProp || property instanceof DateTimeProp) {
            return "TIMESTAMP";
        }
        if (property instanceof BooleanProp) {
            return "BOOLEAN";
        }
        if (property instanceof BasedataProp) {
            MainEntityType baseType = EntityMetadataCache.getDataEntityType(((BasedataProp) property).getBaseEntityId());
            return baseType == null ? "VARCHAR(36)" : sqlType(baseType.getPrimaryKey());
        }
        return "VARCHAR(2000)";
    }

    private static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }

    private static String keyColumn(DynamicObjectType type) {
        return type.getPrimaryKey().getAlias();
    }

    /**
     * @return the properties with a column in the entity's table (group null) or a split table
     */
    private static List<IDataEntityProperty> columns(DynamicObjectType type, String group) {
        return type.getProperties().stream()
                .filter(property -> !(property instanceof DynamicCollectionProperty) && !property.isDbIgnore()
                        && !isBlank(property.getAlias()))
                .filter(property -> group == null ? property.getTableGroup() == null : group.equals(property.getTableGroup()))
                .collect(Collectors.toList());
    }

    private static Set<String> groups(DynamicObjectType type) {
        return type.getProperties().stream().map(IDataEntityProperty::getTableGroup).filter(group -> !isBlank(group))
                .collect(Collectors.toCollection(LinkedHashSet::new));
    }

    private static List<IDataEntityProperty> localeProperties(DynamicObjectType type) {
        return type.getProperties().stream().filter(property -> property instanceof MuliLangTextProp).collect(Collectors.toList());
    }

    /**
     * Stores each object by its own type, replacing what was kept under its id; an object without
     * an id gets a new one.
     *
     * @return the ids
     */
    public static Object[] save(DynamicObject[] objects) {
        Object[] ids = new Object[objects.length];
        for (int i = 0; i < objects.length; i++) {
            MainEntityType type = (MainEntityType) objects[i].getDataEntityType();
            ids[i] = primaryKey(objects[i]);
            deleteRows(type, keyColumn(type), Collections.singletonList(ids[i]));
            insertRows(type, objects[i], null, null);
        }
        return ids;
    }

    private static Object primaryKey(DynamicObject object) {
        Object pk = object.getPkValue();
        if (pk == null || "".equals(pk) || Long.valueOf(0L).equals(pk)) {
            pk = object.getDataEntityType().getPrimaryKey() instanceof LongProp ? (Object) ID.genLongId() : ID.genStringId();
            object.set(object.getDataEntityType().getPrimaryKey().getName(), pk);
        }
        return pk;
    }

    private static void insertRows(EntityType type, DynamicObject object, String ownerKey, Object ownerId) {
        Object pk = primaryKey(object);
        String key = keyColumn(type);
        Map<String, Object> row = values(object, columns(type, null));
        if (ownerKey != null) {
            row.put(ownerKey, ownerId);
        }
        insert(type.getAlias(), row);
        for (String group : groups(type)) {
            Map<String, Object> groupRow = values(object, columns(type, group));
            groupRow.put(key, pk);
            insert(type.getAlias() + "_" + group, groupRow);
        }
        Map<String, Map<String, Object>> localeRows = new LinkedHashMap<>();
        for (IDataEntityProperty property : localeProperties(type)) {
            Object value = object.get(property.getName());
            if (value instanceof Map) {
                ((Map<String, String>) value).forEach((lang, text) -> localeRows.computeIfAbsent(lang, any -> new LinkedHashMap<>())
                        .put(property.getAlias(), text));
            }
        }
        localeRows.forEach((lang, localeRow) -> {
            localeRow.put("fpkid", ID.genStringId());
            localeRow.put(key, pk);
            localeRow.put("flocaleid", lang);
            insert(type.getAlias() + "_L", localeRow);
        });
        for (IDataEntityProperty property : type.getProperties()) {
            if (property instanceof MulBasedataProp && !isBlank(property.getAlias())) {
                for (DynamicObject item : object.getDynamicObjectCollection(property.getName())) {
                    Map<String, Object> itemRow = new LinkedHashMap<>();
                    itemRow.put("fpkid", ID.genLongId());
                    itemRow.put(key, pk);
                    itemRow.put("fbasedataid", item.get("fbasedataid_id"));
                    insert(property.getAlias(), itemRow);
                }
            } else if (property instanceof EntryProp) {
                EntityType entryType = (EntityType) ((EntryProp) property).getDynamicCollectionItemPropertyType();
                int seq = 1;
                for (DynamicObject entry : object.getDynamicObjectCollection(property.getName())) {
                    entry.set("seq", seq++);
                    insertRows(entryType, entry, key, pk);
                }
            }
        }
    }

    private static Map<String, Object> values(DynamicObject object, List<IDataEntityProperty> properties) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (IDataEntityProperty property : properties) {
            row.put(property.getAlias(), toDb(object.get(property.getName())));
        }
        return row;
    }

    private static Object toDb(Object value) {
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getPkValue();
        }
        if (value instanceof ILocaleString) {
            return ((ILocaleString) value).getLocaleValue();
        }
        return value;
    }

    private static void insert(String table, Map<String, Object> row) {
        String columns = String.join(",", row.keySet());
        String marks = row.keySet().stream().map(column -> "?").collect(Collectors.joining(","));
        HostDb.update("INSERT INTO " + table + " (" + columns + ") VALUES (" + marks + ")", row.values().toArray());
    }

    private static void deleteRows(EntityType type, String keyColumn, List<Object> keys) {
        if (keys.isEmpty() || isBlank(type.getAlias())) {
            return;
        }
        String key = keyColumn(type);
        String in = keys.stream().map(any -> "?").collect(Collectors.joining(","));
        List<Object> ids = HostDb.query("SELECT " + key + " FROM " + type.getAlias() + " WHERE " + keyColumn + " IN (" + in + ")",
                keys.toArray()).stream().map(row -> row.values().iterator().next()).collect(Collectors.toList());
        if (ids.isEmpty()) {
            return;
        }
        String idIn = " WHERE " + key + " IN (" + ids.stream().map(any -> "?").collect(Collectors.joining(",")) + ")";
        for (IDataEntityProperty property : type.getProperties()) {
            if (property instanceof EntryProp) {
                deleteRows((EntityType) ((EntryProp) property).getDynamicCollectionItemPropertyType(), key, ids);
            } else if (property instanceof MulBasedataProp && !isBlank(property.getAlias())) {
                HostDb.update("DELETE FROM " + property.getAlias() + idIn, ids.toArray());
            }
        }
        if (!localeProperties(type).isEmpty()) {
            HostDb.update("DELETE FROM " + type.getAlias() + "_L" + idIn, ids.toArray());
        }
        for (String group : groups(type)) {
            HostDb.update("DELETE FROM " + type.getAlias() + "_" + group + idIn, ids.toArray());
        }
        HostDb.update("DELETE FROM " + type.getAlias() + idIn, ids.toArray());
    }

    /**
     * @return the complete object of that id, or null
     */
    public static DynamicObject load(MainEntityType type, Object pk) {
        List<DynamicObject> objects = read(type, keyColumn(type), pk, 0);
        return objects.isEmpty() ? null : objects.get(0);
    }

    private static List<DynamicObject> read(EntityType type, String keyColumn, Object key, int depth) {
        boolean entry = type.getProperties().containsKey("seq") && !(type instanceof MainEntityType);
        List<DynamicObject> objects = new ArrayList<>();
        for (Map<String, Object> row : HostDb.query("SELECT * FROM " + type.getAlias() + " WHERE " + keyColumn + " = ?"
                + (entry ? " ORDER BY fseq" : ""), key)) {
            DynamicObject object = new DynamicObject(type);
            fill(object, columns(type, null), row, depth);
            Object pk = object.getPkValue();
            String pkColumn = keyColumn(type);
            for (String group : groups(type)) {
                HostDb.query("SELECT * FROM " + type.getAlias() + "_" + group + " WHERE " + pkColumn + " = ?", pk)
                        .forEach(groupRow -> fill(object, columns(type, group), groupRow, depth));
            }
            readLocaleTexts(type, object, pkColumn, pk);
            for (IDataEntityProperty property : type.getProperties()) {
                if (property instanceof MulBasedataProp && !isBlank(property.getAlias())) {
                    DynamicObjectCollection items = object.getDynamicObjectCollection(property.getName());
                    for (Map<String, Object> itemRow : HostDb.query("SELECT * FROM " + property.getAlias() + " WHERE " + pkColumn + " = ?", pk)) {
                        DynamicObject item = items.addNew();
                        item.set("id", itemRow.get("fpkid"));
                        fill(item, columns(items.getDynamicObjectType(), null), itemRow, depth);
                    }
                } else if (property instanceof EntryProp && depth == 0) {
                    object.getDynamicObjectCollection(property.getName()).addAll(read(
                            (EntityType) ((EntryProp) property).getDynamicCollectionItemPropertyType(), pkColumn, pk, depth));
                }
            }
            objects.add(object);
        }
        return objects;
    }

    private static void readLocaleTexts(EntityType type, DynamicObject object, String pkColumn, Object pk) {
        List<IDataEntityProperty> localeProperties = localeProperties(type);
        if (localeProperties.isEmpty()) {
            return;
        }
        Map<String, OrmLocaleValue> texts = new LinkedHashMap<>();
        localeProperties.forEach(property -> texts.put(property.getName(), new OrmLocaleValue()));
        for (Map<String, Object> localeRow : HostDb.query("SELECT * FROM " + type.getAlias() + "_L WHERE " + pkColumn + " = ?", pk)) {
            for (IDataEntityProperty property : localeProperties) {
                Object text = localeRow.get(property.getAlias().toLowerCase(Locale.ROOT));
                if (text != null) {
                    texts.get(property.getName()).put((String) localeRow.get("flocaleid"), text.toString());
                }
            }
        }
        texts.forEach(object::set);
    }

    private static void fill(DynamicObject object, List<IDataEntityProperty> properties, Map<String, Object> row, int depth) {
        for (IDataEntityProperty property : properties) {
            Object value = row.get(property.getAlias().toLowerCase(Locale.ROOT));
            if (property instanceof BasedataProp) {
                String baseEntity = ((BasedataProp) property).getBaseEntityId();
                MainEntityType baseType = EntityMetadataCache.getDataEntityType(baseEntity);
                if (value == null || depth > 0 || baseType == null) {
                    object.set(property.getName() + "_id", value);
                } else {
                    List<DynamicObject> references = read(baseType, keyColumn(baseType), value, depth + 1);
                    object.set(property.getName(), references.isEmpty() ? null : references.get(0));
                }
            } else {
                object.set(property.getName(), value instanceof Timestamp ? new java.util.Date(((Timestamp) value).getTime()) : value);
            }
        }
    }

    /**
     * @return the ids of the objects the filters select, in order, from the start-th on, at most
     * limit of them (all when limit is negative)
     */
    public static List<Object> ids(MainEntityType type, QFilter[] filters, String orderBy, int start, int limit) {
        List<Object> params = new ArrayList<>();
        StringBuilder sql = new StringBuilder("SELECT ").append(keyColumn(type)).append(" FROM ").append(type.getAlias())
                .append(where(type, filters, params));
        if (!isBlank(orderBy)) {
            List<String> orders = new ArrayList<>();
            for (String order : orderBy.split(",")) {
                String[] parts = order.trim().split("\\s+");
                orders.add(column(type, parts[0]) + (parts.length > 1 ? " " + parts[1] : ""));
            }
            sql.append(" ORDER BY ").append(String.join(",", orders));
        }
        if (limit >= 0) {
            sql.append(" LIMIT ").append(limit).append(" OFFSET ").append(start);
        }
        return HostDb.query(sql.toString(), params.toArray()).stream().map(row -> row.values().iterator().next())
                .collect(Collectors.toList());
    }

    public static List<DynamicObject> load(MainEntityType type, QFilter[] filters, String orderBy, int start, int limit) {
        return ids(type, filters, orderBy, start, limit).stream().map(id -> load(type, id)).collect(Collectors.toList());
    }

    public static int count(MainEntityType type, QFilter[] filters) {
        List<Object> params = new ArrayList<>();
        return ((Number) HostDb.query("SELECT COUNT(*) FROM " + type.getAlias() + where(type, filters, params), params.toArray())
                .get(0).values().iterator().next()).intValue();
    }

    /**
     * @return how many objects were deleted
     */
    public static int delete(MainEntityType type, Collection<?> ids) {
        List<Object> keys = new ArrayList<>(ids);
        int count = keys.isEmpty() ? 0 : count(type, new QFilter[]{new QFilter("id", QFilter.in, keys)});
        deleteRows(type, keyColumn(type), keys);
        return count;
    }

    private static String where(MainEntityType type, QFilter[] filters, List<Object> params) {
        List<String> conditions = new ArrayList<>();
        if (filters != null) {
            for (QFilter filter : filters) {
                if (filter != null) {
                    condition(type, filter, conditions, params);
                }
            }
        }
        return conditions.isEmpty() ? "" : " WHERE " + String.join(" AND ", conditions);
    }

    private static void condition(MainEntityType type, QFilter filter, List<String> conditions, List<Object> params) {
        String column = column(type, filter.getProperty());
        String cp = filter.getCP().trim().toLowerCase(Locale.ROOT);
        if ("in".equals(cp) || "not in".equals(cp)) {
            Object value = filter.getValue();
            List<Object> values = new ArrayList<>();
            if (value instanceof Collection) {
                values.addAll((Collection<?>) value);
            } else if (value instanceof Object[]) {
                Collections.addAll(values, (Object[]) value);
            } else {
                values.add(value);
            }
            values.replaceAll(HostOrm::toDb);
            conditions.add(values.isEmpty() ? ("in".equals(cp) ? "1=0" : "1=1")
                    : column + " " + cp.toUpperCase(Locale.ROOT) + " (" + values.stream().map(any -> "?").collect(Collectors.joining(",")) + ")");
            params.addAll(values);
        } else {
            conditions.add(column + " " + ("!=".equals(cp) ? "<>" : cp.toUpperCase(Locale.ROOT)) + " ?");
            params.add(toDb(filter.getValue()));
        }
        filter.getAnds().forEach(and -> condition(type, and, conditions, params));
    }

    private static String column(DynamicObjectType type, String name) {
        IDataEntityProperty property = type.getProperties().get(name);
        if (property == null && name.endsWith("_id")) {
            property = type.getProperties().get(name.substring(0, name.length() - 3));
        }
        if (property == null || property instanceof DynamicCollectionProperty || property.getTableGroup() != null) {
            throw new IllegalArgumentException("entity " + type.getName() + " has no field " + name + " in its table");
        }
        return property.getAlias();
    }

    /**
     * @return each object as a flat row of the selected fields (a referenced object gives its id, a
     * multi-language text its current text, "a.b" the field b of a's object)
     */
    public static List<Map<String, Object>> rows(Collection<DynamicObject> objects, String selectFields) {
        List<String> fields = new ArrayList<>(new LinkedHashSet<>(splitFields(selectFields)));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (DynamicObject object : objects) {
            Map<String, Object> row = new LinkedHashMap<>();
            for (String field : fields) {
                Object value = object;
                for (String part : field.split("\\.")) {
                    value = value instanceof DynamicObject ? ((DynamicObject) value).get(part) : null;
                }
                row.put(field, toDb(value));
            }
            rows.add(row);
        }
        return rows;
    }

    /**
     * @return the flat rows as objects of a type holding the selected fields
     */
    public static DynamicObjectCollection flat(Collection<DynamicObject> objects, String selectFields) {
        DynamicObjectType rowType = new DynamicObjectType("row");
        for (String field : new LinkedHashSet<>(splitFields(selectFields))) {
            DynamicSimpleProperty property = new DynamicSimpleProperty();
            property.setName(field);
            rowType.addProperty(property);
        }
        DynamicObjectCollection flatRows = new DynamicObjectCollection(rowType, null);
        rows(objects, selectFields).forEach(row -> row.forEach(flatRows.addNew()::set));
        return flatRows;
    }

    private static List<String> splitFields(String selectFields) {
        List<String> fields = new ArrayList<>();
        for (String field : selectFields.split(",")) {
            if (!field.trim().isEmpty()) {
                fields.add(field.trim());
            }
        }
        return fields;
    }
}
