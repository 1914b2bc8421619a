package kd.bos.entity.property;

/**
 * Host platform stand-in: a date-time field.
 */
public class DateTimeProp extends FieldProp {
}
