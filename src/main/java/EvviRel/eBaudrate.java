/*
 * Wraps five baud rates, each constant holding the number its name shows, returned by the public
 * getValue.
 */
package EvviRel;

public enum eBaudrate {
    
    b9600(9600),
    
    b19200(19200),
    
    b38400(38400),
    
    b57600(57600),

    b115200(115200);

    private final int value;

    eBaudrate(int value) {
        this.value = value;
    }

 
    public final int getValue() {
        return this.value;
    }
}
