/*
 * Static helpers that pack two decimal digits into one BCD byte and read big-endian words, double
 * words and IEEE floats from a byte array at an offset. The to* methods call the read* methods of
 * the same width.
 */
package MPI_Device;

/**
 * Decodes and encodes S7 values: BCD digits and big-endian (S7 byte order) numbers.
 */
public final class BcdEncoder {

    private BcdEncoder() {
    }

    /**
     * Two decimal digits into one BCD byte: "42" gives 0x42, "5" gives 0x05.
     */
    public static byte toBcd(String digits) {
        int value = Integer.parseInt(digits);
        return (byte) (((value / 10) << 4) | (value % 10));
    }

    public static int readWord(byte[] a, int n) {
        return ((a[n] & 0xFF) << 8) | (a[n + 1] & 0xFF);
    }

    public static int readSignedWord(byte[] a, int n) {
        // E.g. FB 2E reads as 64302, which the short cast turns into -1234.
        return (short) readWord(a, n);
    }

    public static long readSignedDWord(byte[] a, int n) {
        return ((a[n] & 0xFF) << 24) | ((a[n + 1] & 0xFF) << 16) | ((a[n + 2] & 0xFF) << 8) | (a[n + 3] & 0xFF);
    }

    public static long readDWord(byte[] a, int n) {
        // The mask makes FF FF FF FF read as 4294967295 rather than -1.
        return readSignedDWord(a, n) & 0xFFFFFFFFL;
    }

    public static float readReal(byte[] a, int n) {
        // E.g. 40 70 00 00 gives 3.75f.
        return Float.intBitsToFloat((int) readSignedDWord(a, n));
    }

    public static int toInt(byte[] a, int n) {
        return readSignedWord(a, n);
    }

    public static int toDInt(byte[] a, int n) {
        return (int) readSignedDWord(a, n);
    }

    public static int toWord(byte[] a, int n) {
        return readWord(a, n);
    }

    public static long toDWord(byte[] a, int n) {
        return readDWord(a, n);
    }

    public static float toReal(byte[] a, int n) {
        return readReal(a, n);
    }
}
