package kd.hdtc.hrdbs.business.model;

import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.PKFieldProp;
import kd.bos.entity.property.VarcharProp;

/**
 * Splits the main table: the tables of an entity collect in one list; a side table keys its rows
 * by the primary key of the table it belongs to
 */
public class MainTableDecodeBo {

    /**
     * The foreign key property name: the key of a row of an entry back to the row it belongs to
     */
    protected static final String PARENT_KEY_NAME = "pid";

    /**
     * 拆分结果
     */
    protected List<MetaDataConfigBo> metaList;

    /**
     * @param flag true when a property of a subclass of the token's class counts too
     * @return true when the table holds a property of the token's class
     */
    public boolean isContainMulTab(MetaDataConfigBo metaDataConfigBo, IDataEntityProperty typeToken, boolean flag) {
        return metaDataConfigBo.getPropList().stream().anyMatch(prop -> flag ? typeToken.getClass().isInstance(prop)
                : typeToken.getClass() == prop.getClass());
    }

    /**
     * @return the primary key of the table, without the key back to its parent row
     */
    protected List<IDataEntityProperty> getFKProp(MetaDataConfigBo parentMetaConfig) {
        return parentMetaConfig.getPkList().stream().filter(prop -> !PARENT_KEY_NAME.equals(prop.getName()))
                .collect(Collectors.toList());
    }

    /**
     * @return the columns of a side table pointing at the table's primary key: same column and
     * type, named as given, not a key of the side table
     */
    protected List<IDataEntityProperty> getFKProp(MetaDataConfigBo parentMetaConfig, String fkName) {
        return getFKProp(parentMetaConfig).stream().map(pk -> {
            PKFieldProp fk = pk instanceof VarcharProp ? new VarcharProp() : new LongProp();
            fk.setName(fkName);
            fk.setAlias(pk.getAlias());
            return fk;
        }).collect(Collectors.toList());
    }

    /**
     * @return the name side tables give their key back to the table
     */
    protected String getPkInfo() {
        return PARENT_KEY_NAME;
    }

    /**
     * @return the text trimmed and upper-cased, or null for null
     */
    protected static String upperCase(String text) {
        return text == null ? null : text.trim().toUpperCase(Locale.ROOT);
    }
}
