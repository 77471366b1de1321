package com.tektools.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Test;

/** The scheduler sleeps until these times: they must be the next slot, never a past one. */
public class TimeConversionsTest {

    private static Calendar at(long ms) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(ms);
        return cal;
    }

    @Test
    public void nextDailyAndWeeklyTimesAreTheComingSlot() {
        Calendar now = Calendar.getInstance();
        int hour = now.get(Calendar.HOUR_OF_DAY);
        int minute = now.get(Calendar.MINUTE);
        // the current minute has begun, so its slot is tomorrow's
        long daily = TimeConversions.getNextTimeInMs(-1, -1, -1, -1, hour, minute, 0, 0, "daily");
        long wait = daily - System.currentTimeMillis();
        assertTrue(wait > 0 && wait <= 25L * 3600 * 1000); // a daylight saving change may add an hour
        assertEquals(minute, at(daily).get(Calendar.MINUTE));
        assertEquals(hour, at(daily).get(Calendar.HOUR_OF_DAY));

        int today = now.get(Calendar.DAY_OF_WEEK);
        String name = TimeConversions.getDayOfWeekAsString(today);
        assertEquals(today, TimeConversions.getDayOfWeekAsInt(name.toUpperCase()));
        long weekly = TimeConversions.getNextTimeInMs(-1, -1, TimeConversions.getDayOfWeekAsInt(name), -1, hour, minute, 0, 0, "weekly");
        wait = weekly - System.currentTimeMillis();
        assertTrue(wait > 6L * 24 * 3600 * 1000 && wait <= (7L * 24 + 1) * 3600 * 1000);
        assertEquals(today, at(weekly).get(Calendar.DAY_OF_WEEK));
    }
}
