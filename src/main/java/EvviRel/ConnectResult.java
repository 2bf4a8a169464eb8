package EvviRel;

/**
 * Holds the result of the connection
 */
public class ConnectResult {

    public ConnectResult() {
    }

    private String message;
    /**
     * False by default, so a ConnectResult that was never filled in reads as not connected.
     */
    private boolean hasConnected;
    private BasicInfoResult basicInfo;
    private Exception exception;

    /**
     * Holds basic Information about the PLC CPU connected to
     */
    final BasicInfoResult getBasicInfo() {
        return basicInfo;
    }

    final void setBasicInfo(BasicInfoResult value) {
        basicInfo = value;
    }

    /**
     * Information messages of the operation.
     */
    public String Message() {
        return message;
    }

    final void setMessage(String value) {
        message = value;
    }

    /**
     * Indicates if an connection to the PLC CPU could be established
     */
    public boolean HasConnected() {
        return hasConnected;
    }

    final void setHasConnected(boolean value) {
        hasConnected = value;
    }

    /**
     * Inner Exception of connection error.
     */
    public Exception InnerException() {
        return exception;
    }

    /**
     * Keeps only the first exception; subsequent connection errors do not replace it.
     */
    final void setInnerException(Exception value) {
        if (exception == null) {
            exception = value;
        }
    }

}
