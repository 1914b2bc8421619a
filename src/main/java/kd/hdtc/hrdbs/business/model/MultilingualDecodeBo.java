/*
 * Builds the multilingual companion table for a main configuration. Its name and alias are the
 * main alias plus "_L". Its columns are the main foreign keys, a FLOCALEID text column, a varchar
 * FPKID primary key, then the multilingual text properties. It is indexed on the foreign key
 * columns and FLOCALEID, and gets a reference back to the main table.
 */
package kd.hdtc.hrdbs.business.model;

import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.property.TextProp;
import kd.bos.entity.property.VarcharProp;

/**
 * 处理单据附属的多语言字段拆分
 */
public class MultilingualDecodeBo extends MultiTableDecodeBo {

    public MultilingualDecodeBo(List<MetaDataConfigBo> metaDataConfigBos) {
        super(metaDataConfigBos);
    }

    @Override
    protected String getTableAlias(MetaDataConfigBo mainMetaData) {
        // Example: main alias "t_emp" gives upperCase("t_emp_L"). Table name and alias are always
        // the same string.
        return super.upperCase(mainMetaData.getAlias() + "_L");
    }

    @Override
    protected String getTableName(MetaDataConfigBo mainMetaData) {
        return super.upperCase(mainMetaData.getAlias() + "_L");
    }

    @Override
    protected void addIndex(MetaDataConfigBo mainMetaData, MetaDataConfigBo metaDataConfigBo) {
        // 获取主表外键中的具体值
        List<String> pkList = super.getFKProp(mainMetaData).stream().filter(Objects::nonNull).map(
            fk -> super.upperCase(fk.getAlias())).filter(Objects::nonNull).collect(Collectors.toList());
        metaDataConfigBo.addIndex(pkList);
        metaDataConfigBo.addIndex("FLOCALEID");
        super.addReference(mainMetaData, metaDataConfigBo);
    }

    @Override
    protected LocaleString getTableDisplayName(MetaDataConfigBo mainMetaData) {
        LocaleString localeString = new LocaleString();
        // The %1$s placeholder takes the main table's display name in the current locale. Only the
        // zh_CN value of the result is set.
        String info = ResManager.loadKDString("%1$s多语言表", "MultilingualDecodeBo_1", "hdtc-hrdbs-business");
        localeString.setLocaleValue_zh_CN(
            String.format(Locale.ROOT, info, mainMetaData.getDisplayName().getLocaleValue()));
        return localeString;
    }

    @Override
    protected List<IDataEntityProperty> getOtherProp(MetaDataConfigBo mainMetaData) {
        List<IDataEntityProperty> list = super.getOtherProp(mainMetaData);
        TextProp property = new TextProp();
        property.setAlias("FLOCALEID");
        property.setName(ResManager.loadKDString("语言", "MultilingualDecodeBo_2", "hdtc-hrdbs-business"));
        // Locale identifiers stored in this column may be at most 10 characters long.
        property.setMaxLenth(10);
        list.add(property);
        // 设置主键字段信息
        list.add(super.getDefaultPkProperty(new VarcharProp()));
        return list;
    }

}
