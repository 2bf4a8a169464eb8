package EvviRel;

/**
 * Stores an description of a single or multiple items of a PLC CPU that are to be read out.
 */
public class ReadItemRequest implements Comparable<ReadItemRequest> {

    public ReadItemRequest() {
    }

    private eRegion region;
    private int db;
    private int startByte;
    private byte bit;
    private Object tag;
    private String itemkey;
    private eDataType dataType;
    private int quantity;
    /**
     * Set by ReadItemRequestCollection.optimize to the position of the ReadRequest that carries
     * this item's data.
     */
    int index;

    /**
     * Number of elements to be read
     */
    final int getQuantity() {
        return quantity;
    }

    public void setQuantity(int value) {
        quantity = value;
    }

    /**
     * Data type of data
     */
    final eDataType getDataType() {
        return dataType;
    }

    public void setDataType(eDataType value) {
        dataType = value;
    }

    /**
     * User defined ID
     */
    final String getItemkey() {
        return itemkey;
    }

    public void setItemkey(String value) {
        itemkey = value;
    }

    /**
     * Only used when dataType is Bit. Specifies the bit offset. Range: 0 to 7.
     */
    final byte getBit() {
        return bit;
    }

    /**
     * Throws for values outside 0..7; the stored bit is left unchanged on rejection.
     */
    public void setBit(byte value) throws Exception {
        if (value >= 0 && value <= 7) {
            bit = value;
        } else {
            throw new Exception("Bit out of range! Value not between 0 and 7!");
        }
    }

    /**
     * Byte field region ("Merkerstart", "Datenbaustein", ... according to specifications in the data sheet of the PLC).
     */
    final eRegion getRegion() {
        return region;
    }

    public void setRegion(eRegion value) {
        region = value;
    }

    /**
     * Datenbaustein-Nummer
     */
    final int getDB() {
        return db;
    }

    /**
     * Accepts 0..9999 only; anything else throws and keeps the previous value.
     */
    public void setDB(int value) {
        if (value >= 0 && value <= 9999) {
            db = value;
        } else {
            throw new IllegalArgumentException("Value not between 0 and 9999");
        }
    }

    /**
     * StartByte address of the data.
     */
    final int getStartByte() {
        return startByte;
    }

    /**
     * No range check here; ReadItemRequestCollection.addReadItemRequest rejects negative values.
     */
    public void setStartByte(int value) {
        startByte = value;
    }

    /**
     * Länge (has no effect)
     */
    public void setLen(int value) {
    }

    final Object getTag() {
        return tag;
    }

    public void setTag(Object value) {
        tag = value;
    }

    /**
     * Packed ordering key built in optimize: region first, then DB, then start byte, so sorting
     * groups items that can share one read.
     */
    long sortKey;

    /**
     * Used to sort items during optimization.
     */
    public int compareTo(ReadItemRequest o) {
        int order;
        if (this.sortKey < o.sortKey) {
            order = -1;
        } else if (this.sortKey == o.sortKey) {
            order = 0;
        } else if (this.sortKey > o.sortKey) {
            order = 1;
        } else {
            order = 0;

        }
        return order;
    }

}
