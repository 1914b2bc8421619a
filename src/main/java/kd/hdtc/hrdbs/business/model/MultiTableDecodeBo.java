/*
 * Splits a main table's metadata configuration into companion tables that hold particular kinds of
 * fields. parseMainMetaData checks the main configuration for multilingual text properties and for
 * multi-basedata properties, and gives it to a MultilingualDecodeBo or a MultiBaseDataDecodeBo
 * built on the same metaList. addMetaData collects the foreign key properties, any extra
 * properties and the matching properties through addProp. It then builds a new configuration with
 * getMetaData and stores it in metaList through addMetaDataConfig. Table name, alias, display
 * name, index and extra columns come from overridable hooks; the defaults here return "blank" or
 * empty values.
 */
package kd.hdtc.hrdbs.business.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IMetadata;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.PKFieldProp;
import kd.bos.orm.util.CollectionUtils;

/**
 * 单据附属多语言、多基础资料字段拆分
 */
public class MultiTableDecodeBo extends MainTableDecodeBo {

    /**
     * Keeps a reference to the caller's list rather than a copy, so every configuration added
     * later appears in that list.
     */
    public MultiTableDecodeBo(List<MetaDataConfigBo> metaDataConfigBos) {
        this.metaList = metaDataConfigBos;
    }

    public void addMetaData(MetaDataConfigBo mainMetaConfig) {
        // The new MuliLangTextProp instance only marks a class: getMultiTableProp keeps properties
        // whose class is MuliLangTextProp or a subclass of it.
        List<IDataEntityProperty> list = addProp(mainMetaConfig, new MuliLangTextProp());
        // When addProp returns an empty list, no configuration is built or added.
        if (!CollectionUtils.isEmpty(list)) {
            MetaDataConfigBo metaDataConfigBo = getMetaData(mainMetaConfig, list);
            addMetaDataConfig(metaDataConfigBo, metaList, null);
        }
    }

    public void parseMainMetaData(MetaDataConfigBo metaDataConfigBo) {
        // Both checks are independent, so one main configuration can produce a multilingual table
        // and a multi-basedata table, both appended to the same metaList.
        if (isContainMulTab(metaDataConfigBo, new MuliLangTextProp(), true)) {
            MultilingualDecodeBo multilingualDecodeBo = new MultilingualDecodeBo(metaList);
            multilingualDecodeBo.addMetaData(metaDataConfigBo);
        }
        if (isContainMulTab(metaDataConfigBo, new MulBasedataProp(), false)) {
            // 创建数据元数据拆分对象
            MultiBaseDataDecodeBo multiBaseDataDecodeBo = new MultiBaseDataDecodeBo(metaList);
            // 拆分数据
            multiBaseDataDecodeBo.addMetaData(metaDataConfigBo);
        }
    }

    public static void addMetaDataConfig(MetaDataConfigBo metaDataConfigBo, List<MetaDataConfigBo> list,
        String tableGroup) {
        if (metaDataConfigBo == null) {
            return;
        }
        String alias = getAlias(metaDataConfigBo);
        // Alias and appId are normalized before the lookup, so " hrdbs " and "HRDBS" match the
        // same entry.
        String appId = metaDataConfigBo.getAppId().trim().toUpperCase(Locale.ROOT);
        // 判断是否有重复
        Optional<MetaDataConfigBo> optional = getOptionalMeta(alias, appId, list);
        // When the list already has an entry with this alias and appId, its property and primary
        // key lists are updated. The incoming object is not added, and its tableGroup argument is
        // ignored.
        if (optional.isPresent()) {
            MetaDataConfigBo configBo = optional.get();
            // 已存在同一张表时，合并字段和主键
            configBo.setPropList(metaDataConfigBo.getPropList());
            configBo.addPKList(metaDataConfigBo.getPkList());
        } else {
            // A new entry gets its table group and an initialized primary key list before it joins
            // the list.
            metaDataConfigBo.setTableGroup(tableGroup);
            metaDataConfigBo.initPKList();
            list.add(metaDataConfigBo);
        }
    }

