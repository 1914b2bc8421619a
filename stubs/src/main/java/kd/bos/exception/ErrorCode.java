package kd.bos.exception;

/**
 * Host platform stand-in: the code of an error.
 */
public class ErrorCode {

    private final String code;
    private final String message;

    public ErrorCode(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ErrorCode && code.equals(((ErrorCode) other).code);
    }

    @Override
    public int hashCode() {
        return code.hashCode();
    }
}
