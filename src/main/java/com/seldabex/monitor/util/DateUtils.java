package com.seldabex.monitor.util;

/**
 * High level wrapper for date formatting and parsing.
 */

public class DateUtils {

    // These statics artificially simplify date manipulation
    // (a month is taken as 31 days)
    private static final int SECOND = 1;
    /**
     * These units are in seconds. They are later multiplied by 1000 to give the millisecond
     * constants.
     */
    private static final int MINUTE = 60*SECOND;
    private static final int HOUR = 60*MINUTE;
    private static final int DAY = 24*HOUR;
    private static final int WEEK = 7*DAY;
    /**
     * Because a month is fixed at 31 days, MONTH_MILLIS is 2,678,400,000. That exceeds the int
     * range, so the 1000L below forces long arithmetic.
     */
    private static final int MONTH = 31 * DAY; //we just want this to be the max days in a month

    //These help keep code more readable
    public static final long SECOND_MILLIS = SECOND * 1000;
    /**
     * These products are computed in int before widening to long. They stay in range because WEEK
     * * 1000 is 604,800,000.
     */
    public static final long MINUTE_MILLIS = MINUTE * 1000;
    public static final long HOUR_MILLIS = HOUR * 1000;
    public static final long DAY_MILLIS = DAY * 1000;
    public static final long WEEK_MILLIS = WEEK * 1000;
    public static final long MONTH_MILLIS = MONTH * 1000L;

    /**
     * Gets an abbreviated duration string, which is useful for displaying and tagging
     * watches with their timespan. For example: 6d 4h (6 days and 4 hours).
     *
     * @param timeDiffInSeconds Time difference expressed in seconds
     * @return a user friendly, abbreviated time string
     */
    public static String getDurationString(long timeDiffInSeconds){
        // Months are never emitted here. Durations are broken down into weeks, days, hours,
        // minutes and seconds only.
        return getDurationStringSeconds(timeDiffInSeconds, DAY, WEEK);
    }

    /**
     * Gets an abbreviated duration string, which is useful for displaying and tagging
     * watches with their timespan. For example: 6d 4h (6 days and 4 hours)
     * This takes arguments for how many seconds to use as the baseline
     * for days and weeks.
     *
     * @param timeDiffInSeconds   Time difference expressed in seconds
     * @param secondsPerDay       Number of seconds in a day
     * @param secondsPerWeek      Number of seconds in a week
     * @return String             A user friendly, abbreviated time string
     */

    private static String getDurationStringSeconds(long timeDiffInSeconds, int secondsPerDay,
                                                   int secondsPerWeek) {


        // Zero is handled separately because every unit test below would be skipped and the result
        // would otherwise be an empty string.
        if (timeDiffInSeconds == 0) { return "0s"; }

        StringBuffer result = new StringBuffer();

        // Units go from largest to smallest, and each step keeps only the remainder for the next.
        // 694,861 seconds becomes "1w 1d 1h 1m 1s".
        if (timeDiffInSeconds >= secondsPerWeek) {
            result.append(timeDiffInSeconds / secondsPerWeek);
            result.append("w ");
            timeDiffInSeconds %= secondsPerWeek;
        }

        if (timeDiffInSeconds >= secondsPerDay) {
            result.append(timeDiffInSeconds / secondsPerDay);
            result.append("d ");
            timeDiffInSeconds %= secondsPerDay;
        }

        // Hours and minutes use the fixed constants and ignore the per-day and per-week arguments,
        // so secondsPerDay must be a multiple of HOUR for the breakdown to be exact.
        if (timeDiffInSeconds >= HOUR) {
            result.append(timeDiffInSeconds / HOUR);
            result.append("h ");
            timeDiffInSeconds %= HOUR;
        }

        if (timeDiffInSeconds >= MINUTE) {
            result.append(timeDiffInSeconds / MINUTE);
            result.append("m ");
            timeDiffInSeconds %= MINUTE;
        }

        // Units with a count of zero are omitted, so 3600 gives just "1h".
        if (timeDiffInSeconds >= SECOND) {
            result.append(timeDiffInSeconds / SECOND);
            result.append("s ");
        }

        // The trim removes the trailing space left by the last unit.
        return result.toString().trim();
    }


    /**
     * Gets an abbreviated duration string, which is useful for displaying and tagging
     * watches with their timespan. For example: 6days 4hrs (6 days and 4 hours)
     *
     * @param timeDiffInSeconds Time difference expressed in seconds
     * @return a user friendly, abbreviated time string
     */
    public static String getDurationStringPretty(long timeDiffInSeconds){
        // This uses the same breakdown as getDurationString with longer labels. 90,061 seconds
        // gives "1days 1hrs 1min 1sec".
        return getDurationStringSecondsPretty(timeDiffInSeconds, DAY, WEEK);
    }

    /**
     * Gets an abbreviated duration string, which is useful for displaying and tagging
     * watches with their timespan. For example: 6days 4hrs (6 days and 4 hours)
     * This takes arguments for how many seconds to use as the baseline
     * for days and weeks.
     *
     * @param timeDiffInSeconds Time difference expressed in seconds
     * @param secondsPerDay     Number of seconds in a day
     * @param secondsPerWeek    Number of seconds in a week
     * @return String           A user friendly, abbreviated time string
     */
    private static String getDurationStringSecondsPretty(long timeDiffInSeconds, int secondsPerDay, int secondsPerWeek) {

        // Negative input fails every unit test and returns an empty string, not "0 sec".
        if (timeDiffInSeconds == 0) {
            return "0 sec";
        }

        StringBuffer result = new StringBuffer();

        if (timeDiffInSeconds >= secondsPerWeek) {
            result.append(timeDiffInSeconds / secondsPerWeek);
            result.append("wks ");
            timeDiffInSeconds %= secondsPerWeek;
        }

        if (timeDiffInSeconds >= secondsPerDay) {
            result.append(timeDiffInSeconds / secondsPerDay);
            result.append("days ");
            timeDiffInSeconds %= secondsPerDay;
        }

        if (timeDiffInSeconds >= HOUR) {
            result.append(timeDiffInSeconds / HOUR);
            result.append("hrs ");
            timeDiffInSeconds %= HOUR;
        }

        if (timeDiffInSeconds >= MINUTE) {
            result.append(timeDiffInSeconds / MINUTE);
            result.append("min ");
            timeDiffInSeconds %= MINUTE;
        }

        if (timeDiffInSeconds >= SECOND) {
            result.append(timeDiffInSeconds / SECOND);
            result.append("sec ");
        }

        return result.toString().trim();
    }

}
