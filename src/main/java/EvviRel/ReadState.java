/*
 * Bundles a fresh ReadResult with offset and count ints, both starting at zero.
 */
package EvviRel;

final class ReadState {
    ReadResult result;
    int offset;
    int count;
    
    public ReadState() {
        super();
        result = new ReadResult();
    }
}
