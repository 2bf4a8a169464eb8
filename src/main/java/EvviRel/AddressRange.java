/*
 * Plain pair of ints, start and end, with no check that one precedes the other.
 */
package EvviRel;

final class AddressRange {
    int start;
    int end;
}
