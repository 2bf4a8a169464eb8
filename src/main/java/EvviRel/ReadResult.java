/*
 * Carries the outcome of one read and decodes typed values from its byte data. The outcome
 * includes the echoed request parameters, a success flag, a message, the first exception seen, and
 * the data as either a byte array or a boolean array. Package code fills it through
 * package-private setters, and callers read it through the public accessors. Each typed getter
 * comes in two forms: one reads at a shared cursor and advances it by the value's width, and the
 * other reads at an explicit offset without moving the cursor. DataAvailable reports whether the
 * cursor has reached the end of the data.
 */
package EvviRel;

import MPI_Device.BcdEncoder;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class ReadResult {

    private eRegion region; // merker,DB, etc.
    private int DB; //nr of DB
    private int startByte; // first Byte to read
    private int len; //Length of Buffer to read
    private byte bit; //bit 0..7
    private String message;
    private boolean hasWorked;
    /**
     * Source for every get_ method, whether cursor-based or offset-based.
     */
    private byte[] buffer;
    /**
     * Used when isBit is set. No getter reads it; only BufferLen and DataAvailable look at it.
     */
    private boolean[] bufferbool;
    private Object tag; // some custom object
    private boolean isBit;
    /**
     * Cursor for the no-argument getters. It starts at 0 and only moves forward, because nothing
     * in this class resets it.
     */
    private int position;
    private Exception innerException;

    public Exception InnerException() {
        return innerException;
    }

    /**
     * Keeps only the first exception and ignores later calls, so the earliest failure is the one
     * reported.
     */
    final void setInnerException(Exception innerException) {
        if (this.innerException == null) // only set first innerException !
        {
            this.innerException = innerException;
        }
    }

    public String Message() {
        return message;
    }

    final void setMessage(String message) {
        this.message = message;
    }

    public eRegion Region() {
        return region;
    }

    final void setRegion(eRegion region) {
        this.region = region;
    }

    public int DB() {
        return DB;
    }

    final void setDB(int DB) {
        this.DB = DB;
    }

    public int StartByte() {
        return startByte;
    }

    final void setStartByte(int startByte) {
        this.startByte = startByte;
    }

    public int Len() {
        return len;
    }

    final void setLen(int len) {
        this.len = len;
    }

    public byte Bit() {
        return bit;
    }

    final void setBit(byte bit) {
        this.bit = bit;
    }

    public boolean HasWorked() {
        return hasWorked;
    }

    final void setHasWorked(boolean hasWorked) {
        this.hasWorked = hasWorked;
    }

    public byte[] Buffer() {
        return buffer;
    }

    public boolean[] Bufferbool() {
        return bufferbool;
    }

    final void setBufferbool(boolean[] bufferbool) {
        this.bufferbool = bufferbool;
    }

    final void setBuffer(byte[] buffer) {
        this.buffer = buffer;
    }

    public Object Tag() {
        return tag;
    }

    final void setTag(Object tag) {
        this.tag = tag;
    }

    public boolean IsBit() {
        return isBit;
    }

    final void setIsBit(boolean isBit) {
        this.isBit = isBit;

    }

    /**
     * Returns the length of whichever array isBit selects, or 0 when that array is null. The other
     * array is ignored even if it is set.
     */
    public int BufferLen() {
        if (isBit) {
            if (bufferbool == null) {
                return 0;
            } else {
                return bufferbool.length;
            }
        } else {
            if (buffer == null) {
                return 0;
            } else {
                return buffer.length;
            }
        }
    }

    /**
     * True while the cursor is before the end of the selected array. For example, with a 4-byte
     * buffer, one get_INT moves position to 2 and this returns true; a second get_INT moves it to
     * 4 and this returns false.
     */
    public boolean DataAvailable() {
        if (isBit) {
            if (bufferbool == null) {
                return false;
            }
            if (position >= bufferbool.length) {
                return false;
            }
        } else {
            if (buffer == null) {
                return false;
            }
            if (position >= buffer.length) {
                return false;
            }
        }
        return true;
    }

    /**
     * Like every cursor getter here, this advances position first and checks afterwards. On
     * failure the cursor has therefore already moved past the end. On success it returns the byte
     * at the old cursor.
     */
    public byte get_Byte() {
        position++;
        if (position > buffer.length) {
            throw new IllegalArgumentException("Not enough Data in Buffer at current Position!" + System.getProperty("line.separator") + "You try to read too many bytes from buffer, Please note function 'DataAvailable'");

        }
        return buffer[position - 1];
    }

    /**
     * Offset getters leave position untouched and check only that the value ends within the
     * buffer.
     */
    public byte get_Byte(int offset) {
        if (offset + 1 > buffer.length) {
            throw new IllegalArgumentException("Not enough Data in Buffer at spec. Position!" + System.getProperty("line.separator") + "You try to read too many bytes from buffer, Please note function 'DataAvailable'");

        }
        return buffer[offset];
    }

    /**
     * Reads the two bytes at the old cursor and decodes them as a signed word with BcdEncoder.
     */
    public int get_INT() {
        position += 2;
        if (position > buffer.length) {
            throw new IllegalArgumentException("Not enough Data in Buffer at current Position!" + System.getProperty("line.separator") + "You try to read too many bytes from buffer, Please note function 'DataAvailable'");

        }
        return BcdEncoder.readSignedWord(buffer, position - 2);
    }

    public int get_INT(int offset) {
        if (offset + 2 > buffer.length) {
            throw new IllegalArgumentException("Not enough Data in Buffer at spec. Position!" + System.getProperty("line.separator") + "You try to read too many bytes from buffer, Please note function 'DataAvailable'");

        }
        return BcdEncoder.readSignedWord(buffer, offset);
    }

    /**
     * Consumes four bytes and returns the signed double word as a long.
     */
    public long get_DINT() {
        position += 4;
        if (position > buffer.length) {
            throw new IllegalArgumentException("Not enough Data in Buffer at current Position!" + System.getProperty("line.separator") + "You try to read too many bytes from buffer, Please note function 'DataAvailable'");

        }
        return BcdEncoder.readSignedDWord(buffer, position - 4);
    }

    public long get_DINT(int offset) {
        if (offset + 4 > buffer.length) {
            throw new IllegalArgumentException("Not enough Data in Buffer at spec. Position!" + System.getProperty("line.separator") + "You try to read too many bytes from buffer, Please note function 'DataAvailable'");

        }
        return BcdEncoder.readSignedDWord(buffer, offset);
    }

    /**
     * Same cursor rule as get_DINT, but decoded with BcdEncoder.readDWord instead of the signed
     * reader.
     */
    public long get_DWORD() {
        position += 4;
        if (position > buffer.length) {
            throw new IllegalArgumentException("Not enough Data in Buffer at current Position!" + System.getProperty("line.separator") + "You try to read too many bytes from buffer, Please note function 'DataAvailable'");

        }
        return BcdEncoder.readDWord(buffer, position - 4);
    }

    public long get_DWORD(int offset) {
        if (offset + 4 > buffer.length) {
            throw new IllegalArgumentException("Not enough Data in Buffer at spec. Position!" + System.getProperty("line.separator") + "You try to read too many bytes from buffer, Please note function 'DataAvailable'");

        }
        return BcdEncoder.readDWord(buffer, offset);
    }

    /**
     * Two bytes at offset, decoded with BcdEncoder.readWord, and the cursor stays put.
     */
    public int get_WORD(int offset) {
        if (offset + 2 > buffer.length) {
            throw new IllegalArgumentException("Not enough Data in Buffer at spec. Position!" + System.getProperty("line.separator") + "You try to read too many bytes from buffer, Please note function 'DataAvailable'");

        }
        return BcdEncoder.readWord(buffer, offset);
    }

    public int get_WORD() {
        position += 2;
        if (position > buffer.length) {
            throw new IllegalArgumentException("Not enough Data in Buffer at current Position!" + System.getProperty("line.separator") + "You try to read too many bytes from buffer, Please note function 'DataAvailable'");

        }
        return BcdEncoder.readWord(buffer, position - 2);
    }

    /**
     * The int from readWord is narrowed to char, so only its low 16 bits survive.
     */
    public char get_UniCodeChar(int offset) {
        if (offset + 2 > buffer.length) {
            throw new IllegalArgumentException("Not enough Data in Buffer at current Position!" + System.getProperty("line.separator") + "You try to read too many bytes from buffer, Please note function 'DataAvailable'");

        }
        return (char) BcdEncoder.readWord(buffer, offset);
    }

    public char get_UniCodeChar() {
        position += 2;
        if (position > buffer.length) {
            throw new IllegalArgumentException("Not enough Data in Buffer at current Position!" + System.getProperty("line.separator") + "You try to read too many bytes from buffer, Please note function 'DataAvailable'");

        }
        return (char) BcdEncoder.readWord(buffer, position - 2);
    }

    /**
     * Consumes four bytes and decodes them as a float with BcdEncoder.readReal.
     */
    public float get_REAL() {
        position += 4;
        if (position > buffer.length) {
            throw new IllegalArgumentException("Not enough Data in Buffer at current Position!" + System.getProperty("line.separator") + "You try to read too many bytes from buffer, Please note function 'DataAvailable'");

        }
        return BcdEncoder.readReal(buffer, position - 4);
    }

    public float get_REAL(int offset) {
        if (offset + 4 > buffer.length) {
            throw new IllegalArgumentException("Not enough Data in Buffer at current Position!" + System.getProperty("line.separator") + "You try to read too many bytes from buffer, Please note function 'DataAvailable'");

        }
        return BcdEncoder.readReal(buffer, offset);
    }

    /**
     * Reads each byte as two decimal digits, with the high nibble as tens and the low nibble as
     * units, and lets the first byte supply the hundreds. For 0x27 0x34 that gives 27 and 34, so
     * 27*100+34 = 2734. Nibbles above 9 are not rejected: 0x1A counts as 10+10 = 20.
     */
    public int get_BCD16() {
        position += 2;
        if (position > buffer.length) {
            throw new IllegalArgumentException("Not enough Data in Buffer at current Position!" + System.getProperty("line.separator") + "You try to read too many bytes from buffer, Please note function 'DataAvailable'");

        }
        // Z.B. 0x27 0x34
        int erste = (buffer[position - 2] & 0x0f) + (10 * ((buffer[position - 2] >> 4) & 0x0f));
        int zweite = (buffer[position - 1] & 0x0f) + (10 * ((buffer[position - 1] >> 4) & 0x0f));
        return erste * 100 + zweite;


    }

    /**
     * Same decoding as the cursor version, applied to offset and offset+1.
     */
    public int get_BCD16(int offset) {
        if (offset + 2 > buffer.length) {
            throw new IllegalArgumentException("Not enough Data in Buffer at current Position!" + System.getProperty("line.separator") + "You try to read too many bytes from buffer, Please note function 'DataAvailable'");

        }
        // Z.B. 0x27 0x34
        int erste = (buffer[offset] & 0x0f) + (10 * ((buffer[offset] >> 4) & 0x0f));
        int zweite = (buffer[offset + 1] & 0x0f) + (10 * ((buffer[offset + 1] >> 4) & 0x0f));
        return erste * 100 + zweite;

    }

    /**
     * Decodes one BCD byte at the cursor and advances the cursor. The sum goes through a decimal
     * string into Byte.parseByte, which throws NumberFormatException when the nibbles add up to
     * more than 127; for example, 0xFF gives 15+150 = 165.
     */
    private byte readBcdByte() {
        position++;
        if (position > buffer.length) {
            throw new IllegalArgumentException("Not enough Data in Buffer at current Position!" + System.getProperty("line.separator") + "You try to read too many bytes from buffer, Please note function 'DataAvailable'");

        }
        return Byte.parseByte(Integer.toString((buffer[position - 1] & 0x0f) + (10 * ((buffer[position - 1] >> 4) & 0x0f))));

    }

    /**
     * Same decoding as readBcdByte at a fixed offset, without moving the cursor.
     */
    private byte readBcdByteAt(int offset) {
        if (offset + 1 > buffer.length) {
            throw new IllegalArgumentException("Not enough Data in Buffer at current Position!" + System.getProperty("line.separator") + "You try to read too many bytes from buffer, Please note function 'DataAvailable'");

        }
        return Byte.parseByte(Integer.toString((buffer[offset] & 0x0f) + (10 * ((buffer[offset] >> 4) & 0x0f))));

    }

    /**
     * Decodes eight BCD bytes at the cursor as year, month, day, hour, minute, second and two
     * millisecond bytes. The cursor advances by eight. The bounds check runs before any read, so
     * position is unchanged when fewer than eight bytes remain.
     */
    public Calendar get_DATE_AND_TIME() {
        if (position + 8 > buffer.length) {
            throw new IllegalArgumentException("Not enough Data in Buffer at current Position!" + System.getProperty("line.separator") + "You try to read too many bytes from buffer, Please note function 'DataAvailable'");
        }

        int Year = this.readBcdByte();
        byte Month = this.readBcdByte();
        byte Day = this.readBcdByte();
        byte Hours = this.readBcdByte();
        byte Minutes = this.readBcdByte();
        byte Seconds = this.readBcdByte();

        // The seventh byte supplies hundreds and tens of milliseconds. The eighth adds only its
        // tens digit, taken as the first character of its decimal form when it is 10 or more, and
        // 0 otherwise. For example, 0x12 0x34 gives 12*10 = 120 plus 3, so 123 ms.
        int ten = readBcdByte() * 10;
        byte tmpbyte;
        byte SecFracSec_Units = 0;
        if ((tmpbyte = readBcdByte()) > 9) {
            SecFracSec_Units = Byte.parseByte(String.valueOf(tmpbyte).substring(0, 1));
        }

        int Msecs = ten + SecFracSec_Units;

        // Two-digit years below 90 map to 20xx and the rest to 19xx, so 0x24 becomes 2024 and 0x95
        // becomes 1995.
        if (Year < 90) {
            Year += 2000;
        } else {
            Year += 1900;
        }

        // A new GregorianCalendar starts at the current time in the default time zone, and then
        // every field from year to millisecond is overwritten. Calendar.MONTH counts from zero,
        // hence Month - 1.
        Calendar c = new GregorianCalendar();
        c.set(Calendar.YEAR, Year);
        c.set(Calendar.MONTH, Month - 1);
        c.set(GregorianCalendar.DAY_OF_MONTH, Day);
        c.set(GregorianCalendar.HOUR_OF_DAY, Hours);
        c.set(GregorianCalendar.MINUTE, Minutes);
        c.set(GregorianCalendar.SECOND, Seconds);
        c.set(GregorianCalendar.MILLISECOND, Msecs);
        return c;
    }

    /**
     * Reads the same layout from offset to offset+7 without moving the cursor.
     */
    public Calendar get_DATE_AND_TIME(int offset) {
        if (offset + 8 > buffer.length) {
            throw new IllegalArgumentException("Not enough Data in Buffer at current Position!" + System.getProperty("line.separator") + "You try to read too many bytes from buffer, Please note function 'DataAvailable'");
        }
        int Year = this.readBcdByteAt(offset);
        byte Month = this.readBcdByteAt(offset + 1);
        byte Day = this.readBcdByteAt(offset + 2);
        byte Hours = this.readBcdByteAt(offset + 3);
        byte Minutes = this.readBcdByteAt(offset + 4);
        byte Seconds = this.readBcdByteAt(offset + 5);

        int ten = readBcdByteAt(offset + 6) * 10;
        // Integer division takes the tens digit here, so 34/10 = 3. This matches the cursor
        // version for decoded values 0 to 99.
        byte SecFracSec_Units = readBcdByteAt(offset + 7);
        int Msecs = ten + SecFracSec_Units / 10;

        if (Year < 90) {
            Year += 2000;
        } else {
            Year += 1900;
        }

        Calendar c = new GregorianCalendar();
        c.set(Calendar.YEAR, Year);
        c.set(Calendar.MONTH, Month - 1);
        c.set(GregorianCalendar.DAY_OF_MONTH, Day);
        c.set(GregorianCalendar.HOUR_OF_DAY, Hours);
        c.set(GregorianCalendar.MINUTE, Minutes);
        c.set(GregorianCalendar.SECOND, Seconds);
        c.set(GregorianCalendar.MILLISECOND, Msecs);
        return c;
    }
}
