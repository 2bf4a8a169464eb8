/*
 * Holds the result of one pending operation: a text value, a success flag, a byte array, an array
 * of byte blocks and an error. Getters and setters are package-private plain accessors, and arrays
 * are stored and returned as the same references.
 */
package EvviRel;

final class PendingResult  {
    
    private String value;
    private boolean success;
    private byte[] data;
    private byte[][] blocks;

    private Exception error;

    /**
     * Only the first non-null error sticks; later calls leave it unchanged, so the earliest cause
     * is kept.
     */
    final void setError(Exception value) {
        if (error == null) {
            error = value;
        }
    }

    public PendingResult() {
        super();
    }


    final String getValue() {
        return this.value;
    }

    final void setValue(String value) {
        this.value = value;
    }


    final boolean isSuccess() {
        return this.success;
    }

    final void setSuccess(boolean value) {
        this.success = value;
    }


    final byte[] getData() {
        return this.data;
    }

    final void setData(byte[] value) {
        this.data = value;
    }


    final byte[][] getBlocks() {
        return this.blocks;
    }

    final void setBlocks(byte[][]value) {
        this.blocks = value;
    }


   }
