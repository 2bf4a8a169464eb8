package EvviRel;

import java.util.Date;

final class NamedTimestamp {
    String name;
    Date timestamp;

    // the byte parameter only distinguishes this constructor from the package-private one
    private NamedTimestamp(LogWriter logWriter, byte marker) {
    }

    /**
     * Creates an instance through the private constructor and leaves both fields null.
     */
    NamedTimestamp(LogWriter logWriter) {
        this(logWriter, (byte) 0);
    }
}
