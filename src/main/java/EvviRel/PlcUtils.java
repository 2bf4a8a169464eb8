/*
 * Static helpers for the PLC code. They convert big-endian bytes and words in raw packet arrays,
 * encode a Calendar into an 8-byte timestamp, map memory regions to numeric region codes, and look
 * up readable texts for error codes. There are also small bit and blank-string tests and a gate
 * that forwards credentials to MPI_Device.Authenticator. The byte helpers work directly on the
 * caller's array at the given index and do not check bounds, so an index past the end throws
 * ArrayIndexOutOfBoundsException. bufferSize is mutable shared state that fixes the array length
 * of each PacketBuffer and ResponseBuffer when it is created.
 */
package EvviRel;

import java.text.DecimalFormat;
import java.util.Calendar;

final class PlcUtils {

    static final class AccessChecker {

        static boolean check() {
            // Passes user and serial from authentication, together with AuthKeys.productCode, to
            // MPI_Device.Authenticator.isValid and returns its answer unchanged.
            return MPI_Device.Authenticator.isValid(authentication.user, authentication.serial, AuthKeys.productCode);
        }

    }

    //------------------------------------------------------------------------------
    // plc internal defines
    static boolean useAltMode = false;
    /**
     * This is read in the field initialisers of PacketBuffer and ResponseBuffer, so a change
     * affects only buffers created afterwards.
     */
    static int bufferSize = 2048;

    // Byte Operations

    //------------------------------------------------------------------------------
    // read a word from an array of bytes
    static int readWord(byte[] a, int n) {
        int h,
         l;

        // Java bytes are signed, so each byte is lifted back into 0..255 before combining. For
        // example, bytes 0x12 and 0xFF give 18 * 256 + 255 = 4863.
        h = a[n + 0];

        if (h < 0) {
            h += 256;
        }

        l = a[n + 1];
        if (l < 0) {
            l += 256;
        }
        // The result is always in 0..65535, with the high byte taken from index n and the low byte
        // from n + 1.
        return h * 256 + l;
    }

    //------------------------------------------------------------------------------
    // write a word into an array
    static void writeWord(byte[] a, int n, int w) {
        // For w in 0..65535 this is the inverse of readWord. For example, 4863 stores 18 at n and
        // 255, held as byte -1, at n + 1.
        a[n + 0] = (byte) (w / 256);
        a[n + 1] = (byte) (w % 256);
    }

    //------------------------------------------------------------------------------
    // read a signed integer from an array of bytess
    static int readSignedWord(byte[] a, int n) {
        // Only the high byte keeps its sign, which gives a two's-complement value in
        // -32768..32767. For example, 0xFF and 0xFE give -256 + 254 = -2.
        return (a[n + 0] * 256) + (a[n + 1] & 0xFF);
    }

    //------------------------------------------------------------------------------
    // write the low 4 bytes of a long value into bytes 10 to 13 of an array of bytes
    static void writeLowBytes(byte[] a, int n, long value) {

        long tmp;

        tmp = value;
        // The value is stored big-endian with the least significant byte at index 13. For example,
        // 0x01020304 puts 1, 2, 3 and 4 at indexes 10 to 13, and bits above the low 32 are
        // dropped.
        a[13] = (byte) (tmp & 0xFF);

        tmp = tmp >> 8;
        a[12] = (byte) (tmp & 0xFF);

        tmp = tmp >> 8;
        a[11] = (byte) (tmp & 0xFF);

        tmp = tmp >> 8;
        a[10] = (byte) (tmp & 0xFF);

    }

    //------------------------------------------------------------------------------
    // read a unsigned byte from an array of bytes
    static int readUnsignedByte(byte[] a, int n) {
        int value;

        // The result is in 0..255; for example, byte -1 (0xFF) becomes 255.
        value = a[n];
        if (value < 0) {
            value += 256;
        }
        return value;
    }

