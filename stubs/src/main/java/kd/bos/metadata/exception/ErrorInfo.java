package kd.bos.metadata.exception;

/**
 * Host platform stand-in: a reason the designer refused metadata.
 */
public class ErrorInfo {

    private final String id;
    private final String error;

    public ErrorInfo(String id, String error) {
        this.id = id;
        this.error = error;
    }

    public String getId() {
        return id;
    }

    public String getError() {
        return error;
    }

    @Override
    public String toString() {
        return id + ": " + error;
    }
}
