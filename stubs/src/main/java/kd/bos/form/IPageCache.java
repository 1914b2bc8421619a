package kd.bos.form;

/**
 * Host platform stand-in: the text values a page keeps between requests.
 */
public interface IPageCache {

    void put(String key, String value);

    String get(String key);
}
