package kd.bos.db.tx;

/**
 * Host platform stand-in: a transaction. The host database commits each statement, so marking a
 * rollback only records it.
 */
public class TXHandle implements AutoCloseable {

    private boolean rollback;

    public void markRollback() {
        rollback = true;
    }

    public boolean isRollback() {
        return rollback;
    }

    @Override
    public void close() {
    }
}
