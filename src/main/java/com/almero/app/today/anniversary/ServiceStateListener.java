/*
 * Keeps the service state from the most recent telephony callback and answers yes/no questions
 * about it. Its value is only as current as the last onServiceStateChanged delivery.
 */
package com.almero.app.today.anniversary;

import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;

public class ServiceStateListener extends PhoneStateListener {

    /**
     * Defaults to 0, which equals ServiceState.STATE_IN_SERVICE, so isInService reports true
     * before any callback arrives.
     */
    private int mServiceState;

    @Override
    public void onServiceStateChanged(ServiceState serviceState) {
        mServiceState = serviceState.getState();
    }

    int getServiceState() {
        return mServiceState;
    }

    public boolean isInService() {
        return mServiceState==ServiceState.STATE_IN_SERVICE;
    }

    boolean isEmergencyOnly() {
        return mServiceState==ServiceState.STATE_EMERGENCY_ONLY;
    }

    boolean isOutOfService() {
        return mServiceState==ServiceState.STATE_OUT_OF_SERVICE;
    }

    boolean isPowerOff() {
        return mServiceState==ServiceState.STATE_POWER_OFF;
    }

}
