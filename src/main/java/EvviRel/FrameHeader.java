/*
 * Pairs a protocol ID, preset to -125 (0x83), with a payload that starts empty.
 */
package EvviRel;

final class FrameHeader {
    
    public FrameHeader() {
        super();
        protocolID = -125; // 0x83
        payload = new byte[0];
    }
    int protocolID;
    byte[] payload;
 
}
