package com.galvelio.diniya16;

/**
 * Formats a time in seconds as m:ss ("0:05", "12:34", "75:00").
 */
public final class TimeFormatter {

    private TimeFormatter() {
    }

    public static String format(int seconds) {
        int s = seconds % 60;
        return (seconds / 60) + (s < 10 ? ":0" : ":") + s;
    }

}