    /*	*****************************************************************************************
        * Method: 	byte[] encodeTimestamp(Calendar c)
        ***************************************************************************************** */
    static byte[] encodeTimestamp(Calendar c) {
        // The byte order is year, month, day, hour, minute, second, the first two millisecond
        // digits, then the last millisecond digit together with the weekday.
        byte[] DATA = new byte[8];

        // Padding to three digits keeps both millisecond substrings in range. For example, 5 ms
        // becomes "005", giving "00" for byte 6 and 5 for byte 7.
        DecimalFormat f = new DecimalFormat("000");
        int Jahr = c.get(Calendar.YEAR);
        String millis = f.format(c.get(Calendar.MILLISECOND));

        // A two-digit year stays unambiguous only within this hundred-year window, so years
        // outside it are rejected before any byte is written.
        if (Jahr < 1990 || Jahr > 2089) {
            throw new IllegalArgumentException("Value not between 1990 and 2089!");
        }

        // Ziffernfolge fängt bei 0 an
        if (Jahr < 2000) {
            // Years 1990..1999 map to 90..99 and 2000..2089 map to 0..89, so each year in the
            // window gets its own two-digit value; for example, 2024 becomes 24.
            Jahr = Jahr - 1900;   //Bildung der ersten Ziffer
        } else {
            Jahr = Jahr - 2000;
        }

        // Each field is passed as its decimal string to BcdEncoder.toBcd, which gives one byte per
        // field.
        DATA[0] = MPI_Device.BcdEncoder.toBcd(String.valueOf(Jahr));               //Zierffernfolge
        DATA[1] = MPI_Device.BcdEncoder.toBcd(String.valueOf(c.get(Calendar.MONTH) + 1)); //Bildung der 2. Ziffer. January = 0 !!!
        DATA[2] = MPI_Device.BcdEncoder.toBcd(String.valueOf(c.get(Calendar.DAY_OF_MONTH)));  //Ziffernfolge 3
        DATA[3] = MPI_Device.BcdEncoder.toBcd(String.valueOf(c.get(Calendar.HOUR_OF_DAY)));   //Ziffernfolge 4
        DATA[4] = MPI_Device.BcdEncoder.toBcd(String.valueOf(c.get(Calendar.MINUTE)));        //Ziffernfolge 5
        DATA[5] = MPI_Device.BcdEncoder.toBcd(String.valueOf(c.get(Calendar.SECOND)));        //Ziffernfolge 6

        DATA[6] = MPI_Device.BcdEncoder.toBcd(millis.substring(0, 2));    //Ziffernfolge 7, Milliseconds

        // last millisecond digit in the high nibble, day of week in the low nibble
        byte b1 = (byte) Integer.parseInt(millis.substring(2, 3));
        // Shifting by 4 moves the last millisecond digit into the high nibble; for 347 ms the
        // digit 7 becomes 0x70.
        b1 = (byte) (b1 << 4);
        // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so it fits the low nibble and
        // the addition acts like a bitwise OR. For example, 347 ms on a Tuesday gives 0x70 + 3 =
        // 0x73. The digits 8 and 9 make b1 negative, but the final cast to byte still yields 0x8_
        // or 0x9_.
        DATA[7] = (byte) (b1 + c.get(Calendar.DAY_OF_WEEK));

        return DATA;
    }

    /*	*****************************************************************************************
        * Method: 	int getRegionCode(eRegion region, ePLCType CPU)
        ***************************************************************************************** */
    static int getRegionCode(eRegion region, ePLCType CPU) {
        // A null region makes the switch throw NullPointerException.
        switch (region) {
            case Input:
                return 0x81;
            case Output:
                return 0x82;
            case Flags_Markers:
                return 0x83;
            case Peripheral_IO:
                return 0x80;
            case DataBlock:
                return 0x84;
            case Instance_DataBlock:
                return 0x85;
            case Timer:
                // Timers and counters get different codes when the CPU is neither
                // S7_300_400_compatibel nor S7_1200_compatibel; the other cases ignore the CPU
                // argument.
                return (CPU == ePLCType.S7_300_400_compatibel || CPU == ePLCType.S7_1200_compatibel) ? 0x1D : 0x1F;
            case Counter:
                return (CPU == ePLCType.S7_300_400_compatibel || CPU == ePLCType.S7_1200_compatibel) ? 0x1C : 0x1E;
            case S7_200_System_Flags_Markers:
                return 0x05;
            case S7_200_SystemInfo:
                return 0x03;
        }

        // Any region without a case gets the same code as DataBlock.
        return 0x84;    // datablock is default
    }
    
