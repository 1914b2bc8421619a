package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicLocaleProperty;

/**
 * Host platform stand-in: a multi-language text field, kept in the entity's table (current
 * language) and in its {@code _L} table (every language).
 */
public class MuliLangTextProp extends DynamicLocaleProperty {
}
