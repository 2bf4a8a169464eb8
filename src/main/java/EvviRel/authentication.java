/*
 * Stores a serial and a user string in static fields via Serial and User; LicenceMessage returns a
 * fixed empty string.
 */
package EvviRel;

public class authentication {
    
    public static String LicenceMessage() {
        return "";
    }
    
    static String serial ="";
    static String user = "";
    public static void Serial(String value) {
        serial = value;
    }
    public static void User(String value) {
        user = value;

    }
    
}
