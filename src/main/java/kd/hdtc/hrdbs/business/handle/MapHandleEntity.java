/*
 * Builds entity objects from input maps by reading field layout from the entity metadata. init
 * splits the properties into header fields and, for each entry, the fields of its rows, dropping
 * the multilingual companion field and the "_id" companions of base-data fields. loadBasedata then
 * preloads the base data referenced by header values and by every entry row of every input map.
 * structBizEntity creates one empty object per input map, fills the header, and rebuilds each
 * entry collection from the list stored under the entry's name.
 */
package kd.hdtc.hrdbs.business.handle;

import com.google.common.collect.Maps;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IMetadata;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.orm.util.CollectionUtils;

public class MapHandleEntity extends AbstractMapHandle {

    /**
     * Header properties keyed by name, with entry properties removed by handleBill.
     */
    private Map<String, IDataEntityProperty> billHeadFieldMap = new HashMap<>();

    /**
     * For each entry name, that entry's row properties keyed by name.
     */
    private Map<String, Map<String, IDataEntityProperty>> billEntryFieldMap = new HashMap<>();


    public MapHandleEntity(String entityCode, String businessKey, MainEntityType dataEntityType) {
        super(entityCode, businessKey, dataEntityType);

    }

    @Override
    protected void init() {
        handleBill();
        setNumberList();
    }

    @Override
    protected void loadBasedata() {
        LOG.info("MidTblOpHandleEntity loadBasedata start.");

        // Header fields go first; entry fields are then loaded per input row, and
        // baseDataMapSetVal merges repeated loads for one base entity by id.
        loadBasedata(this.currHandleBatchData, this.billHeadFieldMap);

        if (ObjectUtils.isEmpty(this.billEntryFieldMap)) {
            return;
        }

        this.billEntryFieldMap.forEach((key, value) -> this.currHandleBatchData.forEach(paramMap -> {
            // The value under an entry name must be a list of row maps; rows without it are
            // skipped.
            List<Map<String, Object>> paramMapList = (List<Map<String, Object>>) paramMap.get(key);
            if(paramMapList != null) {
                loadBasedata(paramMapList, value);
            }

        }));


    }

    private void loadBasedata(List<Map<String, Object>> paramMapList, Map<String, IDataEntityProperty> billFieldMap) {

        billFieldMap.forEach((fieldName, prop) -> this.handleBaseDataOrMulBaseData(paramMapList, billFieldMap, fieldName, prop));

    }

    @Override
    protected String getBelongEntityCode(IDataEntityProperty prop) {
        // Every field, including entry fields, is loaded as belonging to the main entity.
        return this.entityCode;
    }

    @Override
    protected void structBizEntity() {
        LOG.info("MidTblOpHandleEntity structBizEntity start.");

        Map<String, List<Map<String, Object>>> midTblDataMap = Maps.newHashMap();
        this.currHandleBatchData.forEach(dy -> distributeMainEntity(dy, midTblDataMap));

        //每条数据都new一次 DynamicObject
        for (Map<String, Object> it : this.currHandleBatchData) {
            // A fresh object is created for every input map, so two maps with the same business
            // key still yield two objects.
            DynamicObject bizDyc = this.iBaseCommonDomainService.generateEmptyDynamicObject(this.entityCode);
            //单据头数据转换
            this.billHeadFieldMap.forEach((field, entityProperty) -> valueConvert(it, bizDyc, entityProperty));
            //单据分录数据转换
            if (!CollectionUtils.isEmpty(this.billEntryFieldMap)) {
                this.billEntryFieldMap.forEach((key, entryFieldMap) -> {
                    DynamicObjectCollection docs = bizDyc.getDynamicObjectCollection(key);
                    // Clearing first means the entry holds only the rows built from this input
                    // map.
                    docs.clear();
                    List<Map<String, Object>> entryArray = (List<Map<String, Object>>) it.get(key);
                    if (entryArray != null) {
                        entryArray.forEach(entryObj -> {
                            // Each input row becomes one new entry row, converted field by field
                            // like the header.
                            DynamicObject entryEntity = docs.addNew();
                            entryFieldMap.forEach((entryField, entryFieldProperty) -> valueConvert(entryObj, entryEntity, entryFieldProperty));
                        });
                    }

                });
            }
            this.entityDycList.add(bizDyc);
        }

    }

    private void setNumberList() {
    }

    private void handleBill() {
        LOG.info("MidTblOpHandleEntity handleBill start.");
        // Collecting by name makes toMap throw on duplicate property names.
        this.billHeadFieldMap =
            this.dataEntityType.getProperties().stream().collect(Collectors.toMap(IMetadata::getName, pro -> pro));
        this.billHeadFieldMap.remove("multilanguagetext");

        // Each base-data field "x" also has an "x_id" property; only the reference field is kept,
        // so it is loaded as base data and not copied as a raw id.
        this.dataEntityType.getProperties().forEach(dy -> {
            // 去除基础资料的id字段
            if (dy instanceof BasedataProp) {
                this.billHeadFieldMap.remove(dy.getName() + "_id");
            }
        });

        // Entry properties are gathered here, before the loop below removes them from the header map.
        List<IDataEntityProperty> entryPropList =
            this.billHeadFieldMap.values().stream().filter(pro -> pro instanceof EntryProp).collect(Collectors.toList());

        if (CollectionUtils.isEmpty(entryPropList)) {
            return;
        }

        entryPropList.forEach(entryProp -> {
            // Row fields of the entry are filtered by the same rules as the header.
            HashMap<String, IDataEntityProperty> entryPropFieldMap = new HashMap<>(16);
            ((EntryProp) entryProp).getDynamicCollectionItemPropertyType().getProperties().forEach(pro -> {
                entryPropFieldMap.put(pro.getName(), pro);
            });
            entryPropFieldMap.remove("multilanguagetext");
            ((EntryProp) entryProp).getDynamicCollectionItemPropertyType().getProperties().forEach(dy -> {
                // 去除基础资料的id字段
                if (dy instanceof BasedataProp) {
                    entryPropFieldMap.remove(dy.getName() + "_id");
                }
            });
            this.billEntryFieldMap.put(entryProp.getName(), entryPropFieldMap);
            // The entry is dropped from the header map so it is not converted as a plain header
            // value.
            this.billHeadFieldMap.remove(entryProp.getName());
        });
    }

}
