package kd.bos.servicehelper;

import kd.bos.id.ID;

/**
 * Host platform stand-in: database ids.
 */
public class DBServiceHelper {

    public static String genStringId() {
        return ID.genStringId();
    }
}
