package EvviRel;

/**
 * Returns the Information about the LED signals
 */
public class LEDInfoResult {

    private Exception exception;
    private String message;
    private boolean hasWorked;
    private sLEDInfo[] ledInfo;

    /**
     * Creates ledCount entries, each preset to undefined, off and not flashing, so callers never
     * see null slots. A ledCount of zero gives an empty array; a negative one throws
     * NegativeArraySizeException.
     */
    LEDInfoResult(int ledCount) {
        ledInfo = new sLEDInfo[ledCount];
        for (int i = 0; i < ledCount; i++) {
            ledInfo[i] = new sLEDInfo();
        }
    }

    /**
     * Leaves ledInfo null; LEDInfo() then returns null until setLEDInfo is called.
     */
    LEDInfoResult() {
    }

    /**
     * Information messages of the operation.
     */
    public String Message() {
        return message;
    }

    /**
     * Indicates if the operation worked without errors
     */
    public boolean HasWorked() {
        return hasWorked;
    }

    /**
     * LED-Information
     */
    public LEDInfoResult.sLEDInfo[] LEDInfo() {
        // Returns the internal array itself, so changes made by the caller affect this result.
        return ledInfo;
    }

    final void setMessage(String value) {
        message = value;
    }

    final void setHasWorked(boolean value) {
        hasWorked = value;
    }

    final void setLEDInfo(LEDInfoResult.sLEDInfo[] value) {
        ledInfo = value;
    }

    /**
     * Stores LED information
     */
    public class sLEDInfo {

        sLEDInfo() {
            state = false;
        }

        /**
         * LED-Specifier flag
         */
        public eLEDIdentifier identifier = eLEDIdentifier.undefined;
        /**
         * State flag - on = true
         */
        public boolean state;
        /**
         * Flashing flag
         */
        public LEDInfoResult.eLEDFlashing flashing = eLEDFlashing.not_flashing;
    }

    /**
     * LED flashing state
     */
    public enum eLEDFlashing {

        /**
         * not flashing
         */
        not_flashing(0),
        /**
         * flashing normally (2 Hz)
         */
        flashing_normally_2Hz(1),
        /**
         * flashing slowly (0.5 Hz)
         */
        flashing_slowly_05Hz(2);

        /**
         * Protocol code for the flashing state, read through getvalue(); it matches declaration
         * order but code should rely on getvalue().
         */
        private final int value;

        private eLEDFlashing(int value) {
            this.value = value;
        }

        public final int getvalue() {
            return value;
        }
    }

    /**
     * LED identifier
     */
    public enum eLEDIdentifier {

        /**
         * unknown/no LED
         */
        undefined(0),
        /**
         * SF
         */
        SF(1),
        /**
         * INTF
         */
        INTF(2),
        /**
         * EXTF
         */
        EXTF(3),
        /**
         * RUN
         */
        RUN(4),
        /**
         * STOP
         */
        STOP(5),
        /**
         * FRCE
         */
        FRCE(6),
        /**
         * CRST
         */
        CRST(7),
        /**
         * BAF
         */
        BAF(8),
        /**
         * USR
         */
        USR(9),
        /**
         * USR1
         */
        USR1(10),
        /**
         * BUS1F
         */
        BUS1F(11),
        /**
         * BUS2F
         */
        BUS2F(12),
        /**
         * REDF
         */
        REDF(13),
        /**
         * MSTR
         */
        MSTR(14),
        /**
         * RACK0
         */
        RACK0(15),
        /**
         * RACK1
         */
        RACK1(16),
        /**
         * RACK2
         */
        RACK2(17),
        /**
         * IFM1F
         */
        IFM1F(18),
        /**
         * IFM2F
         */
        IFM2F(19);

        /**
         * Numeric LED code; 0 stands for an unknown or absent LED.
         */
        private final int value;

        private eLEDIdentifier(int value) {
            this.value = value;
        }

        public final int getvalue() {
            return value;
        }
    };

    /**
     * Inner Exception of error.
     */
    public Exception InnerException() {
        return exception;
    }

    /**
     * Only the first exception is stored; later ones are dropped.
     */
    final void setInnerException(Exception value) {
        if (exception == null) {
            exception = value;
        }
    }

}
