/*
 * One join condition between the main entity and a related entity: a property on each side, their
 * display names and the comparison operator. The two properties and the operator must be non-blank
 * under bean validation; the names are optional. A QueryEntity holds a list of these that
 * describes its join to the main entity.
 */
package kd.hdtc.hrdbs.common.pojo.query;

import javax.validation.constraints.NotBlank;

/**
 * 关联条件：主实体字段与关联实体字段的比较
 */
public class RelationCondition {

    /**
     * 主实体字段
     */
    @NotBlank
    private String mainEntityProp;

    /**
     * 主实体字段名称
     */
    private String mainEntityPropName;

    /**
     * 关联实体字段
     */
    @NotBlank
    private String subEntityProp;

    /**
     * 关联实体字段名称
     */
    private String subEntityPropName;

    /**
     * 比较符，例如 "="
     */
    @NotBlank
    private String condition;

    public String getMainEntityProp() {
        return mainEntityProp;
    }

    public void setMainEntityProp(String mainEntityProp) {
        this.mainEntityProp = mainEntityProp;
    }

    public String getMainEntityPropName() {
        return mainEntityPropName;
    }

    public void setMainEntityPropName(String mainEntityPropName) {
        this.mainEntityPropName = mainEntityPropName;
    }

    public String getSubEntityProp() {
        return subEntityProp;
    }

    public void setSubEntityProp(String subEntityProp) {
        this.subEntityProp = subEntityProp;
    }

    public String getSubEntityPropName() {
        return subEntityPropName;
    }

    public void setSubEntityPropName(String subEntityPropName) {
        this.subEntityPropName = subEntityPropName;
    }

    /**
     * Example: mainEntityProp "id", subEntityProp "person" and condition "=" compare the main
     * entity's id with the related entity's person.
     */
    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }
}
