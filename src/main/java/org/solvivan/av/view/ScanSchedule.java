/*
 * Holds a scan schedule: seven day slots, a time and an on flag.
 */
package org.solvivan.av.view;

public final class ScanSchedule {

    public int[] days = new int[7];

    public long time;

    public boolean enabled;
}
