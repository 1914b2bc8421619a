package kd.bos.metadata.entity.commonfield;

/**
 * Host platform stand-in: the designer element type LargeTextField (its simple name is the type's name).
 */
public class LargeTextField {
}
