/*
 * STAND-IN: the maker's licence validation cannot be had here. This stand-in refuses every key,
 * so PlcUtils.AccessChecker.check() is always false and the Personal Edition limits stay in force.
 */
package MPI_Device;

public final class Authenticator {

    private Authenticator() {
    }

    public static boolean isValid(String user, String serial, String productCode) {
        // Every user, serial and product code is refused.
        return false;
    }
}
