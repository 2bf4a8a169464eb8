/*
 * Maps each function to a fixed integer code, read through the package-private getCode.
 */
package EvviRel;

enum PlcFunction 
{
    ReadWrite (0x04),

    StartPLC (0x28),

    StopPLC (0x29),

    PLCTIME (0x12);

    private final int code;
    private PlcFunction(int code) {
            this.code = code;
    }
    final int getCode() {
            return code;
    }


}
