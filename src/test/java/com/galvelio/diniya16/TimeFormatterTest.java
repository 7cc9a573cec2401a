package com.galvelio.diniya16;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TimeFormatterTest {

    @Test
    public void formatsSecondsAsMinutesAndTwoDigitSeconds() {
        assertEquals("0:00", TimeFormatter.format(0));
        assertEquals("0:05", TimeFormatter.format(5));
        assertEquals("1:05", TimeFormatter.format(65));
        assertEquals("10:00", TimeFormatter.format(600));
        assertEquals("62:05", TimeFormatter.format(3725));
    }
}
