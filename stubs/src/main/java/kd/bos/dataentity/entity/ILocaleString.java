package kd.bos.dataentity.entity;

/**
 * Host platform stand-in: a text kept per language.
 */
public interface ILocaleString {

    String getLocaleValue();
}
