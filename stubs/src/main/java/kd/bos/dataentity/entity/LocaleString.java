package kd.bos.dataentity.entity;

import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;

/**
 * Host platform stand-in: a text kept per language (language tag -> text).
 */
public class LocaleString extends HashMap<String, String> implements ILocaleString {

    private static final long serialVersionUID = 1L;

    public LocaleString() {
    }

    public LocaleString(String value) {
        put(RequestContext.get().getLang().toString(), value);
    }

    public LocaleString(String lang, String value) {
        put(lang, value);
    }

    public static LocaleString fromMap(Map<String, String> map) {
        LocaleString localeString = new LocaleString();
        localeString.putAll(map);
        return localeString;
    }

    /**
     * @return the text of the current language, else of zh_CN, else any text
     */
    @Override
    public String getLocaleValue() {
        String value = get(RequestContext.get().getLang().toString());
        if (value == null) {
            value = get("zh_CN");
        }
        return value == null && !isEmpty() ? values().iterator().next() : value;
    }

    public void setLocaleValue(String value) {
        put(RequestContext.get().getLang().toString(), value);
    }

    public String getLocaleValue_zh_CN() {
        return get("zh_CN");
    }

    public void setLocaleValue_zh_CN(String value) {
        put("zh_CN", value);
    }

    @Override
    public String toString() {
        return String.valueOf(getLocaleValue());
    }
}
