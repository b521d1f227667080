package com.ue.asf.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.HashSet;
import java.util.Set;

/** Job K4: DateHelper formats and parses; ID hands out distinct ids. */
public class DateAndIdTest {

    @Test
    public void formatsAndParsesDates() {
        String text = "2011-05-19 13:05:00";
        assertEquals(text, DateHelper.formatDateTime(DateHelper.parseDateTime(text)));
        assertEquals("2011-05-19", DateHelper.formatDate(DateHelper.parseDate("2011-05-19")));
        assertEquals("13:05", DateHelper.format(text, DateHelper.HOUR_TIME_FORMAT));
        assertEquals("2011-05-19 13:05:00.123",
                DateHelper.formatLongDateTime(DateHelper.parseDateTime("2011-05-19 13:05:00.123")));
        assertEquals(text, DateHelper.formatDateTime(DateHelper.parse("2011-05-19 13:05:00.999")));
        assertNull(DateHelper.parseDateTime("not a date"));
    }

    @Test
    public void handsOutDistinctIds() {
        Set<Object> ids = new HashSet<>();
        for (int i = 0; i < 1000; i++) {
            ids.add(ID.get16bID());
            ids.add(ID.getGuid());
        }
        assertEquals(2000, ids.size());
        assertTrue(ID.getGuid().matches("[0-9a-f]{32}"));
        assertTrue(ID.get6bID() < 1000000L);
    }
}
