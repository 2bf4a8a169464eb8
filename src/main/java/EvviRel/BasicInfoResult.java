package EvviRel;

/**
 * Holds the basic information of the PLC connected to.
 */
public class BasicInfoResult {

    /**
     * Fields start as null/false and are filled by package-internal setters after the operation
     * runs.
     */
    public BasicInfoResult() {
    }

    private Exception exception;
    private String message;
    /**
     * False until setHasWorked(true) is called, so a freshly constructed result reports failure.
     */
    private boolean hasWorked; //wurde die Operation ohne probleme durchgeführt
    private String orderNumber;
    private String moduleVersion;
    private String firmwareVersion;
    private String name;

    /**
     * Information messages of the operation
     */
    public String Message() {
        return message;
    }

    final void setMessage(String message) {
        this.message = message;
    }

    /**
     * Indicates if the operation worked without errors
     */
    public boolean HasWorked() {
        return hasWorked;
    }

    final void setHasWorked(boolean value) {
        this.hasWorked = value;
    }

    /**
     * Ordernummer
     */
    public String Ordernummer() {
        return orderNumber;
    }

    final void setOrdernummer(String value) {
        orderNumber = value;
    }

    /**
     * Gibt die Modulversion der CPU zurück
     */
    public String ModuleVersion() {
        return moduleVersion;
    }

    final void setModuleVersion(String value) {
        moduleVersion = value;
    }

    /**
     * Gibt die Version der Firmware zurück
     */
    public String FirmwareVersion() {
        return firmwareVersion;
    }

    final void setFirmwareVersion(String value) {
        firmwareVersion = value;
    }

    /**
     * Name des Bausteins
     */
    public String Name() {
        return name;
    }

    final void setName(String value) {
        name = value;
    }

    /**
     * Inner Exception of error.
     */
    public Exception InnerException() {
        return exception;
    }

    /**
     * Only the first exception is kept; later calls are ignored so the original cause of a failure
     * is not overwritten by follow-up errors.
     */
    final void setInnerException(Exception value) {
        if (exception == null) {
            exception = value;
        }
    }

}
