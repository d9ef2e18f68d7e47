/*
 * Works out, once at class load, which device and Android release the code runs on, and answers
 * comparison questions against that result. A static block reads the product property, looks it up
 * in the DEVICES table to set the model, operator and group, then maps the release property to a
 * version label by prefix. Every equals method compares case-insensitively and returns false for a
 * null or empty argument. isPreviousGroup and equalsOrNextGroup rank groups by their position in
 * SEQUENTIAL_GROUPS, not by the digits in the group strings.
 */
package com.almero.provider.skycontacts;

import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.Log;

/**
* Class for distinguishing model information
*
*/
public class DeviceInfo {

    public static final String LGU = "LGU";
    public static final String KT = "KT";
    public static final String SKT = "SKT";

    public static final String EF44S = "EF44S";

    public static final String EF45K = "EF45K";
    public static final String EF46L = "EF46L";
    public static final String EF47S = "EF47S";

    public static final String EF48S = "EF48S";
    public static final String EF49K = "EF49K";
    public static final String EF50L = "EF50L";

    public static final String EF51S = "EF51S";
    public static final String EF51K = "EF51K";
    public static final String EF51L = "EF51L";

    public static final String EF52S = "EF52S";
    public static final String EF52K = "EF52K";
    public static final String EF52L = "EF52L";

    public static final String EF55S = "EF55S";
    public static final String EF55K = "EF55K";
    public static final String EF55L = "EF55L";

    public static final String EF56S = "EF56S"; 
    public static final String EF57K = "EF57K";
    public static final String EF58L = "EF58L";

    public static final String EF59S = "EF59S";
    public static final String EF59K = "EF59K";
    public static final String EF59L = "EF59L";

    public static final String EF60S = "EF60S";
    public static final String EF61K = "EF61K";
    public static final String EF62L = "EF62L";

    public static final String EF63S = "EF63S";
    public static final String EF63K = "EF63K";
    public static final String EF63L = "EF63L";

    public static final String EF65S = "EF65S";

    public static final String EF67S = "EF67S";
    public static final String EF67K = "EF67K";
    public static final String EF67L = "EF67L";

    public static final String EF64S = "EF64S";

    public static final String EF70S = "EF70S";
    public static final String EF70K = "EF70K";
    public static final String EF70L = "EF70L";
    
    // Model groups, in release order
    public static final String EF454647 = "454647";
    public static final String EF484950 = "484950";
    public static final String EF44 = "44";
    public static final String EF51 = "51";
    public static final String EF52 = "52";
    public static final String EF5678 = "565758";
    public static final String EF59 = "59";
    public static final String EF606162 = "606162";
    public static final String EF55= "55";
    public static final String EF63 = "63";
    public static final String EF65 = "65";
    public static final String EF67 = "67";
    public static final String EF64 = "64";
    public static final String EF70 = "70";
    
    /**
     * Position in this array is the rank used by isPreviousGroup. It differs from the DEVICES
     * order: EF55 comes after EF606162 and EF64 comes after EF67, so "55" ranks later than "60".
     */
    private static final String[] SEQUENTIAL_GROUPS = {EF454647, EF484950, EF44, EF51, EF52, EF5678, EF59, EF606162, EF55, EF63, EF65, EF67, EF64, EF70};
    
    /**
     * When the product property is absent, this model is looked up instead, and it is in the
     * table, giving operator SKT and group "63".
     */
    private static final String DEFAULT_MODEL = EF63S;

    public static final String ICS40 = "IceCream40";
    public static final String JB41 = "Jellybean41";
    public static final String JB42 = "Jellybean42";
    public static final String JB43 = "Jellybean43";
    public static final String KK44 = "Kitkat44";
    
    private static final String DEFAULT_VERSION = KK44;

    /**
     * Column indexes into each DEVICES row.
     */
    private static final int MODEL    = 0;
    private static final int OPERATOR = 1;
    private static final int GROUP    = 2;
    
    private static final String[][] DEVICES =
    {
        {EF44S, SKT, EF44},
        {EF45K, KT,  EF454647},
        {EF46L, LGU, EF454647},
        {EF47S, SKT, EF454647},
        {EF48S, SKT, EF484950},
        {EF49K, KT,  EF484950},
        {EF50L, LGU, EF484950},
        {EF51S, SKT, EF51},
        {EF51K, KT,  EF51},
        {EF51L, LGU, EF51},
        {EF52S, SKT, EF52},
        {EF52K, KT,  EF52},
        {EF52L, LGU, EF52},
        {EF56S, SKT, EF5678},
        {EF57K, KT,  EF5678},
        {EF58L, LGU, EF5678},
        {EF59S, SKT, EF59},
        {EF59K, KT,  EF59},
        {EF59L, LGU, EF59},
        {EF60S, SKT, EF606162},
        {EF61K, KT,  EF606162},
        {EF62L, LGU, EF606162},
        {EF55S, SKT, EF55},
        {EF55K, KT,  EF55},
        {EF55L, LGU, EF55},
        {EF63S, SKT, EF63},
        {EF63K, KT,  EF63},
        {EF63L, LGU, EF63},
        {EF65S, SKT, EF65},
        {EF67S, SKT, EF67},
        {EF67K, KT,  EF67},
        {EF67L, LGU, EF67},
        {EF64S, SKT, EF64},
        {EF70S, SKT, EF70},
        {EF70K, KT,  EF70},
        {EF70L, LGU, EF70}
    };

