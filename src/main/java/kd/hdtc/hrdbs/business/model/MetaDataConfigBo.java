package kd.hdtc.hrdbs.business.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.EntityType;
import kd.bos.entity.property.PKFieldProp;

/**
 * The metadata of one physical table: its alias, app, database route, properties, primary keys,
 * the where that selects its rows, its split-table group and its references to the tables it
 * belongs to
 */
public class MetaDataConfigBo {

    private final String name;

    private final String alias;

    /**
     * The app, trimmed and upper-cased
     */
    private final String appId;

    private final LocaleString displayName;

    private final String dbRouteKey;

    private final List<IDataEntityProperty> propList = new ArrayList<>();

    private final List<IDataEntityProperty> pkList = new ArrayList<>();

    private String where;

    private String tableGroup;

    /**
     * 引用: "TABLE.COLUMN" -> "APPID.PARENTTABLE.COLUMN"
     */
    private final Map<String, String> referenceMap = new LinkedHashMap<>();

    private final List<String> indexList = new ArrayList<>();

    /**
     * The table of an entity type, or of an entry of the table of {@code parent}.
     */
    public MetaDataConfigBo(IDataEntityType entityType, MetaDataConfigBo parent) {
        this(entityType.getName(), entityType.getAlias(),
                parent == null ? ((EntityType) entityType).getAppId() : parent.getAppId(), entityType.getDisplayName(),
                entityType.getDBRouteKey());
        propList.addAll(entityType.getProperties());
    }

    public MetaDataConfigBo(String name, String alias, String appId, LocaleString displayName, String dbRouteKey) {
        this.name = name;
        this.alias = alias;
        this.appId = appId == null ? "" : appId.trim().toUpperCase(Locale.ROOT);
        this.displayName = displayName;
        this.dbRouteKey = dbRouteKey;
    }

    public String getName() {
        return name;
    }

    public String getAlias() {
        return alias;
    }

    public String getAppId() {
        return appId;
    }

    public LocaleString getDisplayName() {
        return displayName;
    }

    public String getDbRouteKey() {
        return dbRouteKey;
    }

    public List<IDataEntityProperty> getPropList() {
        return propList;
    }

    /**
     * Adds the properties the table does not hold yet.
     */
    public void setPropList(List<? extends IDataEntityProperty> props) {
        props.stream().filter(prop -> propList.stream().noneMatch(held -> held.getName().equals(prop.getName())))
                .forEach(propList::add);
    }

    public List<IDataEntityProperty> getPkList() {
        return pkList;
    }

    /**
     * Adds the primary keys the table does not hold yet.
     */
    public void addPKList(List<IDataEntityProperty> pks) {
        pks.stream().filter(pk -> !pkList.contains(pk)).forEach(pkList::add);
    }

    /**
     * Takes the table's primary keys from its properties, in their order.
     */
    public void initPKList() {
        propList.stream().filter(prop -> prop instanceof PKFieldProp && ((PKFieldProp) prop).isPrimaryKey())
                .filter(prop -> !pkList.contains(prop)).forEach(pkList::add);
    }

    public String getWhere() {
        return where;
    }

    public void setWhere(String where) {
        this.where = where;
    }

    public String getTableGroup() {
        return tableGroup;
    }

    public void setTableGroup(String tableGroup) {
        this.tableGroup = tableGroup;
    }

    public Map<String, String> getReferenceMap() {
        return referenceMap;
    }

    public void addIndex(List<String> columns) {
        indexList.add(String.join(",", columns));
    }

    public void addIndex(String column) {
        indexList.add(column);
    }
}
