package kd.bos.entity.property;

/**
 * Host platform stand-in: a text key field.
 */
public class VarcharProp extends PKFieldProp {
}
