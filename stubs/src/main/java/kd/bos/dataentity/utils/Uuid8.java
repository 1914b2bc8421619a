package kd.bos.dataentity.utils;

import java.util.UUID;

/**
 * Host platform stand-in: short random ids.
 */
public class Uuid8 {

    public static String generateShortUuid() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 8);
    }
}
