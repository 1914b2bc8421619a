package kd.hdtc.hrdbs.business.model;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.PKFieldProp;

/**
 * Splits the entries of a bill: one table per entry (the entry type's alias), its rows keyed by the
 * entry's own key and pointing at the row they belong to; then the entry's own side tables and
 * sub-entries
 */
public class MultiEntryDecodeBo extends MultiTableDecodeBo {

    public MultiEntryDecodeBo(List<MetaDataConfigBo> metaDataConfigBos) {
        super(metaDataConfigBos);
    }

    @Override
    public void addMetaData(MetaDataConfigBo mainMetaConfig) {
        for (IDataEntityProperty prop : new ArrayList<>(mainMetaConfig.getPropList())) {
            if (!(prop instanceof EntryProp)) {
                continue;
            }
            MetaDataConfigBo entryConfig = new MetaDataConfigBo(((EntryProp) prop).getDynamicCollectionItemPropertyType(), mainMetaConfig);
            for (IDataEntityProperty fk : getFKProp(mainMetaConfig, getPkInfo())) {
                ((PKFieldProp) fk).setPrimaryKey(true);
                entryConfig.getPropList().add(fk);
            }
            addReference(mainMetaConfig, entryConfig);
            addMetaDataConfig(entryConfig, metaList, null);
            parseMainMetaData(entryConfig);
            addMetaData(entryConfig);
        }
    }
}
