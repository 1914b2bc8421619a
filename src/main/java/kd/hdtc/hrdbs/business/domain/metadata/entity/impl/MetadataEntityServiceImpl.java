/*
 * Manages form and app metadata in the developer portal. saveAppUnit runs three steps in order: it
 * deletes the form's unit relations, inserts one new relation, then makes sure the app metadata
 * holds a function packet for the unit. Designer-metadata calls are passed through to
 * MetadataUtils. Lookups resolve app info and the basedata entity a property refers to. The ISV
 * methods query bos_devportal_bizapp by inherit path and ISV id. getNewExtAppObj builds an unsaved
 * extension-app record by copying the source app's record and deriving its number, inherit path
 * and master.
 */
package kd.hdtc.hrdbs.business.domain.metadata.entity.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicLocaleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.devportal.common.util.AppUtils;
import kd.bos.entity.AppInfo;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.devportal.AppFunctionPacketElement;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.isv.ISVService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.devportal.AppMetadata;
import kd.bos.metadata.devportal.AppReader;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.ISVServiceHelper;
import kd.bos.servicehelper.devportal.AppMetaServiceHelper;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hdtc.hrdbs.business.domain.metadata.entity.IMetadataEntityService;
import kd.hdtc.hrdbs.business.domain.metadata.impl.bo.MetadataBo;
import kd.hdtc.hrdbs.business.domain.metadata.impl.util.MetadataUtils;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.QFilterBuilder;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

public class MetadataEntityServiceImpl implements IMetadataEntityService {

    private final static Log LOG = LogFactory.getLog(MetadataEntityServiceImpl.class);

    /**
     * Suffix added to the current ISV id to form the number of a packet created when the app has
     * no packet for the unit.
     */
    private static final String DEFAULT_UNIT_NUMBER = "_default";

    /**
     * Loaded through ResManager so the default packet name is a localized resource string rather
     * than a fixed literal.
     */
    private final String DEFAULT_UNIT_NAME = ResManager.loadKDString("默认分组", "MetadataEntityServiceImpl_0", "hdtc-hrdbs-business", new Object[0]);

    @Override
    public void saveAppUnit(String formId, String bizUnitId, String bizAppId) {
        LOG.info("save biz unit start, formId = {}, bizUnitId = {}, bizAppId = {}", formId, bizUnitId, bizAppId);
        // Deleting first removes every relation row for the form, so after the save the form is
        // related only to the given unit and app instead of gaining a second row.
        deleteBizUnit(formId);
        saveBizUnit(formId, bizUnitId, bizAppId);
        // Runs after the relation is stored; it changes the app metadata only when no packet with
        // the unit id exists yet.
        saveAppMeta(bizUnitId, bizAppId);
    }

    private void saveBizUnit(String formId, String bizUnitId, String bizAppId) {
        // One relation row links the app, the unit and the form by their ids.
        DynamicObject dObject = BusinessDataServiceHelper.newDynamicObject("bos_devportal_unitrelform");
        dObject.set("bizapp", bizAppId);
        dObject.set("bizunit", bizUnitId);
        dObject.set("form", formId);
        SaveServiceHelper.save(new DynamicObject[]{dObject});
    }


    private void saveAppMeta(String bizUnitId, String bizAppId) {
        // The packet list taken from the loaded metadata is changed in place, and the same
        // metadata object is saved.
        AppMetadata appMetadata = AppMetaServiceHelper.loadAppMetadataById(bizAppId);
        List<AppFunctionPacketElement> appFunctionPackets = appMetadata.getAppFunctionPackets();
        // Returns as soon as a packet id equals bizUnitId, so an existing unit is neither
        // duplicated nor saved again.
        for(AppFunctionPacketElement appFunctionPacket : appFunctionPackets){
            if(!StringUtils.equals(bizUnitId, appFunctionPacket.getId())){
                continue;
            }
            return;
        }
        // The sequence is computed before the add. getMaxUnitSeq sorts the list descending by seq,
        // so the new packet is appended after the highest one. Example: seqs 1, 3, 2 are reordered
        // to 3, 2, 1 and the new packet gets 4.
        AppFunctionPacketElement appFunctionPacketElement = createAppFunctionPacketElement(bizUnitId, getMaxUnitSeq(appFunctionPackets));
        appFunctionPackets.add(appFunctionPacketElement);
        AppMetaServiceHelper.save(appMetadata);
    }

