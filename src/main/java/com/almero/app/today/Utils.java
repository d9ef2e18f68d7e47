package com.almero.app.today;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.Log;

import java.util.Formatter;
import java.util.Locale;

public class Utils {
    final private static String TAG = "Utils";
    final private static boolean DEBUG = false;
    private static final float SATURATION_ADJUST = 1.3f;
    private static final float INTENSITY_ADJUST = 0.8f;
    public static final int DECLINED_EVENT_ALPHA = 0x66;

    public static final String TARGET_OPERATOR = "SKT";
    private static final int NONE = 0;

    private static final String SHARED_PREFS_NAME = "com.almero.app.today_preferences";

    private static final int TODAY = 1;
    private static final int TOMORROW = 2;

    public static final String KEY_IS_DISABLED_CALENDAR = "preference_is_disabled_calendar";
    public static final String KEY_FIRST_EXECUTION = "preference_first_execution";
    public static final String KEY_TO_DO = "preference_to_do";
    public static final String KEY_ANNIVERSARY = "preference_anniversary";
    public static final String KEY_DAILY_VIEW = "preference_daily_view";
    public static final String KEY_WEATHER = "preference_weather";
    public static final String KEY_TO_DO_ON_SWIPE = "preference_to_do_on_swipe";
    public static final String KEY_ANNIVERSARY_ON_SWIPE = "preference_anniversary_on_swipe";
    public static final String KEY_WEATHER_ON_SWIPE = "preference_weather_on_swipe";
    public static final String KEY_DAILY_VIEW_ON_SWIPE = "preference_daily_view_on_swipe";
    public static final String KEY_WEATHER_ICON_RESOURCE_FILE_NAME = "preference_weather_icon_resource_file_name";


    public static float convertPixelsToDp(Context ctx, float px) {
        final Resources res = ctx.getResources();
        final DisplayMetrics dm = res.getDisplayMetrics();

        // Example: at 480 dpi the factor is 3, so 30 px gives 10 dp.
        float dp = px / (dm.densityDpi / 160f);

        return dp;
    }

    public static int convertDpToPixelInt(Context context, float dp) {
        final Resources resources = context.getResources();
        final DisplayMetrics metrics = resources.getDisplayMetrics();
        // The cast truncates. Example: at 320 dpi, 10.7 dp gives 21.4, which becomes 21 px.
        int px = (int) (metrics.densityDpi / 160f * dp);
        return px;
    }

    public static float convertDpToPixel(Context context, float dp) {
        final Resources resources = context.getResources();
        final DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }

    public static void printCallingMethodLog(String tag, String callingMethodName) {
        Log.d(tag, callingMethodName + " is called!!!");
    }

