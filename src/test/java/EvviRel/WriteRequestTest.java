/*
 * Checks the bytes that WriteRequest builds, its split between bit mode and byte mode, and that
 * ReadResult and ReadItemResult decode those bytes back to the same values, all without a PLC.
 */
package EvviRel;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Calendar;
import java.util.GregorianCalendar;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;

class WriteRequestTest {

    /**
     * Carries 347 ms so that the millisecond digits of DATE_AND_TIME are covered.
     */
    private static Calendar march17() {
        Calendar time = new GregorianCalendar(2026, Calendar.MARCH, 17, 8, 9, 10);
        time.set(Calendar.MILLISECOND, 347);
        return time;
    }

    @Test
    void payloadsAreInS7ByteOrder() {
        WriteRequest request = new WriteRequest();
        // Each value is appended in big-endian order. Word 0x1234 gives 12 34, INT -2 gives FF FE,
        // REAL 1.0 gives 3F 80 00 00, char A gives 00 41, BCD8 42 gives the single byte 0x42, and
        // BCD16 1234 gives 12 34. Each DATE_AND_TIME adds eight bytes, whether added alone or from
        // an array.
        request.addWord(0x1234);
        request.addInt((short) -2);
        request.addDWord(0x01020304L);
        request.addReal(1.0f);
        request.addUniCodeChar('A');
        request.addBCD8((short) 42);
        request.addBCD16((short) 1234);
        request.addDATE_AND_TIME(march17());
        request.addDATE_AND_TIME(new Calendar[]{march17()});

        // a Tuesday: weekday 3, counted from 1 for Sunday
        assertArrayEquals(new byte[]{0x12, 0x34, (byte) 0xFF, (byte) 0xFE, 1, 2, 3, 4, 0x3F, (byte) 0x80, 0, 0, 0, 0x41, 0x42, 0x12, 0x34,
            0x26, 0x03, 0x17, 0x08, 0x09, 0x10, 0x34, 0x73, 0x26, 0x03, 0x17, 0x08, 0x09, 0x10, 0x34, 0x73}, request.getBytes());
        // BCD8 holds two digits and BCD16 four, so 100 and 10000 are refused.
        assertThrows(IllegalArgumentException.class, () -> request.addBCD8((short) 100));
        assertThrows(IllegalArgumentException.class, () -> request.addBCD16((short) 10000));
    }

    @Test
    void bitsAndBytesDoNotMix() {
        // The first add fixes the mode. A request holding bits refuses bytes and a whole buffer,
        // and one holding bytes refuses bits.
        WriteRequest bits = new WriteRequest();
        bits.addBit(true);
        assertTrue(bits.isBoolMode());
        assertThrows(IllegalArgumentException.class, () -> bits.addByte((byte) 1));
        assertThrows(IllegalArgumentException.class, () -> bits.setBuffer(new byte[1]));

        WriteRequest bytes = new WriteRequest();
        bytes.addByte((byte) 1);
        assertThrows(IllegalArgumentException.class, () -> bytes.addBit(true));
        assertFalse(bytes.isBoolMode());
    }

    /**
     * Values written with WriteRequest and read back through ReadResult and ReadItemResult.
     */
    @Nested
    class ReadBack {

        /**
         * Puts the request's bytes into a ReadResult; its get_ methods without an offset read
         * value after value from the start.
         */
        private ReadResult record(WriteRequest request) {
            ReadResult result = new ReadResult();
            result.setBuffer(request.getBytes());
            return result;
        }

        /**
         * Fills both the byte buffer and the bit buffer, so one helper serves every data type.
         * getValue returns quantity values as an Object array.
         */
        private Object[] item(WriteRequest request, eDataType type, int quantity) throws Exception {
            ReadItemResult item = new ReadItemResult();
            item.setDataType(type);
            item.setQuantity(quantity);
            item.setBuffer(request.getBytes());
            item.setBufferBool(request.getBits());
            item.setHasWorked(true);
            return (Object[]) item.getValue();
        }

        @Test
        void dint() throws Exception {
            WriteRequest request = new WriteRequest();
            // -100000 and 70000 lie outside the 16-bit range, so they read back only if four bytes
            // each were written.
            request.addDInt(-100000);
            request.addDInt(new long[]{70000});
            ReadResult read = record(request);
            assertEquals(-100000, read.get_DINT());
            assertEquals(70000, read.get_DINT());
            assertArrayEquals(new Object[]{-100000, 70000}, item(request, eDataType.DINT, 2));
        }

        @Test
        void intArray() throws Exception {
            WriteRequest request = new WriteRequest();
            // addInt with an int array still writes two bytes per value, as BufferLen 4 shows.
            request.addInt(new int[]{1, -2});
            ReadResult read = record(request);
            assertEquals(4, read.BufferLen());
            assertEquals(1, read.get_INT());
            assertEquals(-2, read.get_INT());
            assertArrayEquals(new Object[]{1, -2}, item(request, eDataType.INT, 2));
        }

        @Test
        void bcd16WithAZeroDigit() throws Exception {
            WriteRequest request = new WriteRequest();
            // 1205 is stored as 0x12 0x05; its zero digit checks that a 0 nibble decodes as a
            // digit.
            request.addBCD16((short) 1205);
            assertEquals(1205, record(request).get_BCD16());
            assertEquals(1205, record(request).get_BCD16(0));
            assertArrayEquals(new Object[]{1205}, item(request, eDataType.BCD, 1));
        }

        @Test
        void dateAndTime() throws Exception {
            WriteRequest request = new WriteRequest();
            request.addDATE_AND_TIME(march17());
            Calendar positional = record(request).get_DATE_AND_TIME();
            Calendar atOffset = record(request).get_DATE_AND_TIME(0);
            Calendar itemValue = (Calendar) item(request, eDataType.DATETIME, 1)[0];
            // The positional getter, the offset getter and the item decoder must agree on every
            // field checked, milliseconds included.
            for (Calendar read : new Calendar[]{positional, atOffset, itemValue}) {
                assertEquals(2026, read.get(Calendar.YEAR));
                assertEquals(Calendar.MARCH, read.get(Calendar.MONTH));
                assertEquals(17, read.get(Calendar.DAY_OF_MONTH));
                assertEquals(10, read.get(Calendar.SECOND));
                assertEquals(347, read.get(Calendar.MILLISECOND));
            }
        }

        @Test
        void threeBits() throws Exception {
            WriteRequest request = new WriteRequest();
            request.addBit(new boolean[]{false, true, true});
            assertArrayEquals(new Object[]{false, true, true}, item(request, eDataType.BIT, 3));
        }
    }
}
