package kd.bos.exception;

/**
 * Host platform stand-in: the platform's error codes the module meets.
 */
public class BosErrorCode {

    public static final ErrorCode sQL = new ErrorCode("bos.sql", "SQL error: %s");

    public static final ErrorCode metaNotFound = new ErrorCode("bos.metaNotFound", "metadata not found: %s");
}
