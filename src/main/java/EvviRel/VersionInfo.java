/*
 * Exposes the version as a mutable static string, initialised to "5".
 */
package EvviRel;

final class VersionInfo {
    static String version = "5";

}
