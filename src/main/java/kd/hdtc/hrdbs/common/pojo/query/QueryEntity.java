/*
 * Describes one entity taking part in a query, either the main entity or a related one, by number,
 * name, optional alias and the conditions joining it to the main entity. The number must be
 * non-blank under bean validation, and getAlias falls back to it.
 */
package kd.hdtc.hrdbs.common.pojo.query;

import java.util.ArrayList;
import java.util.List;

import javax.validation.constraints.NotBlank;

/**
 * 查询实体：查询的主实体或与其关联的实体
 */
public class QueryEntity {

    /**
     * 实体编码
     */
    @NotBlank
    private String number;

    /**
     * 实体名称
     */
    private String name;

    /**
     * 实体别名，未设置时取实体编码
     */
    private String alias;

    /**
     * 与主实体的关联条件
     */
    private List<RelationCondition> relationConditionList = new ArrayList<>();

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Only null falls back to the number; an empty alias is returned as is. Example: number
     * "hrpi_person" with no alias set gives "hrpi_person".
     */
    public String getAlias() {
        return alias == null ? number : alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public List<RelationCondition> getRelationConditionList() {
        return relationConditionList;
    }

    public void setRelationConditionList(List<RelationCondition> relationConditionList) {
        this.relationConditionList = relationConditionList;
    }

    /**
     * Shows only the number, and QueryGenParam.toString prints its entities in this short form.
     */
    @Override
    public String toString() {
        return "QueryEntity{number=" + number + "}";
    }
}
