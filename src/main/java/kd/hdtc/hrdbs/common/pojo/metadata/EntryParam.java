/*
 * Entry parameters: key, name, designer type, container, table name, a rule map that starts empty,
 * and the entry's fields. It does not extend NodeParam. setFieldParamList keeps each FieldParam's
 * back-reference to its entry in step with the list.
 */
package kd.hdtc.hrdbs.common.pojo.metadata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 分录参数。按对象标识比较：参数作为 Map 的键，放入后仍会被修改。
 */
public class EntryParam {

    /**
     * 分录标识
     */
    private String entryKey;

    /**
     * 分录名称
     */
    private String entryName;

    /**
     * 分录类型，即设计器元素类型，例如 EntryEntity
     */
    private String type;

    /**
     * 所在容器编码
     */
    private String containerNumber;

    /**
     * 分录表名
     */
    private String tableName;

    /**
     * 分录规则
     */
    private Map<String, Object> fieldRuleMap = new HashMap<>();

    /**
     * 分录字段，每个字段都记录所在分录
     */
    private List<FieldParam> fieldParamList = new ArrayList<>();

    /**
     * 是否忽略
     */
    private boolean ignore;

    public String getEntryKey() {
        return entryKey;
    }

    public void setEntryKey(String entryKey) {
        this.entryKey = entryKey;
    }

    public String getEntryName() {
        return entryName;
    }

    public void setEntryName(String entryName) {
        this.entryName = entryName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContainerNumber() {
        return containerNumber;
    }

    public void setContainerNumber(String containerNumber) {
        this.containerNumber = containerNumber;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public Map<String, Object> getFieldRuleMap() {
        return fieldRuleMap;
    }

    /**
     * Replaces the starting empty map; passing null makes getFieldRuleMap return null to later
     * callers.
     */
    public void setFieldRuleMap(Map<String, Object> fieldRuleMap) {
        this.fieldRuleMap = fieldRuleMap;
    }

    public List<FieldParam> getFieldParamList() {
        return fieldParamList;
    }

    /**
     * Each field's entryParam is pointed at this entry, so FieldParam.getEntryParam finds it. A
     * null list throws NullPointerException at forEach after the field has already been assigned.
     * Fields added later through getFieldParamList get no back-reference.
     */
    public void setFieldParamList(List<FieldParam> fieldParamList) {
        this.fieldParamList = fieldParamList;
        fieldParamList.forEach(fieldParam -> fieldParam.setEntryParam(this));
    }

    public boolean isIgnore() {
        return ignore;
    }

    public void setIgnore(boolean ignore) {
        this.ignore = ignore;
    }

    @Override
    public String toString() {
        // Prints only the entry key.
        return "EntryParam{entryKey=" + entryKey + "}";
    }
}
