package MPI_Device;

/**
 * Encodes values into S7 byte order (big-endian) for the payload of a telegram.
 */
public final class Telegram {

    private Telegram() {
    }

    /**
     * Only the low 32 bits are kept, high byte first: 0x01020304 gives 01 02 03 04, and -2 gives
     * FF FF FF FE.
     */
    public static byte[] int32ToBytes(long value) {
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    public static byte[] floatToBytes(float value) {
        return int32ToBytes(Float.floatToIntBits(value));
    }

    public static byte[] charToBytes(char value) {
        return uint16ToBytes(value);
    }

    /**
     * Only the low 16 bits are kept, high byte first.
     */
    public static byte[] uint16ToBytes(int value) {
        return new byte[]{(byte) (value >> 8), (byte) value};
    }

    /**
     * The string's digits read as hex digits: "42" gives 0x42.
     */
    public static byte parseHexByte(String digits) {
        return (byte) Integer.parseInt(digits, 16);
    }
}
