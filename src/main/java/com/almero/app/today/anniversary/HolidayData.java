/*
 * Looks up Korean holiday names for a date given as an int array of year, 1-based month and day.
 * The solar lookup matches fixed month/day pairs against one string-array resource. The lunar
 * lookup first converts the date through SkyLunarDateConvert, then matches lunar month/day against
 * a second array. isHoliday combines the two and treats any non-empty name as a holiday.
 */
package com.almero.app.today.anniversary;

import android.content.Context;

import com.almero.app.today.R;

import java.util.Calendar;

public class HolidayData {

    /*
     * return : solar holiday Korea
     */
    public static String getHolidaySolar_ko(Context c, int[] date) {
        // "" means no holiday, and callers test its length rather than null.
        String sonholi = "";
        int m,d;
        String[] sonholiarry = c.getResources().getStringArray(R.array.holiday_solar_ko);

        // date[0], the year, is read only for the October exclusion below.
        m = date[1];
        d = date[2];
        switch(m){
            case 1:
                if(d==1){
                    sonholi = sonholiarry[0];
                } else { sonholi = ""; }
                break;
            case 3:
                if(d==1){
                    sonholi = sonholiarry[1];
                } else { sonholi = ""; }
                break;
            case 5:
                if(d==5){
                    sonholi = sonholiarry[2];
                } else { sonholi = ""; }
                break;
            case 6:
                if(d==6){
                    sonholi = sonholiarry[3];
                } else { sonholi = ""; }
                break;
            case 8:
                if(d==15){
                    sonholi = sonholiarry[4];
                } else { sonholi = ""; }
                break;
            case 10:
                if(d==3){
                    sonholi = sonholiarry[5];//개천절
                }else if(d==9 && !(date[0]>=1991 && date[0]<=2012 ) ){
                    sonholi = sonholiarry[6];//한글날. 1991년~2012년은 공휴일에서 제외
                }else { sonholi = ""; }
                break;
            case 12:
                if(d==25){
                    sonholi = sonholiarry[7];//크리스마스
                } else { sonholi = ""; }
                break;
            default:
                sonholi = "";
                break;
        }
        return sonholi;
    }

    /*
     * return : lunar holiday Korea
     */
    public static String getHolidayLunar_ko(Context c, int[] date) {
        String Moonholi = "";
        // A null context returns "" here, whereas the solar lookup reads resources from it
        // directly.
        if(c!=null){
            String[] moonholiarry = c.getResources().getStringArray(R.array.holiday_lunar_ko);
            // Only the solar fields are set. The lunar fields read below come from the conversion
            // call.
            SkyLunarDate lunar = new SkyLunarDate();
            lunar.solarYear = (short)date[0];
            lunar.solarMonth = (byte)date[1];
            lunar.solarDay = (byte)date[2];
            SkyLunarDateConvert.convertDate(lunar, true);

            int temp = 0;
            // Dates inside a leap month never match, even when their lunar month and day equal a
            // holiday's.
            if (lunar.isLeapMonth == false)                     // 윤달이 아닐 때만
            {
                // temp becomes the last day of the lunar month: 29 when getLunarMax returns 1, 30
                // when it returns 2. For any other result it stays 0, and no day in month 12
                // matches.
                int i = SkyLunarTable.getLunarMax(lunar.lunarYear, lunar.lunarMonth);
                if (i == 1)
                    temp = 29;          //최대 날수
                else if (i == 2)
                    temp = 30;

                switch(lunar.lunarMonth){
                    case 1:
                        if(lunar.lunarDay==1){
                            Moonholi = moonholiarry[0];
                        }else if(lunar.lunarDay == 2){
                            Moonholi = moonholiarry[1];
                        }
                        break;
                    case 4:
                        if(lunar.lunarDay == 8){
                            Moonholi = moonholiarry[2];
                        }
                        break;
                    case 8:
                            // Days 14 and 16 share the name at index 4 and day 15 uses index 3, so
                            // three consecutive days match.
                            if(lunar.lunarDay == 14){
                                Moonholi = moonholiarry[4];
                            }else if(lunar.lunarDay == 15){
                                Moonholi = moonholiarry[3];
                            }else if(lunar.lunarDay == 16){
                                Moonholi = moonholiarry[4];
                            }
                        break;
                    case 12:
                        // The last day of lunar month 12 reuses index 1, the same name as lunar
                        // 1/2.
                        if(temp == lunar.lunarDay){
                            Moonholi = moonholiarry[1];
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        return Moonholi;
    }
/*
     * return : holiday Korea
     */
    public static boolean isHoliday(Context context, int[] date){
    Calendar cal = Calendar.getInstance ();
    int year = date[0];
    int month = date[1];
    int day = date[2];

    cal.set (year, month-1, day);

    // The lunar conversion runs only when the solar lookup returns "", because || stops at the
    // first true operand.
    return (getHolidaySolar_ko(context, date).length()>0 || getHolidayLunar_ko(context, date).length()>0)?true:false;
    }
}
