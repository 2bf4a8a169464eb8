package EvviRel;

/**
 * Stores the PLC CPU mode information
 */
public class CPUModeInfoResult {

    public CPUModeInfoResult() {
    }

    private Exception exception;
    private String message;
    private boolean hasWorked;
    /**
     * Null until set; callers must handle a null mode rather than assuming undefinend.
     */
    private eCPUModeInfo cpuModeInfo;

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
     * Current mode of the PLC CPU
     */
    public CPUModeInfoResult.eCPUModeInfo CPUModeInfo() {
        return cpuModeInfo;
    }

    final void setCPUModeInfo(CPUModeInfoResult.eCPUModeInfo value) {
        cpuModeInfo = value;
    }

    /**
     * PLC CPU mode
     */
    public enum eCPUModeInfo {

        /**
         * Undefined
         */
        undefinend(0),
        /**
         * RUN-Modus
         */
        RUN(1),
        /**
         * RUN-P mode
         */
        RUN_P(2),
        /**
         * STOP mode
         */
        STOP(3),
        /**
         * MRES mode
         */
        MRES(4);

        /**
         * Numeric code carried by each constant; ordinal() and getValue() happen to match here but
         * only getValue() is the declared code.
         */
        private final int value;

        private eCPUModeInfo(int value) {
            this.value = value;
        }

        public final int getValue() {
            return value;
        }
    }

    /**
     * Inner Exception of error.
     */
    public Exception InnerException() {
        return exception;
    }

    /**
     * First exception wins; later calls leave the stored one unchanged so the root cause survives.
     */
    final void setInnerException(Exception value) {
        if (exception == null) {
            exception = value;
        }
    }

}
