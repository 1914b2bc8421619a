/*
 * Builds one table config for each multi-basedata field of a main table config whose alias is not
 * empty. addMetaData walks those fields and keeps the current one in mulBasedataProp. The
 * overridden name, alias and display-name hooks read that field, so they always reflect the field
 * the loop last reached. Each table's columns are the main table's key columns, renamed to the key
 * back to the parent row, followed by the columns from getOtherProp. The field is shared state on
 * the instance, so two addMetaData calls must not run on one object at the same time.
 */
package kd.hdtc.hrdbs.business.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.VarcharProp;
import kd.hdtc.hrdbs.common.util.StringUtils;

/**
 * Splits the multi-basedata fields of a bill: one table per multi-basedata field (the field's
 * alias), a row per chosen basedata
 */
public class MultiBaseDataDecodeBo extends MultiTableDecodeBo {

    /**
     * 当前拆分的字段
     */
    private MulBasedataProp mulBasedataProp;

    public MultiBaseDataDecodeBo(List<MetaDataConfigBo> metaDataConfigBos) {
        super(metaDataConfigBos);
    }

    @Override
    public void addMetaData(MetaDataConfigBo mainMetaConfig) {
        for (IDataEntityProperty prop : getMultiTableProp(mainMetaConfig, new MulBasedataProp())) {
            mulBasedataProp = (MulBasedataProp) prop;
            // Fields without an alias are skipped, because the alias becomes both the table name
            // and its alias.
            if (StringUtils.isNotEmpty(mulBasedataProp.getAlias())) {
                // The key columns come first. getFKProp(main, "pid") copies each primary key of
                // the main table except one named pid into a new column named pid with the key's
                // alias. The copy is a VarcharProp for a VarcharProp key and a LongProp otherwise.
                // For example, a LongProp key fid aliased FID gives a LongProp pid aliased FID.
                List<IDataEntityProperty> list = new ArrayList<>(getFKProp(mainMetaConfig, getPkInfo()));
                list.addAll(getOtherProp(mainMetaConfig));
                addMetaDataConfig(getMetaData(mainMetaConfig, list), metaList, null);
            }
        }
    }

    @Override
    protected String getTableAlias(MetaDataConfigBo mainMetaData) {
        // The field's alias, trimmed and upper-cased in the root locale: " tk_roles " becomes
        // "TK_ROLES". getTableName returns the same value.
        return upperCase(mulBasedataProp.getAlias());
    }

    @Override
    protected String getTableName(MetaDataConfigBo mainMetaData) {
        return upperCase(mulBasedataProp.getAlias());
    }

    @Override
    protected void addIndex(MetaDataConfigBo mainMetaData, MetaDataConfigBo metaDataConfigBo) {
        // This hook adds no index; it passes the same main and split configs to addReference
        // instead.
        super.addReference(mainMetaData, metaDataConfigBo);
    }

    @Override
    protected LocaleString getTableDisplayName(MetaDataConfigBo mainMetaData) {
        LocaleString localeString = new LocaleString();
        // The resource text has one placeholder, %1$s, which is filled with getLocaleValue of the
        // field's display name. The result is stored only as the zh_CN value of a new
        // LocaleString.
        String info = ResManager.loadKDString("%1$s多选基础资料表", "MultiBaseDataDecodeBo_0", "hdtc-hrdbs-business");
        localeString.setLocaleValue_zh_CN(String.format(Locale.ROOT, info, mulBasedataProp.getDisplayName().getLocaleValue()));
        return localeString;
    }

    /**
     * The row's own key FPKID and the chosen basedata FBASEDATAID.
     */
    @Override
    protected List<IDataEntityProperty> getOtherProp(MetaDataConfigBo mainMetaData) {
        List<IDataEntityProperty> list = super.getOtherProp(mainMetaData);
        // The base class's columns are kept, and two columns are appended in order: a key column
        // from getDefaultPkProperty given a new LongProp, then the varchar basedata column.
        list.add(super.getDefaultPkProperty(new LongProp()));
        VarcharProp basedata = new VarcharProp();
        basedata.setAlias("FBASEDATAID");
        basedata.setName("fbasedataid");
        list.add(basedata);
        return list;
    }
}
