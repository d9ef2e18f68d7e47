package com.almero.stubs.start;

/*
 * The README example of the settings, network and utility libraries: `mvn -q test -Dtest=SettingsExample`.
 * It plays the host's part (the maker's settings apps' providers are HostProvider stand-ins, their
 * first rows put in as those apps would), calls each library job and prints what it stored and
 * read back.
 */

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.gesture.Gesture;
import android.gesture.GesturePoint;
import android.gesture.GestureStroke;
import android.net.Uri;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;

import com.almero.provider.skycontacts.DeviceInfo;
import com.almero.providers.networksettings.NetworkSettings;
import com.almero.providers.skynetworksettings.SkyNetwork;
import com.almero.providers.skynetworksettings.SkyWifiDhcpLog;
import com.almero.providers.skynetworksettings.SkyWifiDhcpLogInfo;
import com.almero.providers.skynetworksettings.SkyWifiLog;
import com.almero.providers.skynetworksettings.SkyWifiLogInfo;
import com.almero.providers.skysettings.CallRejectNumber;
import com.almero.providers.skysettings.LEDPersonal;
import com.almero.providers.skysettings.SKYCallmode;
import com.almero.providers.skysettings.SKYDisplay;
import com.almero.providers.skysettings.SKYEco;
import com.almero.providers.skysettings.SKYGestureInfo;
import com.almero.providers.skysettings.SKYGestures;
import com.almero.providers.skysettings.SKYSounds;
import com.almero.providers.skysettings.SKYSystem;
import com.almero.stubs.HostProvider;
import com.almero.stubs.ShadowGestureLibraries;
import com.almero.stubs.ShadowRunningProcesses;
import com.almero.util.skysettings.Util;
import com.almero.util.skysettings.Util_Reflection;
import com.almero.util.skysettings.Util_SkyOracle;
import com.android.internal.almero.AlmeroDebug;
import com.android.internal.almero.AlmeroVendor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowGestureLibraries.class, ShadowRunningProcesses.class})
public class SettingsExample {
    private final Context mContext = RuntimeEnvironment.getApplication();
    private final ContentResolver mResolver = mContext.getContentResolver();

    private void hostRow(Uri uri, String nameColumn, String valueColumn, String name, String value) {
        ContentValues row = new ContentValues();
        row.put(nameColumn, name);
        row.put(valueColumn, value);
        mResolver.insert(uri, row);
    }

