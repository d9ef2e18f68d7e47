/*
 * Checks HolidayData's Korean holiday lookups. Both helpers pass a solar date as a {year, month,
 * day} array: the solar lookup names holidays fixed on the solar calendar, and the lunar lookup
 * names holidays fixed by lunar date for that solar day. Each returns an empty string when no
 * holiday applies, and isHoliday answers the same question as a boolean.
 */
package com.almero.app.today.anniversary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HolidayDataTest {
    private final Context mContext = RuntimeEnvironment.getApplication();

    /**
     * Wraps the date in the three-element array that the HolidayData methods expect.
     */
    private String solar(int year, int month, int day) {
        return HolidayData.getHolidaySolar_ko(mContext, new int[] {year, month, day});
    }

    private String lunar(int year, int month, int day) {
        return HolidayData.getHolidayLunar_ko(mContext, new int[] {year, month, day});
    }

    @Test
    public void solarHolidays() {
        assertEquals("Christmas", solar(2024, 12, 25));
        assertEquals("Hangul Day", solar(2024, 10, 9));
        // Hangul Day was no holiday from 1991 to 2012.
        assertEquals("", solar(2000, 10, 9));
        // The day before Christmas has no holiday name, so the result is an empty string rather
        // than null.
        assertEquals("", solar(2024, 12, 24));
    }

    @Test
    public void lunarHolidays() {
        assertEquals("Seollal", lunar(2024, 2, 10));
        // The last day of lunar month 12: the 30th in 2023, the 29th in 2024.
        assertEquals("Seollal holiday", lunar(2024, 2, 9));
        // Two days before Seollal lies outside the holiday span.
        assertEquals("", lunar(2024, 2, 8));
        // In another year the eve falls on a different solar date, which shows the lookup follows
        // the lunar calendar.
        assertEquals("Seollal holiday", lunar(2025, 1, 28));
        // Chuseok spans three days, the holiday itself between two holiday days, and each day gets
        // its own name.
        assertEquals("Chuseok holiday", lunar(2024, 9, 16));
        assertEquals("Chuseok", lunar(2024, 9, 17));
        assertEquals("Chuseok holiday", lunar(2024, 9, 18));
        assertEquals("Buddha's Birthday", lunar(2020, 4, 30));
        // Lunar 4/8 of the leap fourth month of 2020 is no holiday.
        assertEquals("", lunar(2020, 5, 30));
        // isHoliday agrees with the names: true on Chuseok and false on the first day after its
        // span.
        assertTrue(HolidayData.isHoliday(mContext, new int[] {2024, 9, 17}));
        assertFalse(HolidayData.isHoliday(mContext, new int[] {2024, 9, 19}));
    }
}
