/*
 * Declares the speed dial operations on slots 1 to 99, plus a factory that picks the backing
 * store: the close-to-people table when DeviceInfo.equalsOrNextGroup("63") is true, otherwise the
 * legacy SpeedDial table.
 */
package com.almero.provider.skycontacts.speeddial;

import android.content.ContentResolver;
import android.net.Uri;

import com.almero.provider.skycontacts.DeviceInfo;
import com.almero.provider.skycontacts.SpeedDialEntry;

import java.util.HashSet;

public interface SpeedDialManager {
    /**
     * Returns the new row URI or null; the legacy store also rejects a slot that is already in
     * use.
     */
    Uri insertSpeedDial(int speedDial, long dataId);

    boolean updateSpeedDial(int speedDial, long dataId);

    boolean deleteSpeedDial(int speedDial);

    SpeedDialEntry getSpeedDial(int speedDial);

    void refreshSpeedDialData(HashSet<Long> sDialPhoneNumID);

    public class SpeedDialManagerFactory {
        public static SpeedDialManager get(ContentResolver resolver) {

            if(DeviceInfo.equalsOrNextGroup("63")){
                return new CloseToPeopleSpeedDialManagerImpl(resolver);
            }

            return new LegacySpeedDialManagerImpl(resolver);
        }
    }
}
