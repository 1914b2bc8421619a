/*
 * Turns a batch of loosely typed maps into platform DynamicObjects for one entity, and leaves
 * field discovery and object assembly to subclasses. handleData fixes the call order: init, then
 * the batch is stored in currHandleBatchData, then loadBasedata, then structBizEntity, whose
 * output accumulates in entityDycList. While loading, subclasses call handleBaseDataOrMulBaseData,
 * which feeds baseDataMapSetVal so that referenced base-data rows are fetched in bulk and cached
 * per base entity in baseDataMap. While building, they call valueConvert for each field, which
 * reads that cache to resolve references by their businessKey value.
 */
package kd.hdtc.hrdbs.business.handle;

import com.alibaba.fastjson.JSONArray;
import com.google.common.base.Splitter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.InteTimeZone;
import kd.hdtc.hrdbs.business.common.ServiceFactory;
import kd.hdtc.hrdbs.business.entity.IBaseCommonDomainService;
import kd.hdtc.hrdbs.common.exception.HRDBSBizException;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hr.hbp.common.util.HRStringUtils;

public abstract class AbstractMapHandle implements IMapHandle {

    protected static final Log LOG = LogFactory.getLog(AbstractMapHandle.class);

    /**
     * Used here to load base-data rows, and by MapHandleEntity to create empty entity objects.
     */
    protected final IBaseCommonDomainService iBaseCommonDomainService =
        ServiceFactory.getService(IBaseCommonDomainService.class);


    protected String entityCode;
    protected String businessKey;
    protected MainEntityType dataEntityType;
    protected List<Map<String, Object>> currHandleBatchData;
    protected Set<String> entityOnlyKeySet;
    /**
     * Cache of loaded base-data rows keyed by base entity id; baseDataMapSetVal keeps at most one
     * row per id under each key, so fields pointing at the same base entity share one list.
     */
    protected Map<String, List<DynamicObject>> baseDataMap = new HashMap<>();
    /**
     * structBizEntity appends here, and handleData returns this same list whenever it is
     * non-empty.
     */
    protected List<DynamicObject> entityDycList = new ArrayList<>();


    public AbstractMapHandle(String entityCode, String businessKey, MainEntityType dataEntityType) {
        this.entityCode = entityCode;
        this.businessKey = businessKey;
        this.dataEntityType = dataEntityType;
        // The business key is split on '|', trimmed, and blank pieces are dropped, so " number |
        // name |" gives the set {number, name}.
        entityOnlyKeySet = Splitter.on("|").trimResults().omitEmptyStrings().splitToStream(businessKey)
            .collect(Collectors.toSet());
    }

    @Override
    public List<DynamicObject> handleData(List<Map<String, Object>> dys) {
        // loadBasedata reads currHandleBatchData, so the batch must be assigned after init and
        // before loading and building.
        this.init();
        this.currHandleBatchData = dys;
        this.loadBasedata();
        this.structBizEntity();

        if (CollectionUtils.isEmpty(entityDycList)) {
            return new ArrayList<>();
        }

        return entityDycList;
    }


    /**
     * 各子类初始化工作
     */
    protected abstract void init();

    /**
     * 构造dynamicObject
     */
    protected abstract void structBizEntity();

    /**
     * 加载基础资料和基础资料多值
     */
    protected abstract void loadBasedata();

    /**
     * 传入baseDataMap，同一个实体所有的基础资料用一个map存放
     */
    protected void baseDataMapSetVal(Set<String> fieldValSet, String entityType, String fieldName, String belongEntityCode) {
        // Skips the query when the set is empty or holds only empty strings.
        if (isEmptyFieldValSet(fieldValSet)) {
            return;
        }
        // When rows are already cached for this base entity, because another field or an earlier
        // call points to it, the new rows are appended and then deduplicated by id, keeping the
        // first occurrence. The cache then grows across calls without repeating a row.
        List<DynamicObject> dys = baseDataMap.get(entityType);
        if (!CollectionUtils.isEmpty(dys)) {
            dys.addAll(this.iBaseCommonDomainService.loadBaseDataFromDBWithRefProp(this.businessKey, entityType, fieldValSet, fieldName, belongEntityCode));
            Map<Long, DynamicObject> dycMap = dys.stream()
                .collect(Collectors.toMap(dyc -> dyc.getLong("id"), dyc -> dyc, (k1, k2) -> k1));
            baseDataMap.put(entityType, new ArrayList<>(dycMap.values()));
        } else {
            baseDataMap.put(entityType, this.iBaseCommonDomainService.loadBaseDataFromDBWithRefProp(this.businessKey, entityType, fieldValSet, fieldName, belongEntityCode));
        }
    }

