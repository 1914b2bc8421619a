package kd.bos.metadata.entity.businessfield;

/**
 * Host platform stand-in: the designer element type BasedataPropField, a field showing a property
 * of a basedata field (its simple name is the type's name).
 */
public class BasedataPropField {
}
