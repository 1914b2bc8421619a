/*
 * Describes one field used in a query: its owning QueryEntity, field number, display name, and
 * flags for list visibility, fast, scheme and normal filtering, and hyperlinks. equals and
 * hashCode use only the owning entity's number and the field number. Flags, name and entity alias
 * are therefore ignored, so two fields from entities with the same number but different aliases
 * compare equal. visible defaults to true and the other flags to false.
 */
package kd.hdtc.hrdbs.common.pojo.query;

import java.util.Objects;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

/**
 * 查询字段。同一实体中字段编码相同的两个字段视为同一字段。
 */
public class QueryField {

    /**
     * 所属实体
     */
    @NotNull
    private QueryEntity queryEntity;

    /**
     * 字段编码，基础资料字段的属性如 "org.name"
     */
    @NotBlank
    private String fieldNumber;

    /**
     * 字段名称
     */
    @NotBlank
    private String fieldName;

    /**
     * 列表中是否可见
     */
    private boolean visible = true;

    /**
     * 是否快速过滤
     */
    private boolean fastFilter;

    /**
     * 是否方案过滤
     */
    private boolean schemeFilter;

    /**
     * 是否常用过滤
     */
    private boolean normalQueryFilter;

    /**
     * 是否超链接
     */
    private boolean hyperLink;

    public QueryEntity getQueryEntity() {
        return queryEntity;
    }

    public void setQueryEntity(QueryEntity queryEntity) {
        this.queryEntity = queryEntity;
    }

    public String getFieldNumber() {
        return fieldNumber;
    }

    public void setFieldNumber(String fieldNumber) {
        this.fieldNumber = fieldNumber;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isFastFilter() {
        return fastFilter;
    }

    public void setFastFilter(boolean fastFilter) {
        this.fastFilter = fastFilter;
    }

    public boolean isSchemeFilter() {
        return schemeFilter;
    }

    public void setSchemeFilter(boolean schemeFilter) {
        this.schemeFilter = schemeFilter;
    }

    public boolean isNormalQueryFilter() {
        return normalQueryFilter;
    }

    public void setNormalQueryFilter(boolean normalQueryFilter) {
        this.normalQueryFilter = normalQueryFilter;
    }

    public boolean isHyperLink() {
        return hyperLink;
    }

    public void setHyperLink(boolean hyperLink) {
        this.hyperLink = hyperLink;
    }

    /**
     * Null-safe entity number used by equals, hashCode and toString; a field with no entity yields
     * null.
     */
    private String entityNumber() {
        return queryEntity == null ? null : queryEntity.getNumber();
    }

    @Override
    public boolean equals(Object other) {
        // instanceof also rejects null, so equals(null) returns false.
        if (!(other instanceof QueryField)) {
            return false;
        }
        QueryField field = (QueryField) other;
        // Example: two fields of entity "A" with fieldNumber "org.name" but different fieldName
        // are equal. Null numbers on both sides also match through Objects.equals.
        return Objects.equals(entityNumber(), field.entityNumber()) && Objects.equals(fieldNumber, field.fieldNumber);
    }

    @Override
    public int hashCode() {
        // Hashes the same two values that equals compares. Both come from mutable state, so
        // changing the entity number or field number after adding the field to a HashSet leaves it
        // in the wrong bucket.
        return Objects.hash(entityNumber(), fieldNumber);
    }

    @Override
    public String toString() {
        return "QueryField{entity=" + entityNumber() + ", fieldNumber=" + fieldNumber + "}";
    }
}
