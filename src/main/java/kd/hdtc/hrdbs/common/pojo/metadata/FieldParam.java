/*
 * Field parameters: NodeParam plus designer type, order, container, owning entry, mid-table source
 * details, a rule map and a database column. type is required in the default and normal groups,
 * and oldNumber only in the mid group. isBasedata marks fields that copy a basedata property by
 * testing basedataPropNumber. addBasedataNumber keeps the first source entity number.
 * getFieldRuleMargeDefault lays this field's rules over a set of defaults.
 */
package kd.hdtc.hrdbs.common.pojo.metadata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.validation.constraints.NotBlank;
import javax.validation.groups.Default;

import kd.hdtc.hrdbs.common.hibernate.groups.MidGroup;
import kd.hdtc.hrdbs.common.hibernate.groups.NormalGroup;
import kd.hdtc.hrdbs.common.pojo.NodeParam;
import kd.hdtc.hrdbs.common.util.StringUtils;

/**
 * 字段参数
 */
public class FieldParam extends NodeParam {

    /**
     * 字段类型，即设计器元素类型，例如 TextField、BasedataField
     */
    @NotBlank(groups = {Default.class, NormalGroup.class})
    private String type;

    /**
     * 顺序
     */
    private int index;

    /**
     * 所在容器编码
     */
    private String containerNumber;

    /**
     * 所在分录，分录字段时设置
     */
    private EntryParam entryParam;

    /**
     * 中间表: 来源实体中的字段编码
     */
    @NotBlank(groups = MidGroup.class)
    private String oldNumber;

    /**
     * 中间表: 字段所在的来源实体编码
     */
    private String basedataNumber;

    /**
     * 中间表: 引用的基础资料属性编码，例如 number 或 name
     */
    private String basedataPropNumber;

    /**
     * 中间表: 实际匹配到的基础资料属性编码
     */
    private String matchedBasedataPropNumber;

    /**
     * 基础资料属性字段所显示的基础资料字段
     */
    private FieldParam baseDataFieldParam;

    /**
     * 字段规则，写入字段的设计器节点
     */
    private Map<String, Object> fieldRuleMap = new HashMap<>();

    /**
     * 基础资料引用属性
     */
    private List<String> basedataRefProp = new ArrayList<>();

    /**
     * 数据库字段名或多选基础资料表名
     */
    private String tableField;

    /**
     * 是否生成数据库字段名
     */
    private boolean autoGenFieldName;

    /**
     * 是否隐藏
     */
    private boolean invisible;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getContainerNumber() {
        return containerNumber;
    }

    public void setContainerNumber(String containerNumber) {
        this.containerNumber = containerNumber;
    }

    public EntryParam getEntryParam() {
        return entryParam;
    }

    /**
     * Set for each field by EntryParam.setFieldParamList; it stays null for fields that are not in
     * an entry.
     */
    public void setEntryParam(EntryParam entryParam) {
        this.entryParam = entryParam;
    }

    public String getOldNumber() {
        return oldNumber;
    }

    public void setOldNumber(String oldNumber) {
        this.oldNumber = oldNumber;
    }

    public String getBasedataNumber() {
        return basedataNumber;
    }

    /**
     * Sets the source entity once; later calls keep the first.
     */
    public void addBasedataNumber(String basedataNumber) {
        // The value is replaced only while StringUtils.isBlank holds for it, so
        // addBasedataNumber("a") followed by addBasedataNumber("b") leaves "a". setBasedataNumber
        // overwrites in every case.
        if (StringUtils.isBlank(this.basedataNumber)) {
            this.basedataNumber = basedataNumber;
        }
    }

    public void setBasedataNumber(String basedataNumber) {
        this.basedataNumber = basedataNumber;
    }

    /**
     * @return true when the field copies a property of the basedata its source field refers to
     */
    public boolean isBasedata() {
        // Depends only on basedataPropNumber, not on basedataNumber or baseDataFieldParam.
        return StringUtils.isNotBlank(basedataPropNumber);
    }

    public String getBasedataPropNumber() {
        return basedataPropNumber;
    }

    public void setBasedataPropNumber(String basedataPropNumber) {
        this.basedataPropNumber = basedataPropNumber;
    }

    public String getMatchedBasedataPropNumber() {
        return matchedBasedataPropNumber;
    }

    public void setMatchedBasedataPropNumber(String matchedBasedataPropNumber) {
        this.matchedBasedataPropNumber = matchedBasedataPropNumber;
    }

    public FieldParam getBaseDataFieldParam() {
        return baseDataFieldParam;
    }

    /**
     * Holds a reference to another FieldParam; changes made to that object show through here.
     */
    public void setBaseDataFieldParam(FieldParam baseDataFieldParam) {
        this.baseDataFieldParam = baseDataFieldParam;
    }

    public Map<String, Object> getFieldRuleMap() {
        return fieldRuleMap;
    }

    /**
     * fieldRuleMap is read by getFieldRuleMargeDefault, so setting it to null makes that method
     * throw.
     */
    public void setFieldRuleMap(Map<String, Object> fieldRuleMap) {
        this.fieldRuleMap = fieldRuleMap;
    }

    /**
     * @param defaultRuleMap rules every field gets, may be null
     * @return a new map: the default rules overlaid with this field's rules
     */
    public Map<String, Object> getFieldRuleMargeDefault(Map<String, Object> defaultRuleMap) {
        // The defaults are copied so the caller's map is left untouched, then putAll lets this
        // field's entries win on equal keys. For example, defaults {width=100, lock=true} with
        // field rules {width=200} give {width=200, lock=true}. A null fieldRuleMap makes putAll
        // throw NullPointerException.
        Map<String, Object> ruleMap = defaultRuleMap == null ? new HashMap<>() : new HashMap<>(defaultRuleMap);
        ruleMap.putAll(fieldRuleMap);
        return ruleMap;
    }

    public List<String> getBasedataRefProp() {
        return basedataRefProp;
    }

    /**
     * Stored as passed, replacing the starting empty list.
     */
    public void setBasedataRefProp(List<String> basedataRefProp) {
        this.basedataRefProp = basedataRefProp;
    }

    public String getTableField() {
        return tableField;
    }

    public void setTableField(String tableField) {
        this.tableField = tableField;
    }

    public boolean isAutoGenFieldName() {
        return autoGenFieldName;
    }

    public void setAutoGenFieldName(boolean autoGenFieldName) {
        this.autoGenFieldName = autoGenFieldName;
    }

    public boolean isInvisible() {
        return invisible;
    }

    public void setInvisible(boolean invisible) {
        this.invisible = invisible;
    }
}
