package kd.bos.exception;

/**
 * Host platform stand-in: the platform's unchecked exception.
 */
public class KDException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public KDException(String message) {
        super(message);
    }
}
