/*
 * Wraps a LogWriter so the package can add text and byte-dump entries, read the log back as a
 * string, or write it to a file. The enabled flag is kept here and copied into the writer on
 * construction and on every setEnabled call, so isEnabled reports the value last passed down.
 */
package EvviRel;

import java.io.FileOutputStream;
import java.io.IOException;

final class PlcLogger {

    private LogWriter logWriter = new LogWriter();
    private boolean enabled = false;

    public PlcLogger() {
        logWriter.setHeader(VersionInfo.version);
        logWriter.setMinLevel(LogWriter.LogLevel.Debug);
        logWriter.setEnabled(enabled);
    }

    final void log(String message) {
        // Plain messages go in at Information level; logWithLevel lets the caller choose another
        // level.
        logWriter.addEntry(message, LogWriter.LogLevel.Information);
    }

    final void logBytes(String message, byte[] data, int offset, int len, LogWriter.LogLevel level) {
        logWriter.addBytesEntry(message, data, offset, len, level);
    }

    final void logWithLevel(String message, LogWriter.LogLevel level) {
        logWriter.addEntry(message, level);
    }

    final boolean isEnabled() {
        return enabled;
    }

    final void setEnabled(boolean aEnabled) {
        enabled = aEnabled;
        logWriter.setEnabled(enabled);
    }

    final String getLog() {
        try {
            return logWriter.getLogText().toString();
        } catch (Exception e) {
            // Any exception while building the text gives an empty string instead of reaching the
            // caller.
            return "";
        }
    }

    /**
     * Overwrites the file with the log text in the platform's default charset. The stream is closed
     * even if write throws.
     */
    final boolean saveLogToFile(String file) throws IOException {

        FileOutputStream fileOutputStream = new FileOutputStream(file);
        try {
            fileOutputStream.write(logWriter.getLogText().toString().getBytes());
            fileOutputStream.flush();
        } finally {
            fileOutputStream.close();
        }
        // Returns true on every path that does not throw, so failures show up only as exceptions.
        return true;
    }

}
