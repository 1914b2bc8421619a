package kd.bos.dataentity.metadata.dynamicobject;

/**
 * Host platform stand-in: a property holding a text per language.
 */
public class DynamicLocaleProperty extends DynamicSimpleProperty {
}
