package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

/**
 * Host platform stand-in: a field's value.
 */
public class FieldProp extends DynamicSimpleProperty {
}
