/*
 * Byte buffer sized by PlcUtils.bufferSize, with a separate length field set by callers.
 */
package EvviRel;

final class PacketBuffer2 {
    
    public PacketBuffer2() {
        super();
        data = new byte[PlcUtils.bufferSize];
    }
    byte[] data;
    int length;
}