    private AppFunctionPacketElement createAppFunctionPacketElement(String bizUnitId, short seq) {
        AppFunctionPacketElement appFunctionPacketElement =
                AppMetaServiceHelper.CreateBlankAppFunctionPacketElement();
        appFunctionPacketElement.setId(bizUnitId);
        appFunctionPacketElement.setName(new LocaleString(DEFAULT_UNIT_NAME));
        // For an ISV id of abc the number becomes abc_default, so every unit packet created for
        // the same ISV gets the same number.
        appFunctionPacketElement.setNumber(ISVServiceHelper.getISVInfo().getId() + DEFAULT_UNIT_NUMBER);
        appFunctionPacketElement.setSeq(seq);
        // The packet is marked non-leaf and has an empty parent name and description. Only the id,
        // name, number and seq carry data.
        appFunctionPacketElement.setLeaf("false");
        appFunctionPacketElement.setParentName("");
        appFunctionPacketElement.setDescription(new LocaleString(""));
        return appFunctionPacketElement;
    }

    private short getMaxUnitSeq(List<AppFunctionPacketElement> appFunctionPackets) {
        // An app with no packets starts numbering at 1.
        if(CollectionUtils.isEmpty(appFunctionPackets)){
            return 1;
        }
        // The shorts are promoted to int before subtracting, so the comparator orders packets by
        // seq from high to low. This reorders the caller's list, which is the list saved with the
        // app metadata.
        appFunctionPackets.sort((AppFunctionPacketElement value1, AppFunctionPacketElement value2)->(value2.getSeq() - value1.getSeq()));
        return (short) (appFunctionPackets.get(0).getSeq() + 1);
    }

    private void deleteBizUnit(String formId) {
        // Matches on the form alone, so relations to any app or unit are removed.
        QFilter formIdQFilter = new QFilter("form", "=", formId);
        QFilter[] filters = new QFilter[]{formIdQFilter};
        DeleteServiceHelper.delete("bos_devportal_unitrelform", filters);
    }

    @Override
    public Map<String, Object> save(Map<String, Object> metadataMap) {
        return MetadataUtils.save(metadataMap);
    }

    @Override
    public String getExtMetaObject(String entityNumber) {
        return MetadataUtils.getExtMetaNumber(entityNumber);
    }

    @Override
    public Map<String, Object> getDesignMetadata(String entityNumber) {
        return MetadataUtils.getDesignerMetadata(entityNumber);
    }

    @Override
    public Map<String, Object> createDesignMetadata(Map<String, Object> param) {
        return MetadataUtils.createBlankModel(param);
    }

    @Override
    public AppInfo getAppInfoByEntityNumber(final String number) {
        // Resolves the entity type from the cache by number, then reads the app info through that
        // type's app id.
        final MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(number);
        return EntityMetadataCache.getAppInfo(dataEntityType.getAppId());
    }

    @Override
    public AppInfo getAppInfoByEntityId(final String id) {
        final MainEntityType dataEntityType = EntityMetadataCache.getDataEntityTypeById(id);
        return EntityMetadataCache.getAppInfo(dataEntityType.getAppId());
    }

    @Override
    public List<MainEntityType> getEntityTypeList(String number) {
        return MetadataUtils.getEntityTypeList(number);
    }

    @Override
    public AbstractMetadata loadMeta(final String entityNumber) {
        return null;
    }

    @Override
    public Map<String, Date> getMetadataLatestModifyTime(Set<String> entityNumberSet) {
        return null;
    }

    @Override
    public Map<String, MetadataBo> getMetadataBoMap(Set<String> entityNumberSet) {
        return null;
    }

    @Override
    public boolean deleteMetadata(final String formId, final String bizAppId, final String bizUnitId) {
        return false;
    }

    @Override
    public boolean isExists(String entityNumber) {
        return MetadataUtils.checkNumber(entityNumber);
    }

    @Override
    public boolean isNotExists(final String entityNumber) {
        return false;
    }

    @Override
    public String getRefBasedataNumber(final String entityNumber, final String propNumber) {
        // Only entity types whose name equals entityNumber are searched. findProperty looks
        // through all of a type's sub-entities. If a property is found but is not a single or
        // multi basedata property, the scan moves on to the next type. The first basedata property
        // found gives the base entity id.
        final List<MainEntityType> entityTypeList = getEntityTypeList(entityNumber);
        String entityId = null;
        for(final MainEntityType entityType : entityTypeList){
            if(!HRStringUtils.equals(entityType.getName(), entityNumber)){
                continue;
            }
            final DynamicProperty property = findProperty(propNumber, entityType);
            if(null == property){
                continue;
            }
            if(property instanceof BasedataProp){
                entityId = ((BasedataProp) property).getBaseEntityId();
                break;
            }
            if(property instanceof MulBasedataProp){
                entityId = ((MulBasedataProp) property).getBaseEntityId();
                break;
            }
        }
        // The base entity id is turned into that entity's name. Null is returned when no matching
        // type or basedata property is found.
        if(StringUtils.isNotEmpty(entityId)){
            return MetadataUtils.getMainEntityType(entityId).getName();
        }
        return null;
    }

