package com.almero.provider.skycontacts;

/**
 * One speed dial slot as SpeedDialManager reads it: the slot, the number it dials, and the phone
 * data row and raw contact that number belongs to.
 */
public interface SpeedDialEntry {
    public int getSpeedDial();
    public String getPhoneNumber();

    public int getRawContactId();
    public void setRawContactId(int rawContactId);

    public long getDataId();
    public void setDataId(long dataId);
}
