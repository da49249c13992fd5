/*
 * Formats a millisecond count as an "HH:MM:SS" string for playback times.
 */
package com.zalterix.osook.utils;

public class FormatUtil {

    /**
     * format time
     *
     * @param millisecond for the time
     * @return a format of 00:00:00
     */
    public static String convertMillsToTimes(int millisecond) {

        // Leftover milliseconds are dropped: 3725999 ms gives 3725 s, which is 1 h, 2 min, 5 s,
        // shown as "01:02:05". Hours don't wrap, so 100 h shows as "100".
        int totalTime = millisecond / 1000;

        int hour = totalTime / 3600;
        int minutes = (totalTime / 60) % 60;
        int seconds = totalTime % 60;

        return convert(hour) + ":" + convert(minutes) + ":" + convert(seconds);
    }

    private static String convert(int times) {

        // Pads one digit to two; zero and negative values both come out as "00".
        if (times >= 10) {
            return times + "";
        } else if (times > 0) {
            return "0" + times;
        } else {
            return "00";
        }
    }
}
