package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Host platform stand-in: a log on java.util.logging, "{}" filled from the arguments in order.
 */
public class Log {

    private final Logger logger;

    Log(Class<?> clazz) {
        this.logger = Logger.getLogger(clazz.getName());
    }

    public void info(String message, Object... args) {
        log(Level.INFO, message, args);
    }

    public void warn(String message, Object... args) {
        log(Level.WARNING, message, args);
    }

    public void error(String message, Object... args) {
        log(Level.SEVERE, message, args);
    }

    public void error(String message, Throwable ex) {
        logger.log(Level.SEVERE, message, ex);
    }

    public void error(Throwable ex) {
        logger.log(Level.SEVERE, String.valueOf(ex), ex);
    }

    private void log(Level level, String message, Object[] args) {
        if (!logger.isLoggable(level)) {
            return;
        }
        StringBuilder text = new StringBuilder();
        int from = 0;
        Throwable thrown = null;
        for (Object arg : args) {
            int at = message.indexOf("{}", from);
            if (at < 0) {
                thrown = arg instanceof Throwable ? (Throwable) arg : thrown;
                continue;
            }
            text.append(message, from, at).append(arg);
            from = at + 2;
        }
        text.append(message.substring(from));
        logger.log(level, text.toString(), thrown);
    }
}
