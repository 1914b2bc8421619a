package kd.bos.list;

/**
 * Host platform stand-in: whether a list column shows row numbers.
 */
public enum SeqColumnType {
    NotSeq,
    EntitySeq
}