    public static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(Utils.SHARED_PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Blends the colour over white at alpha 0x66 out of 0xFF. Each masked product keeps only the
     * high byte of its channel, so the shift by 8 divides by 256. The input alpha is ignored and
     * the result is always opaque. Example: black gives 0xFF * 0x99 = 0x9867 per channel, so the
     * result is 0xFF989898.
     */
    public static int getDeclinedColorFromColor(int color) {
        // Blend the color over a white background with the declined alpha.
        int redBackground = (color & 0x00FF0000) * DECLINED_EVENT_ALPHA + (0x00FF0000 * (0xFF - DECLINED_EVENT_ALPHA));
        redBackground &= 0xFF000000;
        int greenBackground = (color & 0x0000FF00) * DECLINED_EVENT_ALPHA + (0x0000FF00 * (0xFF - DECLINED_EVENT_ALPHA));
        greenBackground &= 0x00FF0000;
        int blueBackground = (color & 0x000000FF) * DECLINED_EVENT_ALPHA + (0x000000FF * (0xFF - DECLINED_EVENT_ALPHA));
        blueBackground &= 0x0000FF00;
        // The red product can set the sign bit, so the arithmetic shift may fill the top byte with
        // ones. OR-ing in 0xFF000000 makes that harmless.
        return 0xFF000000 | ((redBackground | greenBackground | blueBackground) >> 8);
    }

    public static String getDisplayedDatetime(long startMillis, long endMillis, long currentMillis,
            String localTimezone, boolean allDay, Context context) {
        final String currentLocaleCountry =
            context.getResources().getConfiguration().locale.getCountry();
        // Configure date/time formatting.
        int flagsDate = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY;
        // Only the Korean locale keeps full month and weekday names. Every other locale is
        // abbreviated.
        if (!currentLocaleCountry.equals("KR")) {
            flagsDate |= DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_ABBREV_WEEKDAY;
        }

        int flagsTime = DateUtils.FORMAT_SHOW_TIME;
        if (DateFormat.is24HourFormat(context)) {
            flagsTime |= DateUtils.FORMAT_24HOUR;
        }

        final Time currentTime = new Time(localTimezone);
        currentTime.set(currentMillis);

        String datetimeString = null;
        final Resources resources =context.getResources();
        if (allDay) {
        // All-day events are stored in UTC; convert them to local time
        long startUtcMillis = Utils.convertAlldayUtcToLocal(null, startMillis, localTimezone);
        long endUtcMillis = Utils.convertAlldayUtcToLocal(null, endMillis, localTimezone);
            // The single-day and today/tomorrow checks use the local-shifted values, but the
            // fallback format below uses the original UTC millis.
            if (singleDayEvent(startUtcMillis, endUtcMillis, currentTime.gmtoff)) {
                // Figure out which day-of-week to display.
                int dayOfWeek = isTodayOrTomorrow(
                        context.getResources(), startUtcMillis, currentMillis, currentTime.gmtoff);

                if (TODAY == dayOfWeek) {
                    datetimeString = resources.getString(R.string.today);
                } else if (TOMORROW == dayOfWeek) {
                    datetimeString = resources.getString(R.string.tomorrow);
                }
            }


            // Falls back to the raw UTC millis formatted in UTC, so the shown calendar date is not
            // moved by the local offset.
            if (datetimeString == null) {
                final Formatter f = new Formatter(new StringBuilder(50), Locale.getDefault());
                final String timezone = "UTC";
                datetimeString = DateUtils.formatDateRange(
                        context, f, startMillis, endMillis, flagsDate, timezone ).toString();
            }
        } else if (singleDayEvent(startMillis, endMillis, currentTime.gmtoff)) {
            // Format the time.
            final StringBuilder sb = new StringBuilder(50);
            // Reset the StringBuilder.
            sb.setLength(0);
            final Formatter f = new Formatter(sb, Locale.getDefault());
            // For single day events, this will be the only time displayed.

            String timeString = DateUtils.formatDateRange(
                    context, f, startMillis, endMillis, flagsTime, Time.getCurrentTimezone())
                    .toString();

            // Figure out which day-of-week to display.
            int dayOfWeek = isTodayOrTomorrow(
                    context.getResources(), startMillis, currentMillis, currentTime.gmtoff);

            if (TODAY == dayOfWeek) {
                datetimeString = resources.getString(R.string.today_at_time_fmt, timeString);
            } else if (TOMORROW == dayOfWeek) {
                datetimeString = resources.getString(R.string.tomorrow_at_time_fmt, timeString);
            } else {
                // Reset the StringBuilder.
                sb.setLength(0);
                // formatDateRange appends to the formatter's buffer and returns the whole buffer.
                // Without the clear above, dateString would begin with timeString.
                String dateString = DateUtils.formatDateRange(
                        context, f, startMillis, endMillis, flagsDate, Time.getCurrentTimezone())
                        .toString();
                datetimeString = resources.getString(
                        R.string.date_time_fmt, dateString, timeString);
            }
        } else {
            // Reset the StringBuilder.
            final StringBuilder sb = new StringBuilder(50);
            sb.setLength(0);
            final Formatter f = new Formatter(sb, Locale.getDefault());
            // Events spanning several days always get abbreviated month and weekday, even in the
            // Korean locale.
            int flagsDateTime = flagsDate | flagsTime | DateUtils.FORMAT_ABBREV_MONTH
                    | DateUtils.FORMAT_ABBREV_WEEKDAY;
            datetimeString = DateUtils.formatDateRange(
                    context, f, startMillis, endMillis, flagsDateTime,
                    Time.getCurrentTimezone()).toString();
        }

        return datetimeString;
    }


    /**
     * Determines whether two events take place in a single day
     *
     * @param startMillis The time of start of the event in millis
     * @param endMillis The time the event will end in millis
     * @param localGmtOffset The gmtoff of the current local time
     * @return true if the event will take place in one day.
     */
    private static boolean singleDayEvent(long startMillis, long endMillis, long localGmtOffset) {
        // A zero-length event counts as a single day. This also keeps endMillis - 1 from landing
        // on the previous day. Example: 09:00 to 00:00 the next day checks 23:59:59.999, which is
        // the same day.
        if (startMillis == endMillis) {
            return true;
        }

        // An event ending at midnight should still be a single day event, so check
        // minus one millisecond before testing if the start and end are in the same day
        int startDay = Time.getJulianDay(startMillis, localGmtOffset);
        int endDay = Time.getJulianDay(endMillis - 1, localGmtOffset);

        return startDay == endDay;
    }


    /**
     * Returns whether an event occurs on today, tomorrow, or some other day.
     *
     * @param r Resources needed to get strings
     * @param dayMillis The time of the day of the event we're checking in
     * millis (does not have to be midnight, any time during the day works)
     * @param currentMillis The millis of the current time
     * @return TODAY if the event occurs today, TOMORROW if it occurs tomorrow,
     * or NONE if it occurs some other day.
     */
    private static int isTodayOrTomorrow(Resources r, long dayMillis, long currentMillis,
            long localGmtOffset) {

        int julianDay = Time.getJulianDay(dayMillis, localGmtOffset);
        int currentJulianDay = Time.getJulianDay(currentMillis, localGmtOffset);

        // Both days use the same offset. Past days or days more than one ahead give 0, the same
        // value as NONE.
        int days = julianDay - currentJulianDay;
        if (days == 1) {
            return TOMORROW;
        } else if (days == 0) {
            return TODAY;
        } else {
            return 0;
        }
    }


    /**
     * This method expects UTC representation of startMillis (00h) and converts
     * startMillis to local (device timezone) representation in POSIX time.
     */
    public static long convertAlldayUtcToLocal(Time recycle, long utcTime, String tz) {
        if (recycle == null) {
            recycle = new Time();
        }
        recycle.timezone = Time.TIMEZONE_UTC;
        recycle.set(utcTime);
        recycle.timezone = tz;
        // Reinterprets the UTC wall-clock time in tz, ignoring DST. Example: in UTC+9, 00:00 UTC
        // becomes 00:00 local, which is 9 hours earlier in epoch millis. A passed-in recycle is
        // changed and left with timezone tz.
        return recycle.normalize(true);
    }

    /**
     * This method expects startMillis in the poxix time * in the local timezone
     * and converts startMillis to UTC (midnight) UTC representation.
     */
    public static long convertAlldayLocalToUTC(Time recycle, long localTime, String tz) {
        if (recycle == null) {
            recycle = new Time();
        }
        recycle.timezone = tz;
        recycle.set(localTime);
        recycle.timezone = Time.TIMEZONE_UTC;
        // The reverse of convertAlldayUtcToLocal. In UTC+9, local midnight moves 9 hours later, to
        // midnight UTC of the same date.
        return recycle.normalize(true);
    }



    /** Check for Network accessible */
    public static boolean hasNetworkConnectivity(Context context)
    {
        // Wi-Fi is checked only when the mobile check returns false.
        return hasMobileNetworkConnectivity(context) || hasWifiConnectivity(context);
    }

    private static boolean hasMobileNetworkConnectivity(Context context)
    {
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        return (mobile != null && mobile.isAvailable()==true && mobile.isConnected()==true);
    }

    private static boolean hasWifiConnectivity(Context context)
    {
        WifiManager wifiManager = (WifiManager)context.getSystemService("wifi");
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // Needs a non-zero IP address, and a supplicant state that maps to OBTAINING_IPADDR or
        // CONNECTED.
        if (wifiInfo.getIpAddress()!=0 && (WifiInfo.getDetailedStateOf(wifiInfo.getSupplicantState())==NetworkInfo.DetailedState.OBTAINING_IPADDR||WifiInfo.getDetailedStateOf(wifiInfo.getSupplicantState())==NetworkInfo.DetailedState.CONNECTED))
        {
            return true;
        }
        return false;
    }



    public static int getDisplayColorFromColor(int color) {
        float hsv[] = new float[3];
        Color.colorToHSV(color, hsv);
        // Saturation is raised by 1.3 and capped at 1. Brightness is scaled by 0.8. Example: S 0.5
        // becomes 0.65, and V 1.0 becomes 0.8. The result is opaque.
        hsv[1] = Math.min(hsv[1] * SATURATION_ADJUST, 1.0f);
        hsv[2] *= INTENSITY_ADJUST;
        return Color.HSVToColor(hsv);
    }

    /**
     * Scans every row of the provider for a column-0 match. Any exception, including a null cursor
     * or a null cell, ends the scan and returns what was found so far.
     */
    public static boolean isSecretApp(Context context, String packageString) {
        boolean returnValue = false;

        Uri secretSettingsUri = Uri.parse("content://com.almero.app.secret.settings/table_secret_apps_settings");
        Cursor secretAppCursor = null;
        try {
            secretAppCursor = context.getContentResolver().query(secretSettingsUri, null, null, null, null);
            while (secretAppCursor.moveToNext()) {
                if (secretAppCursor.getString(0).equals(packageString)) {
                    returnValue = true;
                }
            }
        } catch (Exception e) {
            e.getMessage();
        } finally {
            if (secretAppCursor != null) {
                secretAppCursor.close();
            }
        }

        return returnValue;
    }

    public static int getColorTransparencyIsApplied (int color, int ratio) {
        // The arithmetic shift copies the sign bit, so the mask is needed.
        int alpha = (color >> 24) & 0xFF;
        int red = (color >> 16) & 0xFF;
        int green = (color >> 8) & 0xFF;
        int blue = color & 0xFF;


        // ratio is a percentage of the current alpha. Example: alpha 0xFF with ratio 40 gives 102
        // (0x66). Ratios above 100 overflow the byte and are masked.
        alpha = (alpha*ratio) / 100;
        int returnValue = 0x00000000;
        returnValue |= (alpha & 0xFF ) << 24;
        returnValue |= (red & 0xFF ) << 16;
        returnValue |= (green & 0xFF ) << 8;
        returnValue |= (blue & 0xFF );

        return returnValue;
    }

    public static int getTransparency (int color) {
        // Alpha as a truncated percentage from 0 to 100. Example: 0x66 gives 40, matching
        // getColorTransparencyIsApplied(color, 40) on an opaque colour.
        return (((color >> 24) & 0xFF) * 100) / 255 ;
    }
}
