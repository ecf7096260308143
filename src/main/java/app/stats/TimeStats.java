/*
 * Holds a count, a maximum and a total as mutable longs.
 */
package app.stats;

public final class TimeStats {
    public long count;
    public long maxValue;
    public long total;
}
