package EvviRel;

import java.util.HashMap;
import java.util.Map;

/**
 * Stores a collection of read results
 */
public class ReadItemResultCollection {

    public ReadItemResultCollection() {
    }

    private boolean optimize = false;
    private Map<String, ReadItemResult> resultsByKey = new HashMap<>();
    private Exception exception;
    private String message;

    /**
     * Derives a result entry from the request, including its byte length and read index; an
     * existing entry with the same key is replaced.
     */
    final void addResult(ReadItemRequest request) {
        ReadItemResult ri = new ReadItemResult();
        ri.setBit(request.getBit());
        ri.setDB(request.getDB());
        ri.setIsBit((request.getDataType() == eDataType.BIT));
        if (ri.IsBit()) {
            // Rounds bits up to whole bytes including the bit offset; for example 5 bits starting
            // at bit 6 span 11 bits, which is 2 bytes.
            ri.setLen(((request.getQuantity() + request.getBit()) / 8) + (((request.getQuantity() + request.getBit()) % 8) > 0 ? 1 : 0));
        } else {
            ri.setLen(getDataTypeSize(request.getDataType()) * request.getQuantity());
        }
        ri.setRegion(request.getRegion());
        ri.setStartByte(request.getStartByte());
        ri.setTag(request.getTag());
        ri.setItemkey(request.getItemkey());
        ri.setQuantity(request.getQuantity());
        ri.setDataType(request.getDataType());
        ri.setIndex(request.index);

        resultsByKey.put(ri.Itemkey(), ri);
    }

    
    /**
     * Byte size of one element; unlisted types count as 1 byte.
     */
    private static int getDataTypeSize(eDataType dataType) {
        try {
            switch (dataType) {
                case BIT:
                    return 1;
                case BYTE:
                    return 1;
                case RAWDATA:
                    return 1;
                case BCD:
                    return 2;
                case WORD:
                    return 2;
                case INT:
                    return 2;
                case DWORD:
                    return 4;
                case DINT:
                    return 4;
                case REAL:
                    return 4;
                case DATETIME:
                    return 8;
                case UNICODECHAR:
                    return 2;
                default:
                    return 1;
            }
        } catch (Exception ex) {
            return 0;
        }
    }


    final Map<String, ReadItemResult> getResultsByKey() {
        return resultsByKey;
    }

    /**
     * Returns a Single item results.
     *
     * @param reqKey item key provided by the user.
     * @param found Passed an boolean array by reference. If the element did
     * exist then a TRUE value is written into the first element, and if not a
     * FALSE value is stored.
     * @return Individual result with the data read in the Buffer property. If
     * the element is not found, a new result is returned, which does not return
     * any values. By cons the boolen array, which is passed by reference, in
     * the parameter found will hold 1 element with a FALSE value
     */
    public ReadItemResult getReadItemResult(String reqKey, Boolean found[]) {
        ReadItemResult res = new ReadItemResult();
        if (resultsByKey.containsKey(reqKey)) {
            // Returns the stored instance, so changes made to it are visible through this
            // collection.
            res = resultsByKey.get(reqKey);
            found[0] = true;
        } else {
            found[0] = false;
        }
        return res;
    }

    /**
     * Returns all Items_Results
     */
    public ReadItemResult[] getReadItemResult() {
        return resultsByKey.values().toArray(new ReadItemResult[resultsByKey.values().size()]);
    }

    /**
     * Never set to true in this class, so it always returns false.
     */
    public boolean getIsOptimize() {
        return optimize;
    }

    /**
     * Inner Exception of error.
     */
    public Exception InnerException() {
        return exception;
    }

    /**
     * Keeps only the first exception reported.
     */
    final void setInnerException(Exception innerException) {
        if (exception == null) {
            exception = innerException;
        }
    }

    /**
     * Info Message
     */
    public String Message() {
        return message;
    }

    final void setMessage(String value) {
        message = value;
    }

}
