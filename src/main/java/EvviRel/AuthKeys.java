package EvviRel;

/**
 * Product code handed to the licence validation.
 */
final class AuthKeys {
    /**
     * The same text SerialLink gives as owner name when opening the port.
     */
    static final String productCode = "EvviRel";
}
