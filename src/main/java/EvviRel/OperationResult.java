package EvviRel;

/**
 * Holds result of an operation
 */
public class OperationResult {

    public OperationResult() {
    }

    private Exception exception;
    private String message;
    /**
     * False by default, so an unfilled result reports failure.
     */
    private boolean hasWorked;

    /**
     * Information messages of the operation
     */
    public String Message() {
        return message;
    }

    final void setMessage(String value) {
        message = value;
    }

    /**
     * Indicates if the operation worked without errors
     */
    public boolean HasWorked() {
        return hasWorked;
    }

    final void setHasWorked(boolean value) {
        hasWorked = value;
    }

    /**
     * Inner Exception of error.
     */
    public Exception InnerException() {
        return exception;
    }

    /**
     * First exception wins so the original error is kept.
     */
    final void setInnerException(Exception value) {
        if (exception == null) {
            exception = value;
        }
    }

}
