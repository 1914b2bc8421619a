package kd.bos.metadata.dao;

/**
 * Host platform stand-in: the kinds of metadata. A form and its entity share one id.
 */
public enum MetaCategory {
    Form,
    Entity
}
