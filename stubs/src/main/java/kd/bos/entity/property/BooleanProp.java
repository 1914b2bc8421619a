package kd.bos.entity.property;

/**
 * Host platform stand-in: a check box field.
 */
public class BooleanProp extends FieldProp {
}
