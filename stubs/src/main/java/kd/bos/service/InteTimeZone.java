package kd.bos.service;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.TimeZone;

/**
 * Host platform stand-in: the system's time zone, the JVM's default.
 */
public class InteTimeZone {

    private final TimeZone timeZone;

    private InteTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone;
    }

    public static InteTimeZone getSysTimeZone() {
        return new InteTimeZone(TimeZone.getDefault());
    }

    /**
     * @return the time the text names in this time zone
     */
    public Date parse(String text, DateFormat format) throws ParseException {
        format.setTimeZone(timeZone);
        return format.parse(text);
    }
}