    //------------------------------------------------------------------------------
    // Get an error message from error code
    static String getErrorMessage(int nErrorCode) {
        // Negative and positive codes share one lookup. A code with no case is not treated as an
        // error; it returns a text that repeats the number.
        switch (nErrorCode) {
            case -11032:
                return "RXTX not available! Please reinstall it";
            case -11031:
                return "Only the following object-types will accept: Boolean, Boolean[1], Byte[]";
            case -11030:
                return "It is not possible to read or write more than 200 Bytes in one record with the Personal Edition";
            case -11029:
                return "No Array Data from Parent";
            case -11028:
                return "No Request Dataf from Parent";
            case -11027:
                return "Cannot open Serial Port";
            case -11026:
                return "Cannot connect to PLC";
            case -1025:
                return "Timeout while waiting for PLC answer";
            case -1024:
                return "Short packet";
            case -132:
                return "Invalid message length";
            case -130:
                return "No DataBuffer from PLC";
            case -129:
                return "Unknown data type in the PLC answer";
            case -128:
                return "The answer contains unsuspected function code";
            case -127:
                return "undefined result set error";
            case -126:
                return "this result has no data";
            case -125:
                return "the PLC returned an unknown error";
            case -124:
                return "No data from CPU";
            case -123:
                return "cannot evaluate the PDU";
            case 0:
                return "OK";
            case 1:
                return "No peripheral at this address";
            case 3:
                return "The expected item isn't exists in the PLC (200 series)";
            case 5:
                return "The expected address is out of range";
            case 6:
                return "Reading a bit block <> 1 aren't supported by the CPU";
            case 7:
                return "Write data size mismatched";
            case 10:
                return "The expected item isn't exists in the PLC";
            case 11003:
                return "The expected item isn't exists in the current PLC (300/400/1200/1500/SOFTPLC series)";
            case 32768:
                return "function already engaged";
            case 32769:
                return "not allowed in current operating status";
            case 33025:
                return "hardware fault";
            case 33027:
                return "Not allowed to access the object";
            case 33028:
                return "Not supported context";
            case 33029:
                return "Invalid address";
            case 33030:
                return "Not supported data type";
            case 33031:
                return "Data type isn't consistent";
            case 33034:
                return "Object doesn't exist";
            case 33794:
                return "Operation from PLC rejected";
            case 34048:
                return "Wrong Message size";
            case 34562:
                return "Invalid address";
            case 53761:
                return "Block name syntax error";
            case 53762:
                return "Function parameter syntax error";
            case 53763:
                return "Block type syntax error";
            case 53764:
                return "No linked block on the storage medium";
            case 53765:
                return "Object already exists";
            case 53766:
                return "Object already exists";
            case 53767:
                return "Block exists in EPROM";
            case 53769:
                return "Block doesn't exist";
            case 53774:
                return "No block doesn't exist";
            case 53776:
                return "block number is too big";
            case 53824:
                return "transfer in progress: unfinished block";
            case 53825:
                return "protected by password";
        }
        return "no error-message present for code: " + nErrorCode + "!";
    }

    static boolean isBitSet(int anyInt, byte bitNumber) {
        boolean isBit = false;

        // Adding one and later subtracting one means bitNumber 0..7 tests bits 0..7, while 8 or
        // higher skips the test and returns false. For example, anyInt 5 with bitNumber 2 uses the
        // mask 1 << 2 = 4 and returns true.
        bitNumber = (byte) (bitNumber + 1);
        if (bitNumber <= 8) {

            if ((anyInt & (1 << (bitNumber - 1))) != 0) {
                isBit = true;
            } else {
                isBit = false;
            }
        }
        return isBit;
    }

    public static boolean isBlank(String str) {
        // trim removes leading and trailing characters up to U+0020, so a string of only spaces,
        // tabs or line breaks counts as blank.
        if (str == null || str.trim().length() == 0) {
            return true;
        }
        return false;
    }

}
