package kd.bos.entity.mulentities;

import java.util.ArrayList;
import java.util.List;

/**
 * Host platform stand-in: how a query joins an entity (by alias) to another.
 */
public class QuerySourceJoinRelation {

    private String id;
    private String entityNumber;
    private String relEntityNumber;
    private String joinType;
    private final List<QSConditionRow> condition = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * @return the alias of the parent entity
     */
    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    /**
     * @return the alias of the joined entity
     */
    public String getRelEntityNumber() {
        return relEntityNumber;
    }

    public void setRelEntityNumber(String relEntityNumber) {
        this.relEntityNumber = relEntityNumber;
    }

    public String getJoinType() {
        return joinType;
    }

    public void setJoinType(String joinType) {
        this.joinType = joinType;
    }

    public List<QSConditionRow> getCondition() {
        return condition;
    }

    public void addCondition(QSConditionRow row) {
        condition.add(row);
    }
}
