/*
 * Holds a byte array sized from PlcUtils.bufferSize at construction, plus a length field.
 */
package EvviRel;

final class PacketBuffer {
    byte[] data = new byte[PlcUtils.bufferSize];
    int length;
}
