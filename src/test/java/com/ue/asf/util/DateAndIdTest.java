/*
 * Exercises DateHelper's formatting and parsing in several patterns, its day offsets, and its
 * this-week, this-quarter and last-days checks against the current clock. It also checks
 * DateHelper under concurrent use, and checks ID's generators for uniqueness and shape.
 */
package com.ue.asf.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/** DateHelper formats and parses; ID hands out distinct ids. */
public class DateAndIdTest {

    @Test
    public void formatsAndParsesDates() {
        String text = "2011-05-19 13:05:00";
        assertEquals(text, DateHelper.formatDateTime(DateHelper.parseDateTime(text)));
        assertEquals("2011-05-19", DateHelper.formatDate(DateHelper.parseDate("2011-05-19")));
        assertEquals("13:05", DateHelper.format(text, DateHelper.HOUR_TIME_FORMAT));
        assertEquals("2011-05-19 13:05:00.123",
                DateHelper.formatLongDateTime(DateHelper.parseDateTime("2011-05-19 13:05:00.123")));
        // parse accepts milliseconds and formatDateTime drops them, so .999 does not round the
        // seconds up.
        assertEquals(text, DateHelper.formatDateTime(DateHelper.parse("2011-05-19 13:05:00.999")));
        // Unparsable text returns null instead of throwing.
        assertNull(DateHelper.parseDateTime("not a date"));
    }

    @Test
    public void readsNoonAndCountsWholeDaysWeeksMonthsAndYears() {
        assertEquals(1717216200000L, DateHelper.parseDateTime("Sat Jun 01 12:30:00 GMT+08:00 2024").getTime());
        // Both stamps are noon UTC, 2024-01-01 and 2022-12-31: 365 days to 2023-12-31 plus one
        // more gives 366, and swapping the arguments flips the sign.
        assertEquals(366, DateHelper.getOffsetDay(1704110400000L, 1672488000000L));
        assertEquals(-366, DateHelper.getOffsetDay(1672488000000L, 1704110400000L));

        Calendar c = Calendar.getInstance();
        c.setTime(DateHelper.getFirstDayOfWeek());
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        // The time is set to one second after the start of the week's first day, so the date falls
        // inside this week.
        c.set(Calendar.SECOND, 1);
        assertTrue(DateHelper.isThisWeek(c.getTime()));

        c = Calendar.getInstance();
        // The day is set to 1 before the month changes so a day such as 31 cannot roll into the
        // following month.
        c.set(Calendar.DAY_OF_MONTH, 1);
        // Integer division rounds the month down to the start of its 3-month block, e.g. August
        // (7) gives 7 / 3 * 3 = 6, July; adding 2 below reaches September, the block's last month.
        c.set(Calendar.MONTH, c.get(Calendar.MONTH) / 3 * 3);
        assertTrue(DateHelper.isThisNMonth(c.getTime(), 3));
        c.add(Calendar.MONTH, 2);
        assertTrue(DateHelper.isThisNMonth(c.getTime(), 3));

        c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -7);
        // A date 7 days back lies outside the last 3 days.
        assertFalse(DateHelper.isThisNDay(c.getTime(), 3));
    }

    @Test
    public void formatsTextFromSeveralThreads() throws Exception {
        final AtomicInteger wrong = new AtomicInteger();
        Thread[] threads = new Thread[4];
        for (int t = 0; t < threads.length; t++) {
            // Each thread gets its own text, e.g. t = 3 gives 2013-04-13 13:03:00, so a result
            // mixed up between threads would not match.
            final String text = "201" + t + "-0" + (t + 1) + "-1" + t + " 1" + t + ":0" + t + ":00";
            threads[t] = new Thread(() -> {
                for (int i = 0; i < 2000; i++) {
                    if (!text.equals(DateHelper.format(text, DateHelper.DATE_TIME_FORMAT))
                            || !text.equals(DateHelper.toDescription(text, DateHelper.DATE_TIME_FORMAT))) {
                        wrong.incrementAndGet();
                    }
                }
            });
            threads[t].start();
        }
        for (Thread thread : threads) {
            thread.join();
        }
        // Across 4 threads × 2000 rounds, any format or toDescription result that differs from its
        // input counts as wrong.
        assertEquals(0, wrong.get());
    }

    @Test
    public void handsOutDistinctIds() {
        Set<Object> ids = new HashSet<>();
        for (int i = 0; i < 1000; i++) {
            ids.add(ID.get16bID());
            ids.add(ID.getGuid());
        }
        // 2000 set entries means no value repeated, within either generator or between the two.
        assertEquals(2000, ids.size());
        assertTrue(ID.getGuid().matches("[0-9a-f]{32}"));
        assertTrue(ID.get6bID() < 1000000L);
    }
}
