/*
 * Checks PlcUtils.encodeTimestamp, which writes date and time as eight BCD bytes, with the
 * milliseconds and the weekday sharing the last byte.
 */
package EvviRel;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Calendar;
import java.util.GregorianCalendar;
import org.junit.jupiter.api.Test;

class PlcUtilsTest {

    @Test
    void encodeTimestampWritesBcdMillisecondsAndWeekday() {
        Calendar tuesday = new GregorianCalendar(2026, Calendar.MARCH, 17, 8, 9, 10);
        tuesday.set(Calendar.MILLISECOND, 347);
        // Millisecond 347 spreads over the last two bytes. 0x34 holds its first two digits, and in
        // 0x73 the high nibble is the last digit 7 and the low nibble is weekday 3.
        assertArrayEquals(new byte[]{0x26, 0x03, 0x17, 0x08, 0x09, 0x10, 0x34, 0x73}, PlcUtils.encodeTimestamp(tuesday));

        Calendar sunday = new GregorianCalendar(1995, Calendar.DECEMBER, 31, 23, 59, 58);
        sunday.set(Calendar.MILLISECOND, 5);
        // With 5 ms the digits are 005, giving 0x00 and then 0x51: digit 5 with weekday 1 for
        // Sunday.
        assertArrayEquals(new byte[]{(byte) 0x95, 0x12, 0x31, 0x23, 0x59, 0x58, 0x00, 0x51}, PlcUtils.encodeTimestamp(sunday));

        assertThrows(IllegalArgumentException.class, () -> PlcUtils.encodeTimestamp(new GregorianCalendar(2090, 0, 1)));
    }
}
