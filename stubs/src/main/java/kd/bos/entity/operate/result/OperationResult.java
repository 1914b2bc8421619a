package kd.bos.entity.operate.result;

/**
 * Host platform stand-in: the outcome of an operation.
 */
public class OperationResult {

    private boolean success;
    private String message;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
