package kd.bos.context;

import java.util.Locale;

/**
 * Host platform stand-in: the context of the current request. The language is the setting
 * {@code hrdbs.host.lang} (default zh_CN).
 */
public class RequestContext {

    public static final String LANG_PROPERTY = "hrdbs.host.lang";

    private static final RequestContext CONTEXT = new RequestContext();

    public static RequestContext get() {
        return CONTEXT;
    }

    public Locale getLang() {
        String[] parts = System.getProperty(LANG_PROPERTY, "zh_CN").split("_");
        return parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
    }
}
