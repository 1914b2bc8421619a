package kd.bos.dataentity.entity;

/**
 * Host platform stand-in: the value of a multi-language property in an entity object.
 */
public class OrmLocaleValue extends LocaleString {

    private static final long serialVersionUID = 1L;
}
