package com.almero.provider.skycontacts;

import android.content.Context;
import android.net.Uri;

/**
 * Reads and writes the contacts and groups of the USIM phone book. The implementation picks its
 * storage path per call; ids are those that the insert methods return.
 */
public abstract class USIMContactManageHelper {

    public USIMContactManageHelper(Context context) {
    }

    public abstract Uri insertUSIMContact(USIMContactEntry entry);
    public abstract boolean updateUSIMContact(USIMContactEntry entry);
    public abstract boolean deleteUSIMContact(int contactId);
    public abstract USIMContactEntry getUSIMContact(int contactId);

    public abstract Uri insertUSIMGroup(USIMGroupEntry entry);
    public abstract boolean updateUSIMGroup(USIMGroupEntry entry);
    public abstract boolean deleteUSIMGroup(int groupId);
    public abstract USIMGroupEntry getUSIMGroup(int groupId);
}
