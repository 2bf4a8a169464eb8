package EvviRel;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Stores a result.
 */
public class ReadItemResult {

    public ReadItemResult() {
    }

    private eRegion region;
    private int db;
    private int startByte;
    private int len;
    private byte bit;
    private String message;
    /**
     * Boxed Boolean, so HasWorked() throws NullPointerException from unboxing until setHasWorked
     * has been called.
     */
    private Boolean hasWorked;
    private byte[] buffer;
    private boolean bufferBool[];
    private Object tag;
    private boolean isBit;
    private String itemkey;
    private eDataType dataType;
    private int quantity;
    private int index;
    private Exception exception;

    
    /**
     * Decodes a BCD coded byte into 2 decimal digits
     *
     * @param startIndex Index of the byte to be converted.
     * @return decoded value
     * @throws IllegalArgumentException If there is no byte at the startIndex position in the buffer.
     */
    private byte decodeBcd(int startIndex) {
        // Needs one byte at startIndex; throws IllegalArgumentException otherwise.
        if ((startIndex + 1) > buffer.length) {
            throw new IllegalArgumentException("Not enough data in buffer at current position!");
        }

        // Combines the two nibbles as tens and ones; for example 0x45 gives 4*10 + 5 = 45. Values
        // up to 127 parse as a byte, larger ones throw NumberFormatException.
        return Byte.parseByte(Integer.toString((buffer[startIndex] & 0x0f) + 10 * ((buffer[startIndex] >> 4) & 0x0f)));
    }

    /**
     * Exception of readout
     */
    public Exception InnerException() {
        return exception;
    }

    final void setInnerException(Exception value) {
        if (exception == null) {
            exception = value;
        }
    }

    /**
     * Byte field region (Merkerstart, Datenbaustein, ...)
     */
    public eRegion Region() {
        return region;
    }

    final void setRegion(eRegion value) {
        region = value;
    }

    /**
     * Datenbaustein-Nummer (byte field region "Datenbaustein")
     */
    public int DB() {
        return db;
    }

    final void setDB(int value) {
        db = value;
    }

    /**
     * start byte in bytefield
     */
    public int StartByte() {
        return startByte;
    }

    final void setStartByte(int value) {
        startByte = value;
    }

    /**
     * Anzahl Bytes
     */
    public int Len() {
        return len;
    }

    final void setLen(int value) {
        len = value;
    }

    /**
     * Bitposition in Startbyte
     */
    public byte Bit() {
        return bit;
    }

    final void setBit(byte value) {
        bit = value;
    }

    /**
     * Message
     */
    public String Message() {
        return message;
    }

    final void setMessage(String value) {
        this.message = value;
    }

    /**
     * Process has worked correctly (true) or received an exception (false)
     */
    public boolean HasWorked() {
        return hasWorked;
    }

    final void setHasWorked(boolean value) {
        hasWorked = value;
    }

    /**
     * result buffer
     */
    public byte[] Buffer() {
        // Returns the internal array, so caller changes alter this result.
        return buffer;
    }

    /**
     * 
     * result buffer as bool[]
     */
    public boolean[] Bufferbool() {
        return bufferBool;
    }

    final void setBufferBool(boolean[] value) {
        bufferBool = value;
    }

    final void setBuffer(byte[] value) {
        buffer = value;
    }

    /**
     * Free variable reference
     */
    public Object Tag() {
        return tag;
    }

    final void setTag(Object value) {
        tag = value;
    }

    /**
     * Indicates whether the data is bit data
     */
    public boolean IsBit() {
        return isBit;
    }

    final void setIsBit(boolean value) {
        isBit = value;
    }

    /**
     * Individual key.
     */
    public String Itemkey() {
        return itemkey;
    }

    final void setItemkey(String value) {
        itemkey = value;
    }

    /**
     * Data type of data
     */
    public eDataType DataType() {
        return dataType;
    }

    final void setDataType(eDataType value) {
        dataType = value;
    }

    /**
     * Number of elements to be read
     */
    public int Quantity() {
        return quantity;
    }

    final void setQuantity(int value) {
        quantity = value;
    }

    final int getIndex() {
        return index;
    }

    final void setIndex(int value) {
        index = value;
    }

