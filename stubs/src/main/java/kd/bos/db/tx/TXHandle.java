package kd.bos.db.tx;

/**
 * Host platform stand-in: a transaction. The host database commits each statement, so marking a
 * rollback undoes nothing.
 */
public class TXHandle implements AutoCloseable {

    public void markRollback() {
    }

    @Override
    public void close() {
    }
}
