package kd.bos.logging;

/**
 * Host platform stand-in: gives the log of a class.
 */
public class LogFactory {

    public static Log getLog(Class<?> clazz) {
        return new Log(clazz);
    }
}
