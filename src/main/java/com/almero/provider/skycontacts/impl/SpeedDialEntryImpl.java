/*
 * Holds one speed-dial slot: the slot number and phone number are fixed at construction, and
 * callers fill in the raw contact id and data id later through the setters.
 */
package com.almero.provider.skycontacts.impl;

import com.almero.provider.skycontacts.SpeedDialEntry;

public class SpeedDialEntryImpl implements SpeedDialEntry {
    private final int mSpeedDial;
    private final String mPhoneNumber;
    /**
     * Both ids stay 0 until their setter runs, so a getter called before its setter returns 0.
     */
    private int mRawContactId;
    private long mDataId;

    public SpeedDialEntryImpl(int speedDial, String phoneNumber) {
        mSpeedDial = speedDial;
        mPhoneNumber = phoneNumber;
    }

    @Override
    public int getSpeedDial() {
        return mSpeedDial;
    }

    @Override
    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    @Override
    public int getRawContactId() {
        return mRawContactId;
    }

    @Override
    public void setRawContactId(int rawContactId) {
        mRawContactId = rawContactId;
    }

    @Override
    public long getDataId() {
        return mDataId;
    }

    @Override
    public void setDataId(long dataId) {
        mDataId = dataId;
    }
}
