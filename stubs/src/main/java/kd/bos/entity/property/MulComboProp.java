package kd.bos.entity.property;

/**
 * Host platform stand-in: a multi-choice drop-down field.
 */
public class MulComboProp extends FieldProp {
}
