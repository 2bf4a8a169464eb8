/*
 * Pairs a name with a Date; both fields start as null.
 */
package EvviRel;

import java.util.Date;

final class NamedTimestamp {
    String name;
    Date timestamp;
}
