package kd.bos.dataentity.resource;

/**
 * Host platform stand-in: resource texts. The text given is the text used.
 */
public class ResManager {

    public static String loadKDString(String text, String resourceId, String project, Object... args) {
        return text;
    }
}
