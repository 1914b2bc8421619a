package kd.bos.dataentity.metadata.dynamicobject;

/**
 * Host platform stand-in: a property holding a plain value.
 */
public class DynamicSimpleProperty extends DynamicProperty {
}
