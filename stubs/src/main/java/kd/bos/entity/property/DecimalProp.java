package kd.bos.entity.property;

/**
 * Host platform stand-in: a decimal field.
 */
public class DecimalProp extends FieldProp {
}
