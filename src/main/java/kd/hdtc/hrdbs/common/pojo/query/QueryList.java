/*
 * Defines the list generated for a query: its number and name, whether its fields follow the
 * query's own fields, its own field list otherwise, a reference list, plugin class names, and two
 * switches for clearing filters on change and adding a sequence column. Number and name are
 * required under bean validation. By default the fields follow the query configuration and both
 * switches are off.
 */
package kd.hdtc.hrdbs.common.pojo.query;

import java.util.ArrayList;
import java.util.List;

import javax.validation.constraints.NotBlank;

/**
 * 查询列表
 */
public class QueryList {

    /**
     * 列表编码
     */
    @NotBlank
    private String listNumber;

    /**
     * 列表名称
     */
    @NotBlank
    private String listName;

    /**
     * 列表字段是否与查询字段相同
     */
    private boolean fieldSameAsConfig = true;

    /**
     * 列表字段，与查询字段不同时使用
     */
    private List<QueryField> queryFieldList = new ArrayList<>();

    /**
     * 参照列表编码，新列表取其容器
     */
    private String relQueryListNumber;

    /**
     * 列表插件类名
     */
    private List<String> pluginList = new ArrayList<>();

    /**
     * 修改时是否清除原有过滤
     */
    private boolean clearFilter;

    /**
     * 是否生成序号列
     */
    private boolean generateSeq;

    public String getListNumber() {
        return listNumber;
    }

    public void setListNumber(String listNumber) {
        this.listNumber = listNumber;
    }

    public String getListName() {
        return listName;
    }

    public void setListName(String listName) {
        this.listName = listName;
    }

    public boolean isFieldSameAsConfig() {
        return fieldSameAsConfig;
    }

    public void setFieldSameAsConfig(boolean fieldSameAsConfig) {
        this.fieldSameAsConfig = fieldSameAsConfig;
    }

    /**
     * Held list, empty by default. Its QueryField items follow the same equality by entity number
     * and field number.
     */
    public List<QueryField> getQueryFieldList() {
        return queryFieldList;
    }

    public void setQueryFieldList(List<QueryField> queryFieldList) {
        this.queryFieldList = queryFieldList;
    }

    /**
     * Null when no reference list is given.
     */
    public String getRelQueryListNumber() {
        return relQueryListNumber;
    }

    public void setRelQueryListNumber(String relQueryListNumber) {
        this.relQueryListNumber = relQueryListNumber;
    }

    /**
     * Plugin class names as plain strings, kept in a held list that starts empty.
     */
    public List<String> getPluginList() {
        return pluginList;
    }

    public void setPluginList(List<String> pluginList) {
        this.pluginList = pluginList;
    }

    public boolean isClearFilter() {
        return clearFilter;
    }

    public void setClearFilter(boolean clearFilter) {
        this.clearFilter = clearFilter;
    }

    public boolean isGenerateSeq() {
        return generateSeq;
    }

    public void setGenerateSeq(boolean generateSeq) {
        this.generateSeq = generateSeq;
    }
}