    @Override
    public AppInfo getIsvExtAppInfo(final String sourceAppNumber) {
        // For the Kingdee ISV the source app's own info is returned. Other ISVs are redirected to
        // their extension app.
        String appId = BizAppServiceHelp.getAppIdByAppNumber(sourceAppNumber);
        if(!ISVServiceHelper.isKingdeeISV()){
            final Map<Object, DynamicObject> isvDynamicObjectMap = BusinessDataServiceHelper.loadFromCache("bos_devportal_bizapp",
                    "number,inheritpath", buildIsvQFilter(appId));
            // Null when the current ISV has no app whose inherit path contains the source app id.
            if(CollectionUtils.isEmpty(isvDynamicObjectMap)){
                return null;
            }
            // 按继承路径排序后取第一个应用编码
            final String number = isvDynamicObjectMap.entrySet().stream()
                    .map(Map.Entry::getValue)
                    .sorted(Comparator.comparing(it->it.getString("inheritpath")))
                    .findFirst()
                    .map(it->it.getString("number"))
                    .orElse("");
            // The chosen number is mapped back to an id, because app info is read by id.
            appId = BizAppServiceHelp.getAppIdByAppNumber(number);
        }
        return EntityMetadataCache.getAppInfo(appId);
    }

    @Override
    public List<String> getIsvExtAppNumberList(final String sourceAppNumber) {
        // Uses the same query as getIsvExtAppInfo but returns every matching number in
        // inherit-path string order.
        String appId = BizAppServiceHelp.getAppIdByAppNumber(sourceAppNumber);
        if(!ISVServiceHelper.isKingdeeISV()){
            final Map<Object, DynamicObject> isvDynamicObjectMap = BusinessDataServiceHelper.loadFromCache("bos_devportal_bizapp",
                    "number,inheritpath", buildIsvQFilter(appId));
            if(CollectionUtils.isNotEmpty(isvDynamicObjectMap)){
                return isvDynamicObjectMap.entrySet().stream()
                        .map(Map.Entry::getValue)
                        .sorted(Comparator.comparing(it->it.getString("inheritpath")))
                        .map(it->it.getString("number"))
                        .collect(Collectors.toList());
            } else {
                // An empty mutable list is returned when the ISV has no extension. The Kingdee ISV
                // instead gets a list holding only the source number.
                return Lists.newArrayListWithExpectedSize(10);
            }
        } else {
            return Lists.newArrayList(sourceAppNumber);
        }
    }

    /**
     * The inherit path lists the root app first, so the app id is matched wherever it stands in
     * the path. Combined with the ISV filter, this selects the current ISV's apps that extend the
     * source app.
     */
    private QFilter[] buildIsvQFilter(String appId) {
        return new QFilterBuilder()
                .append(new QFilter("inheritpath", "like", "%" + appId + "%"))
                .append(new QFilter("isv", "=", ISVServiceHelper.getISVInfo().getId()))
                .build();
    }

    /**
     * 生成BosDevportalBizappExtension
     *
     * @param sourceAppNumber one sourceAppinfo
     * @return DynamicObject
     */
    @Override
    public DynamicObject getNewExtAppMeta(final String sourceAppNumber) {
        // The _ext tag ends the generated extension number. getHRExtAppMeta builds the same record
        // with _exthr instead.
        return getNewExtAppObj(sourceAppNumber, "_ext");
    }


    @Override
    public DynamicObject getHRExtAppMeta(final String sourceAppNumber) {
        return getNewExtAppObj(sourceAppNumber, "_exthr");
    }

