/*
 * Carries the outcome of one write: the target region, DB, start byte and bit, a message, a worked
 * flag, an opaque tag and an error. Setters are package-private and getters public, so only this
 * package fills a result in.
 */
package EvviRel;

public class WriteResult {
    private Exception error;
    public Exception InnerException() {
        return error;
    }
/**
 * Keeps the first non-null error; once one is stored, later calls leave it unchanged.
 */
final void setError(Exception value) {
        if (error == null) {
            error = value;
        }
    }
    public WriteResult() {
        super();
    }
    private eRegion region;

    public eRegion Region() {
        return region;
    }

    final void setRegion(eRegion value) {
        region = value;
    }
    private int db;

    public int DB() {
        return db;
    }

    final void setDB(int value) {
        db = value;
    }
    private int startByte;

    public int StartByte() {
        return startByte;
    }

    final void setStartByte(int value) {
        startByte = value;
    }
    private byte bit;

    public boolean IsBit() {
        return false;
    }

    public byte Bit() {
        return bit;
    }

    final void setBit(byte value) {
        bit = value;
    }
    private String message;

    public String Message() {
        return message;
    }

    final void setMessage(String value) {
        message = value;
    }
    private boolean hasWorked;

    public boolean HasWorked() {
        return hasWorked;
    }

    final void setHasWorked(boolean value) {
        hasWorked = value;
    }
    private Object tag;

    public Object Tag() {
        return tag;
    }

    final void setTag(Object value) {
        tag = value;
    }


}
