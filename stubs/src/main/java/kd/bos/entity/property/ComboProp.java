package kd.bos.entity.property;

/**
 * Host platform stand-in: a drop-down field.
 */
public class ComboProp extends FieldProp {
}
