/*
 * Base parameters for generating a metadata. Number, name, generation type and parent id are
 * checked in the Default, NormalGroup and MidGroup groups. modelType is checked only in the normal
 * and mid groups, and refEntityNumber only in the mid group. Which rules apply depends on the
 * group passed to ValidationUtils.validate; a null group means Default, which leaves modelType and
 * refEntityNumber unchecked. The remaining properties carry no checks.
 */
package kd.hdtc.hrdbs.common.pojo.metadata;

import java.util.Map;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;
import javax.validation.groups.Default;

import kd.hdtc.hrdbs.common.enums.MetadataGenTypeEnum;
import kd.hdtc.hrdbs.common.hibernate.groups.MidGroup;
import kd.hdtc.hrdbs.common.hibernate.groups.NormalGroup;

/**
 * 元数据基本参数
 */
public class BaseParam {

    /**
     * 元数据编码
     */
    @NotBlank(groups = {Default.class, NormalGroup.class, MidGroup.class})
    private String metadataNumber;

    /**
     * 元数据名称
     */
    @NotBlank(groups = {Default.class, NormalGroup.class, MidGroup.class})
    private String metadataName;

    /**
     * 生成类型
     */
    @NotNull(groups = {Default.class, NormalGroup.class, MidGroup.class})
    private MetadataGenTypeEnum type;

    /**
     * 模板或被扩展表单的id
     */
    @NotBlank(groups = {Default.class, NormalGroup.class, MidGroup.class})
    private String parentId;

    /**
     * 业务单元id
     */
    private String bizUnitId;

    /**
     * 应用编码
     */
    private String appId;

    /**
     * 模型类型，取 EntityModelTypeEum 的名称
     */
    @NotBlank(groups = {NormalGroup.class, MidGroup.class})
    private String modelType;

    /**
     * 中间表: 来源实体编码
     */
    @NotBlank(groups = MidGroup.class)
    private String refEntityNumber;

    /**
     * 表名
     */
    private String tableName;

    /**
     * 是否生成表名
     */
    private boolean autoGenTableName;

    /**
     * 普通字段的默认规则
     */
    private Map<String, Object> normalFieldRuleMap;

    public String getMetadataNumber() {
        return metadataNumber;
    }

    public void setMetadataNumber(String metadataNumber) {
        this.metadataNumber = metadataNumber;
    }

    public String getMetadataName() {
        return metadataName;
    }

    public void setMetadataName(String metadataName) {
        this.metadataName = metadataName;
    }

    public MetadataGenTypeEnum getType() {
        return type;
    }

    /**
     * type is NotNull in all three groups, so a null value fails validation under Default,
     * NormalGroup and MidGroup alike.
     */
    public void setType(MetadataGenTypeEnum type) {
        this.type = type;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getBizUnitId() {
        return bizUnitId;
    }

    public void setBizUnitId(String bizUnitId) {
        this.bizUnitId = bizUnitId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getModelType() {
        return modelType;
    }

    /**
     * Expected to hold an EntityModelTypeEum name such as BillFormModel, but the setter does not
     * check it; validation only rejects a blank value.
     */
    public void setModelType(String modelType) {
        this.modelType = modelType;
    }

    public String getRefEntityNumber() {
        return refEntityNumber;
    }

    /**
     * Only MidGroup requires this value; under NormalGroup or Default a blank value passes.
     */
    public void setRefEntityNumber(String refEntityNumber) {
        this.refEntityNumber = refEntityNumber;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public boolean isAutoGenTableName() {
        return autoGenTableName;
    }

    public void setAutoGenTableName(boolean autoGenTableName) {
        this.autoGenTableName = autoGenTableName;
    }

    public Map<String, Object> getNormalFieldRuleMap() {
        return normalFieldRuleMap;
    }

    /**
     * The map is stored as passed, not copied, and may stay null.
     * FieldParam.getFieldRuleMargeDefault accepts a null map as defaults.
     */
    public void setNormalFieldRuleMap(Map<String, Object> normalFieldRuleMap) {
        this.normalFieldRuleMap = normalFieldRuleMap;
    }
}
