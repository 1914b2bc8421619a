package kd.bos.dataentity.utils;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.metadata.form.DesignFormMeta;

/**
 * Host platform stand-in: the persisted types of platform classes.
 */
public class OrmUtils {

    /**
     * @return the type whose alias is the class's table: DesignFormMeta is kept in t_meta_formdesign
     */
    public static IDataEntityType getDataEntityType(Class<?> clazz) {
        if (clazz != DesignFormMeta.class) {
            throw new IllegalArgumentException("no persisted type for " + clazz.getName());
        }
        DynamicObjectType type = new DynamicObjectType(clazz.getSimpleName());
        type.setAlias("T_META_FORMDESIGN");
        type.setDBRouteKey("meta");
        return type;
    }
}
