package com.almero.app.today.anniversary;

/**
 * class for Solar and Lunar Date
 */
public class SkyLunarDate {

        /// 음력으로 표현 가능한 최소의 년 (해당 년의 정초가 최소)
        public static final short LUNAR_BASE_YEAR =  1841;

        /// 음력으로 표현 가능한 최대의 년 (해당 년의 거시가 기록된 년(정초 기록))
        public static final short LUNAR_MAX_YEAR  =  2099;

        /// 양력 (년)
        public short solarYear    = 0;

        /// 양력 (월)
        public byte  solarMonth   = 0;

        /// 양력 (일)
        public byte  solarDay     = 0;

        /// 음력(년)
        public short lunarYear    = 0;

        /// 음력(월)
        public byte  lunarMonth   = 0;

        /// 음력(일)
        public byte  lunarDay     = 0;

        /// 음력(윤달 여부)
        public boolean isLeapMonth = false;

}//SkyLunarDate