    private static Gesture line(float dx, float dy) {
        ArrayList<GesturePoint> points = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            points.add(new GesturePoint(100 + dx * i, 100 + dy * i, i * 10L));
        }
        Gesture gesture = new Gesture();
        gesture.addStroke(new GestureStroke(points));
        return gesture;
    }

    @Test
    public void run() throws Exception {
        System.out.println("1. name/value settings");
        for (String authority : new String[] {SKYCallmode.AUTHORITY, SKYSystem.AUTHORITY, SKYDisplay.AUTHORITY,
                SKYEco.AUTHORITY, SKYSounds.AUTHORITY, SkyNetwork.AUTHORITY}) {
            HostProvider.register(authority);
        }
        hostRow(SKYSystem.CONTENT_URI, "name", "value", SKYSystem.KEY_SYSTEM_LOCALE, "ko");
        hostRow(SKYDisplay.CONTENT_URI, "name", "value", SKYDisplay.FONT_SCALE, "1");
        hostRow(SKYEco.CONTENT_URI, "name", "value", SKYEco.ECO_MODE_ENABLE, "false");
        hostRow(SKYSounds.CONTENT_URI, "name", "value", SKYSounds.RINGTONE_VIDEO_URI, "null");
        hostRow(SkyNetwork.CONTENT_URI, SkyNetwork.KEY_NAME, SkyNetwork.KEY_VALUE, "wifi_hotspot_first_entry", "1");
        SKYCallmode.putInt(mResolver, SKYCallmode.KEY_KT_HD_VOICE_ONOFF, 1);
        SKYSystem.putString(mResolver, SKYSystem.KEY_SYSTEM_LOCALE, "en");
        SKYDisplay.putInt(mResolver, SKYDisplay.FONT_SCALE, 2);
        SKYEco.putString(mResolver, SKYEco.ECO_MODE_ENABLE, "true");
        SkyNetwork.putInt(mResolver, "wifi_hotspot_first_entry", 0);
        System.out.println("   SKYCallmode kt_hd_voice_onoff = " + SKYCallmode.getInt(mResolver, SKYCallmode.KEY_KT_HD_VOICE_ONOFF));
        System.out.println("   SKYSystem locale_mode = " + SKYSystem.getString(mResolver, SKYSystem.KEY_SYSTEM_LOCALE));
        System.out.println("   SKYDisplay font_scale = " + SKYDisplay.getInt(mResolver, SKYDisplay.FONT_SCALE));
        System.out.println("   SKYEco eco_mode_enable = " + SKYEco.getBoolean(mResolver, SKYEco.ECO_MODE_ENABLE));
        System.out.println("   SkyNetwork wifi_hotspot_first_entry = " + SkyNetwork.getInt(mResolver, "wifi_hotspot_first_entry"));
        System.out.println("   SKYSystem auto_time (no row) = " + SKYSystem.getString(mResolver, SKYSystem.KEY_SYSTEM_AUTO_TIME));

        System.out.println("2. call accept/reject numbers");
        HostProvider.register(CallRejectNumber.AUTHORITY);
        CallRejectNumber.addNumber(mResolver, CallRejectNumber.REJECT_CONTENT_URI, "0101111");
        CallRejectNumber.addNumbersArray(mResolver, CallRejectNumber.ACCEPT_CONTENT_URI,
                new ArrayList<>(List.of("0102222", "0103333")));
        System.out.println("   reject " + CallRejectNumber.getCount(mResolver, CallRejectNumber.REJECT_CONTENT_URI)
                + ", accept " + CallRejectNumber.getCount(mResolver, CallRejectNumber.ACCEPT_CONTENT_URI));
        try (Cursor c = CallRejectNumber.readNumbers(mResolver, CallRejectNumber.ACCEPT_CONTENT_URI)) {
            while (c.moveToNext()) {
                System.out.println("   accept number " + c.getString(CallRejectNumber.COLUMN_IDX_NUMBER));
            }
        }

        System.out.println("3. default ringtone check");
        HostProvider.register(MediaStore.AUTHORITY);
        for (String sound : new String[] {"ringtones/Ring.ogg", "alarms/Alarm.ogg", "notifications/Note.ogg"}) {
            ContentValues row = new ContentValues();
            row.put(MediaStore.MediaColumns.DATA, "/system/media/audio/" + sound);
            mResolver.insert(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, row);
        }
        ShadowSystemProperties.override("ro.config.ringtone", "Ring.ogg");
        ShadowSystemProperties.override("ro.config.alarm_alert", "Alarm.ogg");
        ShadowSystemProperties.override("ro.config.notification_sound", "Note.ogg");
        SKYSounds.checkDefaultRingtone(mResolver);
        System.out.println("   ringtone = " + Settings.System.getString(mResolver, Settings.System.RINGTONE)
                + ", alarm = " + Settings.System.getString(mResolver, Settings.System.ALARM_ALERT)
                + ", notification = " + Settings.System.getString(mResolver, Settings.System.NOTIFICATION_SOUND));
        System.out.println("   SKYSounds ringtone_video_uri = " + SKYSounds.getString(mResolver, SKYSounds.RINGTONE_VIDEO_URI));

        System.out.println("4. LED colour per person/group");
        HostProvider.register(LEDPersonal.LED_PERSONAL_AUTHORITY);
        LEDPersonal led = new LEDPersonal();
        String person = "content://com.android.contacts/contacts/7";
        System.out.println("   insert = " + led.insertData(mResolver, person, LEDPersonal.COLOR_RED, LEDPersonal.GROUP_PERSON)
                + ", again = " + led.insertData(mResolver, person, LEDPersonal.COLOR_RED, LEDPersonal.GROUP_PERSON)
                + ", update = " + led.updateData(mResolver, person, LEDPersonal.COLOR_BLUE, LEDPersonal.GROUP_PERSON)
                + ", blue persons = " + LEDPersonal.getCountData(mResolver, LEDPersonal.COLOR_BLUE, LEDPersonal.GROUP_PERSON)
                + ", delete = " + led.deleteData(mResolver, person));

        System.out.println("5. gestures");
        HostProvider.register(SKYGestures.AUTHORITY);
        SKYGestures gestures = new SKYGestures();
        System.out.println("   load (no file yet) = " + gestures.load(mContext));
        SKYGestureInfo info = new SKYGestureInfo();
        info.mDefault = SKYGestures.GESTURE_USER;
        info.mType = SKYGestures.TYPE_APPLICATION;
        info.mTitle = "Call";
        info.mScore = SKYGestures.DEFAULT_GESTURE_SCORE_CALL;
        info.mIntentURI = SKYGestures.DEFAULT_GESTURE_INTENTURI_CALL;
        info.mGesture = line(10, 0);
        gestures.addSKYGesture(mContext, info);
        SKYGestures reloaded = new SKYGestures();
        System.out.println("   added id " + info.mID + ", reload = " + reloaded.load(mContext)
                + ", entries " + reloaded.getGestureEntries()
                + ", similar = " + reloaded.getSimilarSKYGestureInfo(mContext, line(10, 0)).mTitle
                + ", duplicate id = " + reloaded.checkDuplicateSKYGesture(mContext, line(10, 0))
                + ", user gestures = " + SKYGestures.getUserSKYGestureCount(mContext));
        info.mTitle = "Dial";
        reloaded.updateSKYGesture(mContext, info);
        System.out.println("   updated title = " + reloaded.getSKYGuestureInfo(mContext, "" + info.mID).mTitle);
        reloaded.deleteGesture(mContext, info);
        System.out.println("   deleted: entries " + reloaded.getGestureEntries()
                + ", user gestures = " + SKYGestures.getUserSKYGestureCount(mContext));

        System.out.println("6. excluded Wi-Fi APs");
        HostProvider.register(NetworkSettings.AUTHORITY);
        NetworkSettings.addAp(mResolver, NetworkSettings.EXCLUDED_AP_LIST_CONTENT_URI, "office");
        NetworkSettings.addAp(mResolver, NetworkSettings.EXCLUDED_AP_LIST_CONTENT_URI, "cafe");
        NetworkSettings.setExclusion(mResolver, NetworkSettings.EXCLUDED_AP_LIST_CONTENT_URI, "cafe", 0);
        try (Cursor c = NetworkSettings.getFullList(mResolver, NetworkSettings.EXCLUDED_AP_LIST_CONTENT_URI)) {
            while (c.moveToNext()) {
                System.out.println("   " + c.getString(NetworkSettings.COLUMN_IDX_SSID) + " excluded = "
                        + c.getInt(NetworkSettings.COLUMN_IDX_EXCLUDED));
            }
        }

        System.out.println("7. Wi-Fi logs and DHCP cache");
        HostProvider.register(SkyWifiLog.SUCCESS_AUTHORITY);
        HostProvider.register(SkyWifiDhcpLog.SUCCESS_AUTHORITY);
        for (int i = 1; i <= 3; i++) {
            SkyWifiLogInfo log = new SkyWifiLogInfo();
            log.mSSID = "home" + i;
            log.mTime = 1000L * i;
            log.mKeyType = "WPA2";
            log.mMacAddress = "00:11:22:33:44:5" + i;
            SkyWifiLog.addSuccess(mContext, log);
        }
        SkyWifiLog.removeOldSuccessItem(mContext, 2);
        for (SkyWifiLogInfo log : SkyWifiLog.getListWifiSuccessLog(mContext, 10)) {
            System.out.println("   success " + log.mSSID + " at " + log.mTime);
        }
        SkyWifiDhcpLogInfo dhcp = new SkyWifiDhcpLogInfo();
        dhcp.mMacAddress = "aa:bb:cc:dd:ee:ff";
        dhcp.mIpAddress = "192.168.0.10";
        SkyWifiDhcpLog.addOrUpdateSuccess(mContext, dhcp);
        System.out.println("   cached ip of " + dhcp.mMacAddress + " = " + SkyWifiDhcpLog.getCachedIpAddress(mContext, dhcp));

        System.out.println("8. key/value oracle");
        HostProvider.register("com.almero.apps.SkySetting.SkySettingsOracle");
        ShadowSystemProperties.override("persist.sys.sso.SimpleHome", "1");
        System.out.println("   SimpleHome (from persist.sys.sso.SimpleHome) = " + Util_SkyOracle.getValue(mContext, "SimpleHome", "0"));
        Util_SkyOracle.setValue(mContext, "SimpleHome", "0");
        System.out.println("   SimpleHome after setValue = " + Util_SkyOracle.getValue(mContext, "SimpleHome", "1"));

        System.out.println("9. small utilities");
        ShadowSystemProperties.override("ro.build.product", "EF52K");
        System.out.println("   DeviceInfo EF52K: KT = " + DeviceInfo.equalsOperator(DeviceInfo.KT)
                + ", group 52 = " + DeviceInfo.equalsGroup(DeviceInfo.EF52)
                + ", before 63 = " + DeviceInfo.isPreviousGroup(DeviceInfo.EF63));
        System.out.println("   Util_Reflection oracle getValue = " + Util_Reflection.invokeMethod(mContext,
                Util_SkyOracle.class.getName(), "getValue", new Class[] {Context.class, String.class, String.class},
                new Object[] {mContext, "SimpleHome", "1"}));
        System.out.println("   Util package context: own = " + (Util.getPackageContext(mContext, mContext.getPackageName()) != null)
                + ", " + Util.SSFRPackageName + " (not installed) = " + Util.getPackageContext(mContext, Util.SSFRPackageName));
        ActivityManager am = mContext.getSystemService(ActivityManager.class);
        shadowOf(am).setProcesses(List.of(new ActivityManager.RunningAppProcessInfo("com.almero.app.today", Process.myPid(), null)));
        System.out.println("   AlmeroDebug app of pid " + Process.myPid() + " = " + AlmeroDebug.getAppNameByPID(Process.myPid()));
        System.out.println("   AlmeroVendor ef60s = " + AlmeroVendor.RecentAppDeviceVal.toRecentAppDeviceVal("ef60s")
                + ", this device = " + AlmeroVendor.RECENT_APP_DEVICE_NAME);
    }
}
