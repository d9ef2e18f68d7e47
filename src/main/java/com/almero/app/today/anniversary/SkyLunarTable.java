package com.almero.app.today.anniversary;

import android.icu.util.Calendar;

/**
 * Lengths of the months of the Korean lunisolar calendar.
 */
public class SkyLunarTable {
    /** 1 when the (non-leap) lunar month has 29 days, 2 when it has 30. */
    public static int getLunarMax(short year, byte month) {
        int days = SkyLunarDateConvert.lunarMonth(year, month, false).getActualMaximum(Calendar.DAY_OF_MONTH);
        return days == 30 ? 2 : 1;
    }
}
