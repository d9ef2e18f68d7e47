package com.almero.app.today.anniversary;

import android.icu.util.Calendar;
import android.icu.util.DangiCalendar;

import java.time.LocalDate;

/**
 * Converts between solar (Gregorian) dates and the Korean lunisolar calendar.
 */
public class SkyLunarDateConvert {
    /** Julian day of 1970-01-01. */
    private static final int EPOCH_JULIAN_DAY = 2440588;
    /** A Dangi year less this is the Gregorian year in which its lunar year begins. */
    private static final int DANGI_YEAR_OFFSET = 2333;

    /**
     * toLunar true: fills the lunar fields and isLeapMonth from the solar fields. false: fills the
     * solar fields from the lunar fields and isLeapMonth.
     */
    public static void convertDate(SkyLunarDate date, boolean toLunar) {
        if (toLunar) {
            LocalDate solar = LocalDate.of(date.solarYear, date.solarMonth, date.solarDay);
            DangiCalendar lunar = new DangiCalendar();
            lunar.set(Calendar.JULIAN_DAY, (int) (solar.toEpochDay() + EPOCH_JULIAN_DAY));
            date.lunarYear = (short) (lunar.get(Calendar.EXTENDED_YEAR) - DANGI_YEAR_OFFSET);
            date.lunarMonth = (byte) (lunar.get(Calendar.MONTH) + 1);
            date.lunarDay = (byte) lunar.get(Calendar.DAY_OF_MONTH);
            date.isLeapMonth = lunar.get(Calendar.IS_LEAP_MONTH) == 1;
        } else {
            DangiCalendar lunar = lunarMonth(date.lunarYear, date.lunarMonth, date.isLeapMonth);
            lunar.set(Calendar.DAY_OF_MONTH, date.lunarDay);
            LocalDate solar = LocalDate.ofEpochDay(lunar.get(Calendar.JULIAN_DAY) - EPOCH_JULIAN_DAY);
            date.solarYear = (short) solar.getYear();
            date.solarMonth = (byte) solar.getMonthValue();
            date.solarDay = (byte) solar.getDayOfMonth();
        }
    }

    /** A calendar on the first day of the lunar month. */
    static DangiCalendar lunarMonth(int year, int month, boolean leap) {
        DangiCalendar lunar = new DangiCalendar();
        lunar.clear();
        lunar.set(Calendar.EXTENDED_YEAR, year + DANGI_YEAR_OFFSET);
        lunar.set(Calendar.MONTH, month - 1);
        lunar.set(Calendar.IS_LEAP_MONTH, leap ? 1 : 0);
        lunar.set(Calendar.DAY_OF_MONTH, 1);
        return lunar;
    }
}