    /**
     * 通过表名和appid去寻找表
     *
     * @param alias
     * @param appId
     * @param list
     * @return java.util.Optional<kd.hdtc.hrdbs.business.model.MetaDataConfigBo>
     */
    private static Optional<MetaDataConfigBo> getOptionalMeta(String alias, String appId,
        List<MetaDataConfigBo> list) {
        // The alias is compared ignoring case. The appId is compared exactly: MetaDataConfigBo stores
        // it trimmed and uppercased, as the caller does with the one it looks for.
        return list.stream().filter(Objects::nonNull).filter(meta -> alias.equalsIgnoreCase(meta.getAlias())
            && appId.equals(meta.getAppId())).findAny();
    }

    /**
     * Returns the uppercased, trimmed alias, or the name when the alias is empty, or "" (see
     * getCode).
     */
    public static <T> String getAlias(T object) {
        return getCode(object);
    }

    /**
     * Records a reference from the companion table's foreign key column to the same column on the
     * main table. It takes one foreign key alias from the main configuration. Nothing is recorded
     * when the companion alias is "blank" (the base default) or when the main table has no foreign
     * key. Example: companion T_X_L, main T_X, appId hrdbs, FK FID gives key "T_X_L.FID" and value
     * "hrdbs.T_X.FID", both passed through upperCase.
     */
    protected void addReference(MetaDataConfigBo mainMetaConfig, MetaDataConfigBo metaDataConfigBo) {
        // 获取主表外键信息
        Optional<String> optional =
            super.getFKProp(mainMetaConfig).stream().filter(Objects::nonNull).map(IMetadata::getAlias).findAny();
        if (!"blank".equalsIgnoreCase(metaDataConfigBo.getAlias()) && optional.isPresent()) {
            Map<String, String> referenceMap = metaDataConfigBo.getReferenceMap();
            String alias = getAlias(metaDataConfigBo);
            String mainAlias = getAlias(mainMetaConfig);
            String appId = mainMetaConfig.getAppId();
            String fkAlias = optional.get();
            referenceMap.put(upperCase(alias + "." + fkAlias),
                upperCase(appId + "." + mainAlias + "." + fkAlias));
        }
    }

    /**
     * 获取编码(alias 或者 name)
     *
     * @param object
     * @return java.lang.String
     */
    public static <T> String getCode(T object) {
        // Any other type, including null, yields "".
        if (!(object instanceof MainEntityType) && !(object instanceof MetaDataConfigBo)) {
            return "";
        }
        String alias;
        String name;
        if (object instanceof MainEntityType) {
            alias = ((MainEntityType)object).getAlias();
            name = ((MainEntityType)object).getName();
        } else {
            alias = ((MetaDataConfigBo)object).getAlias();
            name = ((MetaDataConfigBo)object).getName();
        }
        // The alias wins over the name. Example: alias " t_a " gives "T_A"; an empty alias with
        // name "abc" gives "ABC".
        if (StringUtils.isNotEmpty(alias)) {
            return alias.trim().toUpperCase(Locale.ROOT);
        }
        if (StringUtils.isNotEmpty(name)) {
            return name.trim().toUpperCase(Locale.ROOT);
        }
        return "";
    }

    /**
     * Calls the table name, alias and display name hooks with the main configuration, and reuses
     * its appId and dbRouteKey. addIndex then runs on the finished object, after its property list
     * is set.
     */
    protected <T extends IDataEntityProperty> MetaDataConfigBo getMetaData(MetaDataConfigBo mainMeta,
        List<T> list) {
        String tableName = getTableName(mainMeta);
        String tableAlias = getTableAlias(mainMeta);
        String appId = mainMeta.getAppId();
        LocaleString displayName = getTableDisplayName(mainMeta);
        MetaDataConfigBo metaDataConfigBo = new MetaDataConfigBo(tableName, tableAlias, appId, displayName,
            mainMeta.getDbRouteKey());
        metaDataConfigBo.setPropList(list);
        addIndex(mainMeta, metaDataConfigBo);
        return metaDataConfigBo;
    }

