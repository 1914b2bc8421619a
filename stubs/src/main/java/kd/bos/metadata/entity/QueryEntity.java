package kd.bos.metadata.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.list.JoinEntity;
import kd.bos.entity.mulentities.QSConditionRow;
import kd.bos.entity.mulentities.QueryPlugInField;
import kd.bos.entity.mulentities.QuerySelectField;
import kd.bos.entity.mulentities.QuerySortField;
import kd.bos.entity.mulentities.QuerySourceJoinRelation;
import kd.bos.entity.mulentities.expr.QSIdentifierExpr;
import kd.bos.entity.mulentities.expr.QSPropExpr;
import kd.bos.metadata.perm.PermissionControl;
import kd.bos.metadata.perm.PermissionDimension;
import kd.bos.metadata.perm.PermissionItem;

/**
 * Host platform stand-in: the root of a query's metadata, read from its stored item: the main
 * entity (EntityName, EntityAlias), the joined entities and relations, select, sort, where and
 * plug-in fields, permissions and operations.
 */
public class QueryEntity extends Entity {

    private List<QuerySourceJoinRelation> joinRelations;

    public QueryEntity(Map<String, Object> item) {
        super(item);
    }

    private List<Map<String, Object>> list(String name) {
        Object value = get(name);
        return value == null ? Collections.emptyList() : (List<Map<String, Object>>) value;
    }

    private <T> List<T> list(String name, Function<Map<String, Object>, T> wrap) {
        return list(name).stream().map(wrap).collect(Collectors.toList());
    }

    public LocaleString getName() {
        return new LocaleString("zh_CN", (String) get("Name"));
    }

    /**
     * @return the number of the main entity
     */
    public String getEntityName() {
        return (String) get("EntityName");
    }

    public String getEntityAlias() {
        return (String) get("EntityAlias");
    }

    public String getEditEntityAliasName() {
        return (String) get("EditEntityAliasName");
    }

    public List<JoinEntity> getJoinEntitys() {
        return list("JoinEntitys", JoinEntity::new);
    }

    public List<QuerySourceJoinRelation> getJoinRelations() {
        if (joinRelations == null) {
            joinRelations = new ArrayList<>();
            for (Map<String, Object> item : list("JoinRelations")) {
                QuerySourceJoinRelation relation = new QuerySourceJoinRelation();
                relation.setId((String) item.get("Id"));
                relation.setEntityNumber((String) item.get("EntityNumber"));
                relation.setRelEntityNumber((String) item.get("RelEntityNumber"));
                relation.setJoinType((String) item.get("JoinType"));
                for (Map<String, Object> condition : (List<Map<String, Object>>) item.get("Conditions")) {
                    QSConditionRow row = new QSConditionRow();
                    row.setId((String) condition.get("Id"));
                    row.setLeftItem(new QSPropExpr(relation.getEntityNumber(), (String) condition.get("Left")));
                    row.setCompareOp((String) condition.get("CompareOp"));
                    row.setRightItem(new QSIdentifierExpr((String) condition.get("Right")));
                    relation.addCondition(row);
                }
                joinRelations.add(relation);
            }
        }
        return joinRelations;
    }

    public void addQuerySourceJoinRelation(QuerySourceJoinRelation relation) {
        getJoinRelations().add(relation);
    }

    public List<QSConditionRow> getWhereConditions() {
        return list("WhereConditions", item -> {
            QSConditionRow row = new QSConditionRow();
            row.setId((String) item.get("Id"));
            row.setLeftItem(item.get("Left"));
            row.setCompareOp((String) item.get("CompareOp"));
            row.setRightItem(item.get("Right"));
            row.setRightParenthesis((String) item.get("RightParenthesis"));
            return row;
        });
    }

    public List<QuerySelectField> getSelectFields() {
        return list("SelectFields", QuerySelectField::new);
    }

    public List<QuerySortField> getQuerySortFields() {
        return list("SortFields", QuerySortField::new);
    }

    public List<QueryPlugInField> getQueryPlugInFields() {
        return list("PlugIns", QueryPlugInField::new);
    }

    public PermissionControl getPermissionControl() {
        Object value = get("PermissionControl");
        return value == null ? null : new PermissionControl((Map<String, Object>) value);
    }

    public PermissionDimension getPermissionDimension() {
        Object value = get("PermissionDimension");
        return value == null ? null : new PermissionDimension((Map<String, Object>) value);
    }

    public List<PermissionItem> getPermissionItems() {
        return list("PermissionItems", PermissionItem::new);
    }

    public BusinessControl getBusinessControl() {
        return new BusinessControl(Boolean.TRUE.equals(get("EnableImport")));
    }
}
