/*
 * Time-window helpers; night covers ticks 13000 to 22999 of each 24000-tick day.
 */
package com.brivozo.core.api;

public final class AmbiWindows {
    private AmbiWindows() { }

    public static boolean night(long dayTime) {
        long t = dayTime % 24_000L;
        // Negative times wrap: -1000 becomes 23000, which is not night.
        if (t < 0L) t += 24_000L;
        return t >= 13_000L && t < 23_000L;
    }
}
