package kd.bos.entity.property;

/**
 * Host platform stand-in: a time field, in seconds of the day.
 */
public class TimeProp extends FieldProp {
}
