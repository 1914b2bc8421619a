/*
 * Holds what is needed to generate a query: its number and name, target app and unit, the main
 * entity with its related entities, the query fields, an optional list definition, operations and
 * permission items. Number, name and main entity are required under bean validation. The lists
 * start empty and are handed out as held, so callers fill them in place. Operations and permission
 * items are untyped maps whose keys this class does not define.
 */
package kd.hdtc.hrdbs.common.pojo.query;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

/**
 * 查询生成参数
 */
public class QueryGenParam {

    /**
     * 查询编码
     */
    @NotBlank
    private String number;

    /**
     * 查询名称
     */
    @NotBlank
    private String name;

    /**
     * 应用id
     */
    private String appId;

    /**
     * 业务单元id
     */
    private String unit;

    /**
     * 主实体
     */
    @NotNull
    private QueryEntity mainEntity;

    /**
     * 关联实体
     */
    private List<QueryEntity> subQueryEntityList = new ArrayList<>();

    /**
     * 查询字段
     */
    private List<QueryField> queryFieldList = new ArrayList<>();

    /**
     * 查询列表，不生成列表时为空
     */
    private QueryList queryList;

    /**
     * 操作
     */
    private List<Map<String, Object>> entityOperationList = new ArrayList<>();

    /**
     * 权限项
     */
    private List<Map<String, String>> permissionItemsList = new ArrayList<>();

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

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public QueryEntity getMainEntity() {
        return mainEntity;
    }

    public void setMainEntity(QueryEntity mainEntity) {
        this.mainEntity = mainEntity;
    }

    /**
     * Each related entity carries its own relation conditions that join it to the main entity.
     */
    public List<QueryEntity> getSubQueryEntityList() {
        return subQueryEntityList;
    }

    public void setSubQueryEntityList(List<QueryEntity> subQueryEntityList) {
        this.subQueryEntityList = subQueryEntityList;
    }

    /**
     * QueryField equality compares only entity number and field number, so two items with
     * different names but the same numbers count as duplicates.
     */
    public List<QueryField> getQueryFieldList() {
        return queryFieldList;
    }

    public void setQueryFieldList(List<QueryField> queryFieldList) {
        this.queryFieldList = queryFieldList;
    }

    public QueryList getQueryList() {
        return queryList;
    }

    /**
     * Setting null means no list is generated. A non-null QueryList uses its own field list when
     * its fieldSameAsConfig is false.
     */
    public void setQueryList(QueryList queryList) {
        this.queryList = queryList;
    }

    public List<Map<String, Object>> getEntityOperationList() {
        return entityOperationList;
    }

    public void setEntityOperationList(List<Map<String, Object>> entityOperationList) {
        this.entityOperationList = entityOperationList;
    }

    public List<Map<String, String>> getPermissionItemsList() {
        return permissionItemsList;
    }

    public void setPermissionItemsList(List<Map<String, String>> permissionItemsList) {
        this.permissionItemsList = permissionItemsList;
    }

    @Override
    public String toString() {
        // Prints entities and fields through their own short toString forms, such as
        // QueryField{entity=..., fieldNumber=...}. Name, app, unit, list, operations and
        // permission items are left out.
        return "QueryGenParam{number=" + number + ", mainEntity=" + mainEntity + ", subQueryEntityList=" + subQueryEntityList
                + ", queryFieldList=" + queryFieldList + "}";
    }
}
