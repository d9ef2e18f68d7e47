/*
 * Holds the content resolver that both speed dial managers query, and range-checks their
 * arguments. A failed check logs and returns false, so each subclass skips its provider call and
 * returns its own empty result.
 */
package com.almero.provider.skycontacts.speeddial;

import android.content.ContentResolver;
import android.util.Log;

public abstract class BaseSpeedDialManager implements SpeedDialManager {
    protected static final String TAG = "SpeedDialManager";

    protected ContentResolver mResolver;

    public BaseSpeedDialManager(ContentResolver resolver) {
        mResolver = resolver;
    }

    /**
     * Accepts only slots 1 through 99; for example, 0 and 100 both fail.
     */
    protected boolean isValidParam(int speedDial) {
        boolean valid = (speedDial >= 1 && speedDial <= 99);
        if (!valid) {
            Log.e(TAG, "invalid param. speed dial-" + speedDial + ". valid param(data id > 0");
        }
        return valid;
    }

    /**
     * Requires a valid slot and a positive data id. The one-argument check runs first, so a bad
     * slot logs two errors.
     */
    protected boolean isValidParam(int speedDial, long dataId) {
        boolean valid = false;

        valid = isValidParam(speedDial) && (dataId > 0);

        if (!valid) {
            Log.e(TAG, "invalid param. speed dial-" + speedDial + ", data id-" + dataId + ". valid param(speed dia : 1~99, data id > 0");
        }
        return valid;
    }
}
