package com.seldabex.monitor.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DateUtilsTest {

    @Test
    public void durationStrings() {
        assertEquals("0s", DateUtils.getDurationString(0));
        assertEquals("1w 1d 1h 1m 1s", DateUtils.getDurationString(694861));
        assertEquals("1h", DateUtils.getDurationString(3600));
        assertEquals("0 sec", DateUtils.getDurationStringPretty(0));
        assertEquals("1wks 1days 1hrs 1min 1sec", DateUtils.getDurationStringPretty(694861));
    }
}