    private DynamicObject getNewExtAppObj(String sourceAppNumber, String extAppTag) {
        AppInfo sourceAppInfo = EntityMetadataCache.getAppInfo(sourceAppNumber);
        //生成新的扩展的appinfo；
        final DynamicObject obj = BusinessDataServiceHelper.loadSingleFromCache(sourceAppInfo.getId(), "bos_devportal_bizapp");
        // Starts from a blank bizapp object. If the source record is not found in the cache, this
        // blank object is returned unchanged.
        final DynamicObject extAppObj = new HRBaseServiceHelper("bos_devportal_bizapp").generateEmptyDynamicObject();
        if (obj != null) {
            final DataEntityPropertyCollection props = obj.getDataEntityType().getProperties();
            for (final IDataEntityProperty prop : props) {
                String propName = prop.getName();
                // isv and id are not copied, so the new record keeps the values of the blank
                // object.
                if ("isv".equals(propName) || "id".equals(propName)) {
                    continue;
                }

                // Dynamic locale properties are skipped. Multi-language text properties copy only
                // getLocaleValue, the single value of the current locale, instead of the whole
                // OrmLocaleValue.
                if (prop instanceof DynamicLocaleProperty) {
                    continue;
                } else if (prop instanceof MuliLangTextProp) {
                    final OrmLocaleValue localValue = (OrmLocaleValue) prop.getValue(obj);
                    final Object val = localValue.getLocaleValue();
                    extAppObj.set(propName, val);
                } else {
                    final Object val = prop.getValue(obj);
                    extAppObj.set(propName, val);
                }
            }

            // The new path is the source's path plus the source id. Example: source B with path ,A
            // becomes A,B after the leading comma is stripped. A source with a blank path gives
            // just its own id.
            String parentInheritPath = obj.getString("inheritpath");
            String inheritPath = "";
            if (StringUtils.isNotBlank(parentInheritPath)) {
                if (parentInheritPath.startsWith(",")) {
                    parentInheritPath = parentInheritPath.substring(1);
                }
                inheritPath = parentInheritPath + "," + sourceAppInfo.getId();
            }else{
                inheritPath = sourceAppInfo.getId();
            }
            extAppObj.set("inheritpath", inheritPath);

            String number = AppReader.getAppNumberById(sourceAppInfo.getId());
            // autoExtendedNumber adds the ISV prefix and the tag, then AppUtils.autoAppNumber
            // adjusts the result within the source cloud. The final value is lowercased.
            number = autoExtendedNumber(number, extAppTag);
            number = AppUtils.autoAppNumber(sourceAppInfo.getCloudId(), number, extAppTag);
            extAppObj.set("number", number.toLowerCase());
            // parentid points at the source app. Type is set to the fixed code 2.
            extAppObj.set("type", "2");
            extAppObj.set("parentid", sourceAppInfo.getId());
            String masterId = sourceAppInfo.getId();
            // When the source already has a master id it is carried over, so an extension of an
            // extension shares its source's master. Otherwise the source id becomes the master.
            if (obj != null && StringUtils.isNotBlank(obj.getString("masterid"))) {
                masterId = obj.getString("masterid");
            }
            extAppObj.set("masterid", masterId);
            // 设置行业ID
            if (StringUtils.isNotBlank(sourceAppInfo.getCloudId())) {
                // The industry comes from the source's cloud record. It is left unset when the app
                // has no cloud id or the cloud record is not cached.
                DynamicObject cloudIndustry = BusinessDataServiceHelper.loadSingleFromCache(sourceAppInfo.getCloudId(), "bos_devportal_bizcloud", "industry");
                if(cloudIndustry != null){
                    String cloudIndustryId = cloudIndustry.get("industry_id").toString();
                    extAppObj.set("industry_id", cloudIndustryId);
                }

            }
        }
        return extAppObj;
    }

    private static String autoExtendedNumber(String number, String tag) {
        String isv = ISVService.getISVInfo().getId();
        number = number.toLowerCase(Locale.ENGLISH);
        // Example: number HRApp with ISV abc and tag _ext gives abc_hrapp_ext. A number already
        // starting with abc_, or the kingdee or a blank ISV, gets no prefix, only the tag.
        if (!"kingdee".equalsIgnoreCase(isv) && kd.bos.dataentity.utils.StringUtils.isNotBlank(isv) && !number.startsWith(isv.toLowerCase() + "_")) {
            number = isv.toLowerCase() + "_" + number;
        }

        return number + tag;
    }

    /**
     * 保存扩展应用的元数据
     */
    @Override
    public Map<String, Object> saveExtAppMeta(DynamicObject extMetadata) {
        return AppMetaServiceHelper.save(extMetadata);
    }

    private DynamicProperty findProperty(final String propNumber, final MainEntityType entityType) {
        // Sub-entities are visited in the map's iteration order. The first one that defines
        // propNumber wins, so a name shared by several entries resolves to whichever comes first.
        for(final Map.Entry<String, EntityType> subEntityTypeEntry : entityType.getAllEntities().entrySet()){
            final DynamicProperty property = subEntityTypeEntry.getValue().getProperty(propNumber);
            if(null == property){
                continue;
            }
            return property;
        }
        return null;
    }

    /**
     * 获取某个主实体或基础实体isv元数据
     */
    @Override
    public Optional<MetadataBo> getIsvMetadataBo(String masterId) {
        // Queries extensions for a single master id and returns an arbitrary element of the list,
        // or empty when there is none.
        return MetadataUtils.getIsvExtMetadata(Sets.newHashSet(masterId)).stream().findAny();
    }

    /**
     * 获取某个主实体或基础实体isv元数据
     */
    @Override
    public List<MetadataBo> getIsvMetadataBoList(String masterId) {
        return MetadataUtils.getIsvExtMetadata(Sets.newHashSet(masterId));
    }

    /**
     * 直接返回传入的扩展元数据编码
     */
    @Override
    public String createExtMetadata(String number, String extNumber) {
        return extNumber;
    }


}