    /**
     * Model, operator and group are set together and only on a table match. For an unlisted
     * product all three stay null, so the comparisons against them return false.
     */
    private static String mModel    = null;
    private static String mOperator = null;
    private static String mGroup    = null;
    private static String mVersion  = null;

    static {
        String model = SystemProperties.get("ro.build.product", DEFAULT_MODEL);

        // Each model appears only once in the table, so scanning from the end finds the same row a
        // forward scan would.
        for(int i=DEVICES.length-1;i>=0;i--) {
            if(DEVICES[i][MODEL].equalsIgnoreCase(model)) {
                mModel    = DEVICES[i][MODEL];  
                mOperator = DEVICES[i][OPERATOR];
                mGroup = DEVICES[i][GROUP];
                break;
            }
        }

        String version = SystemProperties.get("ro.build.version.release", DEFAULT_VERSION);
        
        // Only the first characters are checked, so "4.4.2" maps to KK44. Any value that starts
        // with none of these prefixes falls to ICS40, so mVersion is always set.
        if (version.startsWith("4.4")) {
            mVersion = KK44;
        } else if (version.startsWith("4.3")) {
            mVersion = JB43;
        } else if (version.startsWith("4.2")) {
            mVersion = JB42;
        } else if (version.startsWith("4.1")) {
            mVersion = JB41;
        } else { 
            mVersion = ICS40;
        }
    }

    public static boolean equalsVersion(String speVersion) {
        if(TextUtils.isEmpty(speVersion)) {
            return false;
        } else {
            return mVersion.equalsIgnoreCase(speVersion);
        }
    }

    public static boolean equalsOperator(String speOperator) {
        if(TextUtils.isEmpty(speOperator)) {
            return false;
        } else {
            // The argument is the receiver, so a null mOperator just makes equalsIgnoreCase return
            // false.
            return speOperator.equalsIgnoreCase(mOperator);
        }
    }

    public static boolean equalsGroup(String speGroup) {
        if(TextUtils.isEmpty(speGroup)) {
            return false;
        } else {
            return speGroup.equalsIgnoreCase(mGroup);
        }
    }

    public static boolean equalsGroupOperator(String speOperator, String speGroup) {
        if(TextUtils.isEmpty(speOperator) || TextUtils.isEmpty(speGroup)) {
            return false;
        } else {
            return speOperator.equalsIgnoreCase(mOperator) && speGroup.equalsIgnoreCase(mGroup);
        }
    }

    public static boolean equalsModel(String speModel) {
        if(TextUtils.isEmpty(speModel)) {
            return false;
        } else {
            return speModel.equalsIgnoreCase(mModel);
        }
    }

    public static boolean equalsBoth(String speOperator, String speModel) {
        // False is returned early only when both arguments are empty. If just one is empty, the
        // comparison below fails on that argument instead. mModel is non-null whenever mOperator
        // is, because both are assigned from the same row.
        if(TextUtils.isEmpty(speOperator) && TextUtils.isEmpty(speModel)) {
            return false;
        } else {
            return mOperator != null && mOperator.equalsIgnoreCase(speOperator) && mModel.equalsIgnoreCase(speModel);
        }
    }

    public static boolean isPreviousGroup(String baseGroup) {
        if(TextUtils.isEmpty(baseGroup)) {
            return false;
        } else {
            // -1 means "not found". For example, current group "63" is at index 9 and base "67" is
            // at 11, so 9 < 11 and the result is true.
            int cur = -1, base = -1;
            
            for(int i = 0; i < SEQUENTIAL_GROUPS.length; i++) {
                // When baseGroup equals the current group, this branch takes the index and base
                // stays -1. That makes the result false, so equal counts as not previous.
                if(SEQUENTIAL_GROUPS[i].equalsIgnoreCase(mGroup)) {
                    cur = i; 
                } else if (baseGroup.equalsIgnoreCase(SEQUENTIAL_GROUPS[i])) {
                    base = i;
                }
                
                if(cur != -1 && base != -1) break;
            }
            
            // An unlisted current group keeps cur at -1, so it ranks before any listed base. An
            // unlisted base with a listed current group gives false.
            if(cur < base) return true;
            
            return false;
        }
    }

    public static boolean equalsOrNextGroup(String baseGroup) {
        // An unlisted base group makes isPreviousGroup false, so this returns true. A listed base
        // with an unlisted current group returns false.
        return !isPreviousGroup(baseGroup);
    }
    
    public static void printDiviceInfo() {
        Log.i("DeviceInfo", "MODEL-"+mModel+", OPERATOR-"+mOperator+", VERSION-"+mVersion);
    }
}
