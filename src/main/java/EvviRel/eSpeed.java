/*
 * Maps seven speed names to codes 0 through 6 in declaration order, so each code equals the
 * ordinal rather than ranking speeds.
 */
package EvviRel;

public enum eSpeed {
    
    Speed9k (0x00),
    
    Speed19k (0x01),
    
    Speed187k (0x02),
    
    Speed500k (0x03),
    
    Speed1500k (0x04),
    
    Speed45k (0x05),
    
    Speed93k (0x06);

    private final int value;

    eSpeed(int value) {
        this.value = value;
    }

    public final int getValue() {
        return this.value;
    }
}
