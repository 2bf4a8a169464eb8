/*
 * Holds the parameters of one PLC read: region, DB number, start byte, length, bit index, a
 * bit-read flag and a caller tag. Callers fill it through public setters, and code inside EvviRel
 * reads it back through package-private getters. Only the DB number and bit index are validated.
 */
package EvviRel;

/**
 * A container class for a read request
 */
public class ReadRequest {
    private eRegion region; // merker,DB, etc.
    private int DB; //nr of DB
    private int startByte; // first Byte to read
    private int len; //Length of Buffer to read
    private byte bit; //bit 0..7
    private Object tag; // some custom object 
    private boolean isBit;

    public ReadRequest() {
    }

    final eRegion getRegion() {
        return region;
    }

    public void setRegion(eRegion region) {
        this.region = region;
    }

    final int getDB() {
        return DB;
    }

    /**
     * Rejects values outside 0..9999 with an unchecked exception, and the previous DB number is
     * kept.
     */
    public void setDB(int DB) {
        if ((DB < 0) || (DB > 9999)) {
            throw new IllegalArgumentException("Value not between 0 and 9999");
        }
        this.DB = DB;
    }

    final int getStartByte() {
        return startByte;
    }

    public void setStartByte(int startByte) {
        this.startByte = startByte;
    }

    final int getLen() {
        return len;
    }

    public void setLen(int len) {
        this.len = len;
    }

    final byte getBit() {
        return bit;
    }

    /**
     * Unlike setDB, this throws a checked Exception, so callers must catch or declare it. The old
     * bit stays in place on rejection.
     */
    public void setBit(byte bit) throws Exception {
        if (bit < 0 || bit > 7) {
            throw new Exception("Bit out of range! Value not between 0 and 7!");
        } else {
            this.bit = bit;
        }

    }

    final Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    final boolean getIsBit() {
        return isBit;
    }

    public void setIsBit(boolean isBit) {
        this.isBit = isBit;

    }
}
