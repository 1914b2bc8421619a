package kd.bos.entity.property;

/**
 * Host platform stand-in: an integer field.
 */
public class IntegerProp extends FieldProp {
}
