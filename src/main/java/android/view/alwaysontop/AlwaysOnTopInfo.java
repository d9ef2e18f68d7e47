package android.view.alwaysontop;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;

import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * One always-on-top app: a service that answers android.alwaysontopservice.AlwaysOnTopService.
 * Its id is the component's short name ("package/.Class"). The service's meta-data may name a
 * resource that keeps it off the menu (DISABLE_LIST) and the app it belongs to (MOTHER_APP).
 */
public final class AlwaysOnTopInfo {
    public static final String META_DISABLE_LIST = "android.alwaysontop.disable_list";
    public static final String META_MOTHER_APP = "android.alwaysontop.mother_app";

    final String mId;
    final boolean mEnabled;
    final int mIsDisableListResourceId;
    final String mAotMotherAppPkg;

    public AlwaysOnTopInfo(Context context, ResolveInfo service)
            throws XmlPullParserException, IOException {
        ServiceInfo si = service.serviceInfo;
        mId = new ComponentName(si.packageName, si.name).flattenToShortString();
        mEnabled = si.isEnabled();
        Bundle meta = si.metaData;
        mIsDisableListResourceId = meta == null ? 0 : meta.getInt(META_DISABLE_LIST);
        mAotMotherAppPkg = meta == null ? null : meta.getString(META_MOTHER_APP);
    }

    public String getId() {
        return mId;
    }

    /** False when the service or its application is disabled. */
    public boolean getEnabled() {
        return mEnabled;
    }

    /** 0 unless the app's meta-data keeps it off the menu. */
    public int getIsDisableListResourceId() {
        return mIsDisableListResourceId;
    }

    public String getAotMotherAppPkg() {
        return mAotMotherAppPkg;
    }
}
