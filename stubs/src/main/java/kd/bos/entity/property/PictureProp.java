package kd.bos.entity.property;

/**
 * Host platform stand-in: a picture field.
 */
public class PictureProp extends FieldProp {
}
