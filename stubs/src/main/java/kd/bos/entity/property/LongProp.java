package kd.bos.entity.property;

/**
 * Host platform stand-in: a long integer field.
 */
public class LongProp extends PKFieldProp {
}
