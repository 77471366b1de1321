// Stand-in for the host's time utilities: start of day, zone offset, weekday names and numbers
// (java.util.Calendar numbering), next daily or weekly time, date parsing.
package com.tektools.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class TimeConversions {

    private static final String[] DAY_NAMES = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};

    /** Local midnight of the day the instant falls on. */
    public static long getStartOfDayInMs(long ms) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(ms);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    /** The local zone's offset from UTC now, daylight saving included. */
    public static long getZoneDstOffsetInMs() {
        return TimeZone.getDefault().getOffset(System.currentTimeMillis());
    }

    /** Calendar.SUNDAY..Calendar.SATURDAY for a day name (any case), -1 for anything else. */
    public static int getDayOfWeekAsInt(String dayName) {
        for (int i = 0; i < DAY_NAMES.length; i++) {
            if (DAY_NAMES[i].equalsIgnoreCase(dayName == null ? null : dayName.trim())) {
                return Calendar.SUNDAY + i;
            }
        }
        return -1;
    }

    /** The day name for a Calendar day number, null for anything else. */
    public static String getDayOfWeekAsString(int dayOfWeek) {
        int i = dayOfWeek - Calendar.SUNDAY;
        return (i >= 0 && i < DAY_NAMES.length) ? DAY_NAMES[i] : null;
    }

    /**
     * The next instant after now at hour:minute:second.ms, "daily", or "weekly" on dayOfWeek
     * (Calendar numbering; any other value: any day). year, month and dayOfMonth are not used by these
     * frequencies (-1).
     */
    public static long getNextTimeInMs(int year, int month, int dayOfWeek, int dayOfMonth,
            int hour, int minute, int second, int ms, String frequency) {
        boolean weekly = "weekly".equalsIgnoreCase(frequency);
        if (!weekly && !"daily".equalsIgnoreCase(frequency)) {
            throw new IllegalArgumentException("frequency " + frequency);
        }
        long now = System.currentTimeMillis();
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(now);
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        cal.set(Calendar.SECOND, second);
        cal.set(Calendar.MILLISECOND, ms);
        while (cal.getTimeInMillis() <= now
                || (weekly && getDayOfWeekAsString(dayOfWeek) != null && cal.get(Calendar.DAY_OF_WEEK) != dayOfWeek)) {
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }
        return cal.getTimeInMillis();
    }

    /** The text as a date in the given SimpleDateFormat (English month names); -1 if it is not one. */
    public static long parseDate(String text, String simpleDateFormat) {
        try {
            return new SimpleDateFormat(simpleDateFormat, Locale.ENGLISH).parse(text).getTime();
        } catch (ParseException pe) {
            return -1;
        } catch (RuntimeException re) {
            return -1;
        }
    }
}
