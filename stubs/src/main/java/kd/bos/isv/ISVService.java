package kd.bos.isv;

/**
 * Host platform stand-in: the current ISV, the setting {@code hrdbs.host.isv} (default "dev"; the
 * platform maker's own is "kingdee").
 */
public class ISVService {

    public static final String ISV_PROPERTY = "hrdbs.host.isv";

    public static ISVInfo getISVInfo() {
        return new ISVInfo(System.getProperty(ISV_PROPERTY, "dev"));
    }
}
