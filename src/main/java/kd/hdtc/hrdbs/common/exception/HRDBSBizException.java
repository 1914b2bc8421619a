/*
 * Unchecked business exception that carries only a message; MyAssert throws it.
 */
package kd.hdtc.hrdbs.common.exception;

/**
 * 业务异常
 */
public class HRDBSBizException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public HRDBSBizException(String message) {
        super(message);
    }
}