    /**
     * Returns true for an empty set as well as for a set of only empty values.
     */
    private boolean isEmptyFieldValSet(Set<String> fieldValSet) {
        for (String fieldVal : fieldValSet) {
            if (StringUtils.isNotEmpty(fieldVal)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 分发实体数据到对应的容器中
     */
    protected void distributeMainEntity(Map<String, Object> dy, Map<String, List<Map<String, Object>>> midTblDataMap) {
        // Joins each business-key field's value with a trailing '|'; with number=A and name=B the
        // key is "A|B|" or "B|A|" depending on set order, which stays fixed for this instance. A
        // missing value appends the text "null".
        StringBuilder sb = new StringBuilder();
        entityOnlyKeySet
            .forEach(it -> {
                sb.append(dy.get(it)).append('|');
            });
        String key = sb.toString();
        if (!midTblDataMap.containsKey(key)) {
            midTblDataMap.put(key, new ArrayList<>());
        }

        midTblDataMap.get(key).add(dy);
    }

    /**
     * 根据字段类型转换原始字段和业务字段
     *
     * @param midDyc   中间表对象
     * @param bizDyc   业务对象
     * @param property 业务字段属性
     */
    protected void valueConvert(Map<String, Object> midDyc, DynamicObject bizDyc, IDataEntityProperty property) {
        // The input map key is the property name itself, so input maps must use entity field
        // names.
        String propName = entityField2MidTblField(property);
        String midDycFieldVal = midDyc.get(propName) == null ? "" : midDyc.get(propName) + "";
        // For base data, a non-empty value is resolved against the rows cached for the property's
        // base entity; a null or empty value clears the reference.
        if (property instanceof BasedataProp) {
            if (HRStringUtils.isNotEmpty(midDycFieldVal)) {
                baseDataHandle(bizDyc, midDycFieldVal, baseDataMap.get(((BasedataProp) property).getBaseEntityId()), propName);
            } else {
                bizDyc.set(property.getName(), null);
            }
        } else if (property instanceof MulBasedataProp) {
            // The emptiness check uses the value's string form, but the raw value must be a
            // JSONArray; null or empty input leaves the collection as it was.
            if (HRStringUtils.isNotEmpty(midDycFieldVal)) {
                mulBaseDataHandle(bizDyc, (JSONArray) midDyc.get(propName), baseDataMap.get(((MulBasedataProp) property).getBaseEntityId()), propName);
            }
        } else if (property instanceof DateTimeProp) {
            Date date = parseDateValue(property, midDyc.get(propName));
            bizDyc.set(property.getName(), date);
        } else if (property instanceof MuliLangTextProp) {
            Object value = midDyc.get(propName);
            // Multilingual text expects a map from language to text; a null value becomes an empty
            // string.
            bizDyc.set(property.getName(), value == null ? "" : LocaleString.fromMap((Map<String, String>) midDyc.get(propName)));
        } else {
            // Other property types are copied as-is with no conversion.
            bizDyc.set(property.getName(), midDyc.get(propName));
        }
    }

    /**
     * 解析日期字段
     */
    private Date parseDateValue(IDataEntityProperty prop, Object timeValue) {
        // Null input yields a null date rather than an error.
        if (timeValue == null) {
            return null;
        } else {
            try {
                DateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // The pattern is chosen by counting colon-separated parts: a value ending in
                // hours, minutes, seconds and milliseconds has three colons, so it splits into
                // four parts, and with a non-empty last part it uses the millisecond pattern;
                // anything else uses the seconds pattern.
                String[] timeValues = timeValue.toString().split(":");
                DateFormat dateFormat =
                    timeValues.length > 3 && timeValues[timeValues.length - 1].length() > 0 ? new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss:SSS") : simpleDateFormat;
                // Strict parsing rejects out-of-range parts, such as month 13, instead of rolling
                // them over.
                dateFormat.setLenient(false);
                // The text is read as a time in the system time zone.
                return InteTimeZone.getSysTimeZone().parse(timeValue.toString(), dateFormat);
            } catch (Exception e) {
                // Any parse failure becomes an HRDBSBizException naming the property and the raw
                // value.
                String errMsg = String
                    .format(ResManager.loadKDString("%1$s：%2$s格式不正确或不存在，正确的格式为：yyyy-MM-dd HH:mm:ss 或 yyyy-MM-dd HH:mm:ss:SSS",
                        "MidTableDomainServiceImpl_0", "hdtc-hrdbs-business", new Object[0]), prop.getName(), timeValue);
                throw new HRDBSBizException(errMsg);
            }
        }
    }


    /**
     * 基础资料处理
     *
     * @param bizDyc      业务数据
     * @param dycFieldVal 字段值
     * @param dys         基础资料配置
     * @param propName    获取字段名称
     */
    protected void baseDataHandle(DynamicObject bizDyc, String dycFieldVal, List<DynamicObject> dys, String propName) {
        // With no cached rows for this base entity, the field keeps whatever value it had.
        if (CollectionUtils.isEmpty(dys)) {
            return;
        }
        DataEntityPropertyCollection bizDycProperties = bizDyc.getDynamicObjectType().getProperties();

        // The first row whose value under businessKey equals the input string is assigned; with no
        // match the field is left untouched.
        for (DynamicObject dyc : dys) {
            if (HRStringUtils.equals(dycFieldVal, dyc.getString(this.businessKey))) {
                //扩展字段处理
                if (!bizDycProperties.containsKey(propName)) {
                    bizDyc.set(propName, dyc);
                    return;
                }
                bizDyc.set(propName, dyc);
                return;
            }
        }
    }

    /**
     * 多基础资料处理
     *
     * @param bizDyc        业务数据
     * @param fieldValList 字段值
     * @param dys           基础资料配置
     * @param propName      获取字段名称
     */
    protected void mulBaseDataHandle(DynamicObject bizDyc, JSONArray fieldValList, List<DynamicObject> dys, String propName) {
        // Nothing was loaded for this base entity, so the collection keeps its current rows.
        if (CollectionUtils.isEmpty(dys)) {
            return;
        }
        // New rows are appended to the existing collection, which is not cleared here.
        DynamicObjectCollection docs = bizDyc.getDynamicObjectCollection(propName);
        // Each input value adds one row that points through fbasedataid at the first matching
        // base-data row; values with no match add nothing, and a repeated value adds a repeated
        // row.
        fieldValList.forEach(val -> {
            for (DynamicObject dyc : dys) {
                if (HRStringUtils.equals(val.toString(), dyc.getString(this.businessKey))) {
                    DynamicObject dy = new DynamicObject(docs.getDynamicObjectType());
                    dy.set("fbasedataid", dyc);
                    docs.add(dy);
                    break;
                }
            }
        });
        DataEntityPropertyCollection bizDycProperties = bizDyc.getDynamicObjectType().getProperties();
        //扩展字段处理
        if (!bizDycProperties.containsKey(propName)) {
            bizDyc.set(propName, docs);
            return;
        }
        bizDyc.set(propName, docs);
    }

    /**
     * 收集基础资料或多基础资料字段的值并加载对应的基础资料
     */
    protected void handleBaseDataOrMulBaseData(List<Map<String, Object>> paramMapList, Map<String, IDataEntityProperty> entityFieldMap, String fieldName,
                                               IDataEntityProperty prop) {
        // Gathers the field's values from all given rows and loads them in one query through
        // baseDataMapSetVal; properties of other types are ignored.
        String belongEntityCode = getBelongEntityCode(prop);
        Set<String> fieldValSet = new HashSet<>();
        if (prop instanceof BasedataProp) {
            // Null and empty values are dropped before loading.
            paramMapList.stream().map(dyc -> dyc.get(fieldName) == null ? "" : dyc.get(fieldName) + "")
                .filter(HRStringUtils::isNotEmpty).forEach(fieldValSet::add);
            String entityType = ((BasedataProp) entityFieldMap.get(fieldName)).getBaseEntityId();
            this.baseDataMapSetVal(fieldValSet, entityType, fieldName, belongEntityCode);
        } else if (prop instanceof MulBasedataProp) {
            // Each JSONArray element is added by its string form, and rows without the field are
            // skipped.
            paramMapList.forEach(dyc -> {
                Object values = dyc.get(fieldName);
                if (values != null) {
                    ((JSONArray) values).forEach(value -> fieldValSet.add(value.toString()));
                }
            });
            String entityType = ((MulBasedataProp) entityFieldMap.get(fieldName)).getBaseEntityId();
            this.baseDataMapSetVal(fieldValSet, entityType, fieldName, belongEntityCode);
        }
    }

    /**
     * 获取所属主实体标识
     */
    protected abstract String getBelongEntityCode(IDataEntityProperty prop);

    /**
     * 实体字段转中间表字段
     */
    private String entityField2MidTblField(IDataEntityProperty property) {
        // Entity field names and input map keys are identical.
        return property.getName();
    }
}
