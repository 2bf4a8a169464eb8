/*
 * Collects the data for one write: the target region, DB number, start byte and bit index, an
 * opaque tag, and a payload held either as bits or as bytes. The typed adders convert each value
 * with MPI_Device.Telegram helpers or inline arithmetic and append the result in call order.
 * getBytes and getBits copy the lists out as primitive arrays. The boolMode flag keeps the two
 * payload kinds apart: the first addBit switches bit mode on, after which every byte adder throws,
 * and addBit itself throws once any byte is present.
 */
package EvviRel;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class WriteRequest {

    private eRegion region;

    final eRegion getRegion() {
        return this.region;
    }

    public void setRegion(eRegion value) {
        this.region = value;
    }

    private int db;

    final int getDB() {
        return this.db;
    }

    /**
     * Accepts 0 through 9999 inclusive; outside that range it throws and the previous number
     * stays.
     */
    public void setDB(int value) {
        if ((value >= 0) && (value <= 9999)) {
            this.db = value;
        } else {
            throw new IllegalArgumentException("Value not between 0 and 9999");
        }
    }

    private int startByte;

    final boolean isBoolMode() {
        return boolMode;
    }

    final int getStartByte() {
        return this.startByte;
    }

    /**
     * Unlike setDB, this stores any int, negative ones included.
     */
    public void setStartByte(int value) {
        this.startByte = value;
    }

    private byte bit;

    final byte getBit() {
        return bit;
    }

    /**
     * No range check; the value is stored as given.
     */
    public void setBit(byte value) {
        bit = value;
    }

    private Object tag;

    final Object getTag() {

        return this.tag;

    }

    /**
     * Stored and returned unchanged; nothing in this class reads it.
     */
    public void setTag(Object value) {
        this.tag = value;
    }

    /**
     * Byte payload in append order; stays empty while the request is in bit mode.
     */
    private ArrayList<Byte> bytes;

    /**
     * Builds a fresh array on each call, so an array already returned doesn't follow later adds.
     */
    final byte[] getBytes() {
        byte[] result = new byte[bytes.size()];
        for (int i = 0; i < bytes.size(); i++) {
            result[i] = bytes.get(i);
        }
        return result;
    }

    /**
     * Bit payload in append order, filled only through addBit.
     */
    private ArrayList<Boolean> bits;

    final boolean[] getBits() {
        boolean[] result = new boolean[bits.size()];
        for (int i = 0; i < bits.size(); i++) {
            result[i] = bits.get(i);
        }
        return result;
    }

    /**
     * Starts false and is switched on only by addBit; no method here turns it off again, so a
     * request stays in bit mode once entered.
     */
    private boolean boolMode;

    public WriteRequest() {
        super();
        bytes = new ArrayList<Byte>();
        bits = new ArrayList<Boolean>();
        boolMode = false;
    }

    /**
     * Replaces rather than appends, discarding every byte added earlier. A null array throws
     * NullPointerException and bit mode throws IllegalArgumentException, both before the list is
     * touched. An empty array leaves the list empty, so addBit is still allowed afterwards.
     */
    public void setBuffer(final byte[] value) {
        if (value == null) {
            throw new NullPointerException();
        }
        if (boolMode) {
            throw new IllegalArgumentException("Boolean values can’t transfer with other data types!");
        }
        boolMode = false;
        bytes.clear();
        // Drops spare capacity left by the earlier contents before the list is refilled.
        bytes.trimToSize();
        for (int i = 0; i < value.length; i++) {
            bytes.add(value[i]);
        }
    }

    /**
     * Permitted while the byte list is empty or bit mode is already on, so addByte(new byte[0])
     * followed by addBit still works.
     */
    public void addBit(boolean value) {
        if ((bytes.size() == 0) || boolMode) {
            boolMode = true;
            bits.add(value);
        } else {

            throw new IllegalArgumentException("Boolean values can’t transfer with other data types!");
        }
    }

    /**
     * An empty array still turns bit mode on, which from then on blocks every byte adder.
     */
    public void addBit(boolean[] value) {
        if ((bytes.size() == 0) || boolMode) {
            boolMode = true;
            for (boolean bitValue : value) {
                bits.add(bitValue);
            }
        } else {
            throw new IllegalArgumentException("Boolean values can’t transfer with other data types!");
        }
    }

    public void addByte(byte value) {
        // Byte adders check only boolMode, so output from different byte adders can be mixed in
        // any order.
        if (!boolMode) {
            bytes.add(value);
        } else {
            throw new IllegalArgumentException("Boolean values can’t transfer with other data types!");
        }
    }

    public void addByte(byte[] value) {
        if (!boolMode) {
            for (byte b : value) {
                bytes.add(b);
            }
        } else {
            throw new IllegalArgumentException("Boolean values can’t transfer with other data types!");
        }
    }

    /**
     * Keeps elements 2 and 3 of the array from int32ToBytes and drops elements 0 and 1, so each
     * word adds exactly two bytes.
     */
    public void addWord(int value) {
        if (!boolMode) {
            byte[] b = MPI_Device.Telegram.int32ToBytes(value);
            bytes.add(b[2]);
            bytes.add(b[3]);
        } else {
            throw new IllegalArgumentException("Boolean values can’t transfer with other data types!");
        }
    }

    public void addWord(int[] value) {
        if (!boolMode) {
            for (int word : value) {
                byte[] b = MPI_Device.Telegram.int32ToBytes(word);
                bytes.add(b[2]);
                bytes.add(b[3]);
            }
        } else {
            throw new IllegalArgumentException("Boolean values can’t transfer with other data types!");
        }
    }

    /**
     * Appends every element int32ToBytes returns for the long, in the order that helper gives.
     */
    public void addDWord(long value) {
        if (!boolMode) {
            for (byte b : MPI_Device.Telegram.int32ToBytes(value)) {
                bytes.add(b);
            }
        } else {
            throw new IllegalArgumentException("Boolean values can’t transfer with other data types!");
        }
    }

    public void addDWord(long[] value) {
        if (!boolMode) {
            for (long dword : value) {
                for (byte b : MPI_Device.Telegram.int32ToBytes(dword)) {
                    bytes.add(b);
                }
            }
        } else {
            throw new IllegalArgumentException("Boolean values can’t transfer with other data types!");
        }
    }

    /**
     * Splits into low byte b[0] and high byte b[1], then appends high before low: 0x1234 adds 0x12
     * then 0x34, and -2 (0xFFFE) adds 0xFF then 0xFE.
     */
    public void addInt(short value) {
        if (!boolMode) {

            byte[] b = new byte[]{(byte) (value & 0x00FF), (byte) ((value & 0xFF00) >> 8)};
            bytes.add(b[1]);
            bytes.add(b[0]);
        } else {
            throw new IllegalArgumentException("Boolean values can’t transfer with other data types!");
        }
    }

    /**
     * Takes int elements, where the single-value overload takes a short.
     */
    public void addInt(int[] value) {
        if (!boolMode) {
            for (int integer : value) {
                // Only elements 2 and 3 are kept, as in addWord, so each INT adds two bytes.
                byte[] b = MPI_Device.Telegram.int32ToBytes(integer);
                bytes.add(b[2]);
                bytes.add(b[3]);
            }
        } else {
            throw new IllegalArgumentException("Boolean values can’t transfer with other data types!");
        }
    }

    /**
     * Same conversion as addDWord, so both give identical bytes for the same value.
     */
    public void addDInt(long value) {
        if (!boolMode) {
            for (byte b : MPI_Device.Telegram.int32ToBytes(value)) {
                bytes.add(b);
            }
        } else {
            throw new IllegalArgumentException("Boolean values can’t transfer with other data types!");
        }
    }

    public void addDInt(long[] value) {
        if (!boolMode) {
            for (long dint : value) {
                for (byte b : MPI_Device.Telegram.int32ToBytes(dint)) {
                    bytes.add(b);
                }
            }
        } else {
            throw new IllegalArgumentException("Boolean values can’t transfer with other data types!");
        }
    }

    /**
     * Appends every element floatToBytes returns, in its order.
     */
    public void addReal(float value) {
        if (!boolMode) {
            for (byte b : MPI_Device.Telegram.floatToBytes(value)) {
                bytes.add(b);
            }
        } else {
            throw new IllegalArgumentException("Boolean values can’t transfer with other data types!");
        }
    }

    public void addReal(float[] value) {
        if (!boolMode) {

            for ( float real : value )
            {
                for ( byte b : MPI_Device.Telegram.floatToBytes(real) )
                {
                    this.bytes.add(b);
                }
            }
        }
        else
        {
            throw new IllegalArgumentException("Boolean values can’t transfer with other data types!");
        }
    }

    /**
     * Appends every element charToBytes returns for the character.
     */
    public void addUniCodeChar(char value) {
        if (!boolMode) {
            for (byte b : MPI_Device.Telegram.charToBytes(value)) {
                bytes.add(b);
            }
        } else {
            throw new IllegalArgumentException("Boolean values can’t transfer with other data types!");
        }
    }

    public void addUniCodeChar(char[] value) {
        if (!boolMode) {
            for (char character : value) {
                for (byte b : MPI_Device.Telegram.charToBytes(character)) {
                    bytes.add(b);
                }
            }
        } else {
            throw new IllegalArgumentException("Boolean values can’t transfer with other data types!");
        }
    }

    /**
     * Reads the decimal text of value as hexadecimal, so each decimal digit becomes one nibble: 42
     * becomes 0x42, and 99 becomes 0x99, which is -103 as a signed byte. The range check comes
     * first, so an out-of-range value throws without appending.
     */
    public void addBCD8(short value) {
        if (!boolMode) {
            if ((value <= 99) && (value >= 0)) {
                bytes.add((byte) Integer.parseInt(String.valueOf(value), 16));
            } else {
                throw new IllegalArgumentException("Value not between 0 and 99");
            }
        } else {
            throw new IllegalArgumentException("Boolean values can’t transfer with other data types!");
        }
    }

    /**
     * Elements are checked one by one, so a bad element throws after the earlier ones were already
     * appended, leaving a partial payload.
     */
    public void addBCD8(short[] value) {
        if (!boolMode) {
            for (short number : value) {
                if ((number <= 99) && (number >= 0)) {
                    bytes.add((byte) Integer.parseInt(String.valueOf(number), 16));
                } else {
                    throw new IllegalArgumentException("Value not between 0 and 99");
                }
            }
        } else {
            throw new IllegalArgumentException("Boolean values can’t transfer with other data types!");
        }
    }

    /**
     * Same digit-to-nibble step on up to four digits: 1234 becomes 0x1234, which uint16ToBytes
     * then turns into the appended bytes.
     */
    public void addBCD16(short value) {
        if (!boolMode) {
            if ((value <= 9999) && (value >= 0)) {
                for (byte b : MPI_Device.Telegram.uint16ToBytes(Integer.parseInt(String.valueOf(value), 16))) {
                    bytes.add(b);
                }
            } else {
                throw new IllegalArgumentException("Value not between 0 and 9999");
            }
        } else {
            throw new IllegalArgumentException("Boolean values can’t transfer with other data types!");
        }
    }

    /**
     * As with addBCD8(short[]), an out-of-range element throws after the earlier elements were
     * appended.
     */
    public void addBCD16(short[] value) {
        if (!boolMode) {
            for (short number : value) {
                if ((number <= 9999) && (number >= 0)) {
                    for (byte b : MPI_Device.Telegram.uint16ToBytes(Integer.parseInt(String.valueOf(number), 16))) {
                        bytes.add(b);
                    }
                } else {
                    throw new IllegalArgumentException("Value not between 0 and 9999");
                }

            }
        } else {
            throw new IllegalArgumentException("Boolean values can’t transfer with other data types!");
        }
    }

    /**
     * Builds eight bytes from calendar fields, passing each field's decimal text to parseHexByte.
     * Only years 1990 to 2089 are accepted: the 1990s keep their last two digits (90 to 99), and
     * 2000 to 2089 map to 0 to 89. Any other year throws before anything is appended.
     */
    public void addDATE_AND_TIME(Calendar value) {
        if (!boolMode) {
            byte[] b = new byte[8];

            // Pads milliseconds to three digits, so 7 ms becomes "007": b[6] gets "00" and the
            // digit 7 goes to the high nibble of b[7].
            DecimalFormat numberFormat = new DecimalFormat("000");

            byte highNibble;

            int ljahr = value.get(Calendar.YEAR);
            String lmili = numberFormat.format(value.get(Calendar.MILLISECOND));
            if ((ljahr >= 1990) && (ljahr <= 2089)) {
                if (ljahr < 2000) {

                    ljahr -= 1900;
                } else {
                    ljahr -= 2000;
                }
                b[0] = MPI_Device.Telegram.parseHexByte(String.valueOf(ljahr));
                // Calendar.MONTH counts from 0 for January, hence the plus one.
                b[1] = MPI_Device.Telegram.parseHexByte(String.valueOf(value.get(Calendar.MONTH) + 1));
                b[2] = MPI_Device.Telegram.parseHexByte(String.valueOf(value.get(Calendar.DATE)));
                b[3] = MPI_Device.Telegram.parseHexByte(String.valueOf(value.get(Calendar.HOUR_OF_DAY)));
                b[4] = MPI_Device.Telegram.parseHexByte(String.valueOf(value.get(Calendar.MINUTE)));
                b[5] = MPI_Device.Telegram.parseHexByte(String.valueOf(value.get(Calendar.SECOND)));
                b[6] = MPI_Device.Telegram.parseHexByte(lmili.substring(0, 2));
                // This is the third millisecond digit. Shifting by 4 moves it into the high nibble
                // of the last byte.
                byte b7 = (byte) Integer.parseInt((lmili.substring(2, 3)));

                highNibble = (byte) (b7 << 4);
                // The low nibble holds DAY_OF_WEEK, which counts from 1 for Sunday as the PLC does.
                // For example, 123 ms on a Monday gives "12" in b[6] and 0x32 here.
                b[7] = (byte) (highNibble + value.get(Calendar.DAY_OF_WEEK));

                for (byte element : b) {
                    bytes.add(element);
                }
            } else {

                throw new IllegalArgumentException("Value not between 1990 and 2089!");
            }
        } else {

            throw new IllegalArgumentException("Boolean values can’t transfer with other data types!");
        }
    }

    /**
     * Uses the same eight-byte encoding per element. The mode check runs inside the loop, so an
     * empty array returns without checking it. A failing element throws after the earlier
     * elements' bytes were appended.
     */
    public void addDATE_AND_TIME(Calendar[] value) {
        for (Calendar calendar : value) {
            if (!boolMode) {
                byte[] b = new byte[8];

                DecimalFormat numberFormat = new DecimalFormat("000");

                byte highNibble;

                int ljahr = calendar.get(Calendar.YEAR);
                String lmili = numberFormat.format(calendar.get(Calendar.MILLISECOND));
                if ((ljahr >= 1990) && (ljahr <= 2089)) {
                    if (ljahr < 2000) {
                        ljahr -= 1900;
                    } else {
                        ljahr -= 2000;
                    }

                    b[0] = MPI_Device.Telegram.parseHexByte(String.valueOf(ljahr));
                    b[1] = MPI_Device.Telegram.parseHexByte(String.valueOf(calendar.get(Calendar.MONTH) + 1));
                    b[2] = MPI_Device.Telegram.parseHexByte(String.valueOf(calendar.get(Calendar.DATE)));
                    b[3] = MPI_Device.Telegram.parseHexByte(String.valueOf(calendar.get(Calendar.HOUR_OF_DAY)));
                    b[4] = MPI_Device.Telegram.parseHexByte(String.valueOf(calendar.get(Calendar.MINUTE)));
                    b[5] = MPI_Device.Telegram.parseHexByte(String.valueOf(calendar.get(Calendar.SECOND)));
                    b[6] = MPI_Device.Telegram.parseHexByte(lmili.substring(0, 2));

                    byte b7 = (byte) Integer.parseInt((lmili.substring(2, 3)));

                    highNibble = (byte) (b7 << 4);
                    b[7] = (byte) (highNibble + calendar.get(Calendar.DAY_OF_WEEK));

                    for (byte element : b) {
                        bytes.add(element);
                    }
                } else {
                    throw new IllegalArgumentException("Value not between 1990 and 2089!");
                }
            } else {

                throw new IllegalArgumentException("Boolean values can’t transfer with other data types!");
            }
        }
    }

}
