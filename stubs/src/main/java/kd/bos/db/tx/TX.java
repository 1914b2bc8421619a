package kd.bos.db.tx;

/**
 * Host platform stand-in: starts transactions.
 */
public class TX {

    public static TXHandle requiresNew() {
        return new TXHandle();
    }
}
