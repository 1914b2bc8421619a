package kd.bos.entity.property;

/**
 * Host platform stand-in: the rows of a sub-entry.
 */
public class SubEntryProp extends EntryProp {
}
