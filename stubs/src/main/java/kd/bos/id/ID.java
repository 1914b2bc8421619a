package kd.bos.id;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Host platform stand-in: makes ids that are unique across runs on one machine.
 */
public class ID {

    private static final AtomicLong NEXT = new AtomicLong(System.currentTimeMillis() * 1000);

    public static long genLongId() {
        return NEXT.incrementAndGet();
    }

    public static String genStringId() {
        return Long.toString(genLongId(), 36).toUpperCase();
    }
}
