/*
 * Exercises SkyLunarDateConvert.convertDate, which fills in a SkyLunarDate in place. With true it
 * reads the solar fields and sets the lunar year, month, day and leap-month flag; with false it
 * reads the lunar fields and the flag and sets the solar ones. Each helper builds a date from one
 * side only and returns it after conversion. The last test checks that SkyLunarTable.getLunarMax
 * gives different values for the twelfth month of two lunar years.
 */
package com.almero.app.today.anniversary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SkyLunarDateConvertTest {

    /**
     * The fields are short and byte, so the int arguments are cast, and only the solar side is set
     * before converting.
     */
    private static SkyLunarDate solar(int year, int month, int day) {
        SkyLunarDate date = new SkyLunarDate();
        date.solarYear = (short) year;
        date.solarMonth = (byte) month;
        date.solarDay = (byte) day;
        SkyLunarDateConvert.convertDate(date, true);
        return date;
    }

    /**
     * The leap flag must be given, because a leap month and the ordinary month of the same number
     * are different months.
     */
    private static SkyLunarDate lunar(int year, int month, int day, boolean leap) {
        SkyLunarDate date = new SkyLunarDate();
        date.lunarYear = (short) year;
        date.lunarMonth = (byte) month;
        date.lunarDay = (byte) day;
        date.isLeapMonth = leap;
        SkyLunarDateConvert.convertDate(date, false);
        return date;
    }

    @Test
    public void solarToLunarAndBack() {
        // Seollal 2024 fell on 10 February; lunar 2023-12-30 was the day before.
        SkyLunarDate newYear = solar(2024, 2, 10);
        assertEquals(2024, newYear.lunarYear);
        assertEquals(1, newYear.lunarMonth);
        assertEquals(1, newYear.lunarDay);
        assertFalse(newYear.isLeapMonth);
        // The day before the lunar new year belongs to month 12 of the previous lunar year, on day
        // 30.
        SkyLunarDate eve = solar(2024, 2, 9);
        assertEquals(2023, eve.lunarYear);
        assertEquals(12, eve.lunarMonth);
        assertEquals(30, eve.lunarDay);

        SkyLunarDate chuseok = lunar(2024, 8, 15, false);
        assertEquals(2024, chuseok.solarYear);
        assertEquals(9, chuseok.solarMonth);
        assertEquals(17, chuseok.solarDay);
    }

    @Test
    public void leapMonthBothWays() {
        // 2023 had a leap second month, starting on 22 March.
        SkyLunarDate leap = solar(2023, 3, 22);
        assertEquals(2, leap.lunarMonth);
        assertEquals(1, leap.lunarDay);
        assertTrue(leap.isLeapMonth);

        // The same lunar month and day with and without the leap flag convert to solar dates about
        // a month apart, on the 22nd and the 20th of consecutive months.
        SkyLunarDate back = lunar(2023, 2, 1, true);
        assertEquals(3, back.solarMonth);
        assertEquals(22, back.solarDay);
        SkyLunarDate plain = lunar(2023, 2, 1, false);
        assertEquals(2, plain.solarMonth);
        assertEquals(20, plain.solarDay);
    }

    @Test
    public void lunarMonthLength() {
        assertEquals(2, SkyLunarTable.getLunarMax((short) 2023, (byte) 12));
        assertEquals(1, SkyLunarTable.getLunarMax((short) 2024, (byte) 12));
    }
}
