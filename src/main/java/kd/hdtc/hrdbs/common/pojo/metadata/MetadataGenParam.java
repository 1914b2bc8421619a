/*
 * Carries the input for generating metadata: one base parameter plus lists of fields, entries,
 * containers and form plugins, the operate type and a map of extra flags. The lists and the map
 * start empty, so the getters return non-null values until a setter replaces them. The getters
 * hand out the held lists themselves, so callers add items in place.
 * MetadataGenParamUtils.handleBaseDataPropParam reads the field list and each entry's field list
 * this way.
 */
package kd.hdtc.hrdbs.common.pojo.metadata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.hdtc.hrdbs.common.enums.MetadataOperateTypeEnum;

/**
 * 元数据生成参数
 */
public class MetadataGenParam {

    /**
     * 基本参数
     */
    private BaseParam baseParam;

    /**
     * 字段
     */
    private List<FieldParam> fieldParamList = new ArrayList<>();

    /**
     * 分录
     */
    private List<EntryParam> entryParamList = new ArrayList<>();

    /**
     * 容器
     */
    private List<ContainerParam> containerParamList = new ArrayList<>();

    /**
     * 表单插件
     */
    private List<FormPluginParam> formPluginParamList = new ArrayList<>();

    /**
     * 操作类型，记录在操作日志中
     */
    private MetadataOperateTypeEnum metadataOperateTypeEnum;

    /**
     * 其他信息，例如 skipMetadataSave
     */
    private Map<String, Object> otherInfo = new HashMap<>();

    public BaseParam getBaseParam() {
        return baseParam;
    }

    public void setBaseParam(BaseParam baseParam) {
        this.baseParam = baseParam;
    }

    /**
     * Returns the held list, not a copy, so adding to it changes this parameter.
     */
    public List<FieldParam> getFieldParamList() {
        return fieldParamList;
    }

    /**
     * Replaces the whole list. MetadataGenParamUtils iterates it without a null check, so callers
     * are expected to pass a list rather than null.
     */
    public void setFieldParamList(List<FieldParam> fieldParamList) {
        this.fieldParamList = fieldParamList;
    }

    /**
     * Each entry carries its own field list, which MetadataGenParamUtils searches together with
     * the top-level fields.
     */
    public List<EntryParam> getEntryParamList() {
        return entryParamList;
    }

    public void setEntryParamList(List<EntryParam> entryParamList) {
        this.entryParamList = entryParamList;
    }

    public List<ContainerParam> getContainerParamList() {
        return containerParamList;
    }

    public void setContainerParamList(List<ContainerParam> containerParamList) {
        this.containerParamList = containerParamList;
    }

    public List<FormPluginParam> getFormPluginParamList() {
        return formPluginParamList;
    }

    public void setFormPluginParamList(List<FormPluginParam> formPluginParamList) {
        this.formPluginParamList = formPluginParamList;
    }

    public MetadataOperateTypeEnum getMetadataOperateTypeEnum() {
        return metadataOperateTypeEnum;
    }

    public void setMetadataOperateTypeEnum(MetadataOperateTypeEnum metadataOperateTypeEnum) {
        this.metadataOperateTypeEnum = metadataOperateTypeEnum;
    }

    public Map<String, Object> getOtherInfo() {
        return otherInfo;
    }

    public void setOtherInfo(Map<String, Object> otherInfo) {
        this.otherInfo = otherInfo;
    }

    /**
     * Looks up one extra flag such as skipMetadataSave. An absent key yields null, and the map
     * must not have been set to null.
     */
    public Object getOtherInfo(String key) {
        return otherInfo.get(key);
    }
}