    /**
     * 增加其它字段
     *
     * @param metaDataConfigBo
     * @param t
     * @return java.util.List<kd.bos.dataentity.metadata.IDataEntityProperty>
     */
    protected <T extends IDataEntityProperty> List<IDataEntityProperty> addProp(MetaDataConfigBo metaDataConfigBo,
        T t) {
        // A null marker gives an empty list, so addMetaData adds nothing.
        if (t == null) {
            return new ArrayList<>(16);
        }
        // Column order is foreign key properties, then getOtherProp's extras, then the matching
        // properties. Duplicates are removed only among the matching properties.
        List<IDataEntityProperty> list = new ArrayList<>(super.getFKProp(metaDataConfigBo, getPkInfo()));
        List<IDataEntityProperty> otherProp = getOtherProp(metaDataConfigBo);
        if (otherProp != null) {
            list.addAll(otherProp);
        }
        // 获取需要单独存放的字段
        list.addAll(getMultiTableProp(metaDataConfigBo, t));
        return list;
    }

    /**
     * 获取需要存放在多语言表中的字段list
     *
     * @param metaDataConfigBo
     * @param prop
     * @return java.util.List<kd.bos.dataentity.metadata.IDataEntityProperty>
     */
    protected <T extends IDataEntityProperty> List<T> getMultiTableProp(MetaDataConfigBo metaDataConfigBo, T prop) {
        if (metaDataConfigBo == null || prop == null) {
            return new ArrayList<>();
        }
        // Keeps nulls out, keeps properties assignable to the marker's class, and keeps only the
        // first property for each name. Example: two properties both named "remark" leave one
        // entry.
        return metaDataConfigBo.getPropList().stream().filter(Objects::nonNull).filter(item -> prop.getClass()
            .isAssignableFrom(item.getClass())).map(item -> (T)item)
            .filter(distinctByKey(IMetadata::getName)).collect(Collectors.toList());
    }

    /**
     * Default hooks: an empty display name and "blank" table name and alias. addReference treats a
     * "blank" alias as meaning no reference.
     */
    protected LocaleString getTableDisplayName(MetaDataConfigBo metaDataConfigBo) {
        return new LocaleString();
    }

    protected String getTableAlias(MetaDataConfigBo metaDataConfigBo) {
        return "blank";
    }

    protected String getTableName(MetaDataConfigBo mainMetaData) {
        return "blank";
    }

    /**
     * Default adds no index; subclasses override it.
     */
    protected void addIndex(MetaDataConfigBo mainMetaConfig, MetaDataConfigBo metaDataConfigBo) {

    }

    /**
     * A null argument is replaced by a LongProp. The given instance is changed in place (alias
     * FPKID, localized name, primary key flag) and returned.
     */
    protected PKFieldProp getDefaultPkProperty(PKFieldProp pkProperty) {
        if (pkProperty == null) {
            pkProperty = new LongProp();
        }
        pkProperty.setAlias("FPKID");
        pkProperty.setName(ResManager.loadKDString("主键", "MultiTableDecodeBo_0", "hdtc-hrdbs-business"));
        pkProperty.setPrimaryKey(true);
        return pkProperty;
    }

    /**
     * Returns a new mutable list on each call, so overrides can append their own columns to it.
     */
    protected List<IDataEntityProperty> getOtherProp(MetaDataConfigBo metaDataConfigBo) {
        return new ArrayList<>();
    }

    /**
     * The predicate keeps state: it passes an element only the first time its key is seen, so each
     * call to distinctByKey gives a fresh filter. Keys must not be null, because ConcurrentHashMap
     * rejects null keys.
     */
    protected static <T> Predicate<T> distinctByKey(Function<? super T, ?> keyExtractor) {
        Map<Object, Boolean> seen = new ConcurrentHashMap<>(16);
        return t -> seen.putIfAbsent(keyExtractor.apply(t), Boolean.TRUE) == null;
    }

}
