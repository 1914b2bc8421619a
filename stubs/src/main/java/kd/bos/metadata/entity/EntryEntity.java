package kd.bos.metadata.entity;

/**
 * Host platform stand-in: the designer element type EntryEntity (its simple name is the type's
 * name).
 */
public class EntryEntity {
}
