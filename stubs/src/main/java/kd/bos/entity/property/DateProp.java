package kd.bos.entity.property;

/**
 * Host platform stand-in: a date field.
 */
public class DateProp extends FieldProp {
}
