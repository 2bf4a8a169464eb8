/*
 * Maps memory regions to codes 1 through 10, each code being the ordinal plus one. getValue is
 * package-private, so only this package reads the codes.
 */
package EvviRel;

public enum eRegion {

    DataBlock(0x1),

    Instance_DataBlock(0x2),

    Flags_Markers(0x3),

    Input(0x4),

    Output(0x5),

    Timer(0x6),

    Counter(0x7),

    Peripheral_IO(0x8),

    S7_200_SystemInfo(0x9),

    S7_200_System_Flags_Markers(0xA);

    private final int value;

    eRegion(int value) {
        this.value = value;
    }

    final int getValue() {
        return value;
    }
}
