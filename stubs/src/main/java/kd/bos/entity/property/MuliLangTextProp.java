package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

/**
 * Host platform stand-in: a multi-language text field, kept in the entity's table (current
 * language) and in its {@code _L} table (every language). Its value in an entity object is an
 * {@link kd.bos.dataentity.entity.OrmLocaleValue}.
 */
public class MuliLangTextProp extends DynamicSimpleProperty {
}
