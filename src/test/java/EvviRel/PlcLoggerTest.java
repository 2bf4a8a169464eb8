/*
 * Checks PlcLogger's on/off switch and its cap on entries, comparing only log lengths.
 */
package EvviRel;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/**
 * The log is compared by length only: its text is kept shifted.
 */
class PlcLoggerTest {

    @Test
    void theLogHoldsEntriesOnlyWhileEnabled() {
        PlcLogger logger = new PlcLogger();
        // A new logger already holds some header text, and log ignores entries while logging is
        // disabled.
        int header = logger.getLog().length();
        assertTrue(header > 0);
        logger.log("entry");
        assertEquals(header, logger.getLog().length());

        logger.setEnabled(true);
        logger.log("entry");
        logger.logBytes("bytes", new byte[]{1, 2}, 0, 2, LogWriter.LogLevel.Debug);
        int logged = logger.getLog().length();
        assertTrue(logged > header);

        logger.setEnabled(false);
        logger.logWithLevel("entry", LogWriter.LogLevel.Error);
        assertEquals(logged, logger.getLog().length());
    }

    @Test
    void theOldestEntriesGoPast500() {
        PlcLogger logger = new PlcLogger();
        logger.setEnabled(true);
        for (int i = 0; i < 500; i++) {
            logger.log("entry");
        }
        int full = logger.getLog().length();
        // The entries are identical, so once 500 are held, each new one replaces the oldest and
        // 100 more leave the length unchanged.
        for (int i = 0; i < 100; i++) {
            logger.log("entry");
        }
        assertEquals(full, logger.getLog().length());
    }
}