    /**
     * Length of data in the buffer
     */
    public int BufferLen() {
        // For bit data the length counts booleans in bufferBool, otherwise bytes in buffer; a
        // missing buffer counts as 0.
        if (isBit) {
            if (bufferBool == null) {
                return 0;
            } else {
                return bufferBool.length;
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
     * Returns the data from the result buffer according to the data type defined in dataType.
     *
     * @return Type of data depending on the value of the field DataType
     * @throws Exception Wrong readout
     */
    public Object getValue() throws Exception {
        
        Object[] valueList = null;
        int bufferPosition = 0;
        int bytesRead = 0;
        if (HasWorked()) {
            valueList = new Object[this.quantity];
            for (int itemPosition = 0; itemPosition < this.quantity; itemPosition++) {
                switch (this.dataType) {
                    case BIT:
                        // Bit values come from bufferBool, one entry per element.
                        valueList[itemPosition] = bufferBool[bufferPosition];
                        bytesRead = 1;
                        break;
                    case BYTE:
                        if ((bufferPosition + 1) > buffer.length) {
                            throw new Exception("Not enough data in buffer at spec. position!");
                        }

                        valueList[itemPosition] = buffer[bufferPosition];
                        bytesRead = 1;
                        break;
                    case RAWDATA:
                        // No bounds check here, so a short buffer fails with
                        // ArrayIndexOutOfBoundsException rather than the message used for BYTE.
                        valueList[itemPosition] = buffer[bufferPosition];
                        bytesRead = 1;
                        break;
                    case BCD:
                        if ((bufferPosition + 2) > buffer.length) {
                            throw new IllegalArgumentException("Not enough data in buffer at current position!");
                        }

                        // Each byte is decoded to its two decimal digits; for example bytes 0x12
                        // 0x34 give 12 and 34, which make 1234.
                        int upper = (buffer[bufferPosition] & 0x0f) + 10 * ((buffer[bufferPosition] >> 4) & 0x0f);
                        int lower = (buffer[bufferPosition + 1] & 0x0f) + 10 * ((buffer[bufferPosition + 1] >> 4) & 0x0f);
                        // The lower pair always keeps its two digits, so 0x12 0x05 gives 1205.
                        valueList[itemPosition] = upper * 100 + lower;
                        bytesRead = 2;
                        break;
                    case INT:
                        if ((bufferPosition + 2) > buffer.length) {
                            throw new IllegalArgumentException("Not enough data in buffer at spec. position!");
                        }

                        valueList[itemPosition] = MPI_Device.BcdEncoder.toInt(buffer, bufferPosition);
                        bytesRead = 2;
                        break;
                    case DINT:
                        if ((bufferPosition + 4) > buffer.length) {
                            throw new IllegalArgumentException("Not enough data in buffer at spec. position!");
                        }

                        valueList[itemPosition] = MPI_Device.BcdEncoder.toDInt(buffer, bufferPosition);
                        bytesRead = 4;
                        break;
                    case WORD:
                        if ((bufferPosition + 2) > buffer.length) {
                            throw new IllegalArgumentException("Not enough data in buffer at spec. position!");
                        }

                        valueList[itemPosition] = MPI_Device.BcdEncoder.toWord(buffer, bufferPosition);
                        bytesRead = 2;
                        break;
                    case DWORD:
                        if ((bufferPosition + 4) > buffer.length) {
                            throw new IllegalArgumentException("Not enough data in buffer at spec. position!");
                        }

                        valueList[itemPosition] = MPI_Device.BcdEncoder.toDWord(buffer, bufferPosition);
                        bytesRead = 4;
                        break;
                    case REAL:
                        if ((bufferPosition + 4) > buffer.length) {
                            throw new IllegalArgumentException("Not enough data in buffer at current position!");
                        }

                        valueList[itemPosition] = MPI_Device.BcdEncoder.toReal(buffer, bufferPosition);
                        bytesRead = 4;
                        break;
                    case DATETIME:
                        if ((bufferPosition + 8) > buffer.length) {
                            throw new IllegalArgumentException("Not enough data in buffer at current position!");
                        }

                        // Layout of the 8 bytes: year, month, day, hour, minute, second, the first two
                        // millisecond digits, then the third digit (high nibble) and the weekday.
                        int year = decodeBcd(bufferPosition);
                        byte month = decodeBcd(bufferPosition + 1);
                        byte day = decodeBcd(bufferPosition + 2);
                        byte hour = decodeBcd(bufferPosition + 3);
                        byte minute = decodeBcd(bufferPosition + 4);
                        byte second = decodeBcd(bufferPosition + 5);
                        byte millisFirstDigits = decodeBcd(bufferPosition + 6);
                        byte millisLastDigitAndWeekday = decodeBcd(bufferPosition + 7);
                        int milliSeconds = millisFirstDigits * 10 + millisLastDigitAndWeekday / 10;

                        // Two-digit years below 90 map to 20xx, the rest to 19xx; for example 05
                        // gives 2005 and 95 gives 1995.
                        if (year < 90) {
                            year += 2000;
                        } else {
                            year += 1900;
                        }

                        // Starts from the current time, so any field not set below keeps the local
                        // time's value.
                        Calendar cal = new GregorianCalendar();
                        cal.set(Calendar.YEAR, year);
                        // Calendar.MONTH counts from 0, so 1 is subtracted from the decoded month.
                        cal.set(Calendar.MONTH, month - 1);
                        cal.set(Calendar.DAY_OF_MONTH, day);
                        cal.set(Calendar.HOUR_OF_DAY, hour);
                        cal.set(Calendar.MINUTE, minute);
                        cal.set(Calendar.SECOND, second);
                        cal.set(Calendar.MILLISECOND, milliSeconds);

                        valueList[itemPosition] = cal;
                        bytesRead = 8;
                        break;
                    case UNICODECHAR:
                        if ((bufferPosition + 2) > buffer.length) {
                            throw new IllegalArgumentException("Not enough data in buffer at current position!");
                        }

                        valueList[itemPosition] = (char) MPI_Device.BcdEncoder.toWord(buffer, bufferPosition);
                        bytesRead = 2;
                        break;
                }

                // Advances by the size of the decoded element so the next one reads the following
                // bytes.
                bufferPosition = bufferPosition + bytesRead;
            }
        }
        return valueList;
    }

}
