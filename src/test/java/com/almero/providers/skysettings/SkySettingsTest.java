/*
 * Tests the settings helper classes of this package against tables served by HostProvider. These
 * cover the SKY* name/value stores, the call accept and reject number lists, and default ringtone
 * selection from media rows. They also cover per-person LED colours and stored gestures.
 * Name/value rows are seeded through hostRow before the helpers read or write them. Gesture
 * storage runs with the ShadowGestureLibraries shadow.
 */
package com.almero.providers.skysettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.gesture.Gesture;
import android.gesture.GesturePoint;
import android.gesture.GestureStroke;
import android.net.Uri;
import android.os.SystemProperties;
import android.provider.MediaStore;
import android.provider.Settings;

import com.almero.stubs.HostProvider;
import com.almero.stubs.ShadowGestureLibraries;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGestureLibraries.class)
public class SkySettingsTest {
    private final Context mContext = RuntimeEnvironment.getApplication();
    private final ContentResolver mResolver = mContext.getContentResolver();

    /** A row as the settings app's provider holds it; the library only updates rows. */
    public static void hostRow(Uri uri, String name, String value) {
        ContentValues row = new ContentValues();
        row.put(SKYSystem.KEY_NAME, name);
        row.put(SKYSystem.KEY_VALUE, value);
        RuntimeEnvironment.getApplication().getContentResolver().insert(uri, row);
    }

    @Test
    public void nameValueSettingsStoreAndReadBack() throws Exception {
        // Each of the five name/value classes has its own authority, and each one needs a provider
        // before its rows can be seeded.
        for (String authority : new String[] {SKYCallmode.AUTHORITY, SKYSystem.AUTHORITY, SKYDisplay.AUTHORITY,
                SKYEco.AUTHORITY, SKYSounds.AUTHORITY}) {
            HostProvider.register(authority);
        }
        hostRow(SKYCallmode.CONTENT_URI, SKYCallmode.KEY_BLOCK_MODE, "0");
        hostRow(SKYSystem.CONTENT_URI, SKYSystem.KEY_SYSTEM_LOCALE, "ko");
        hostRow(SKYDisplay.CONTENT_URI, SKYDisplay.FONT_SCALE, "1");
        hostRow(SKYEco.CONTENT_URI, SKYEco.ECO_MODE_ENABLE, "false");
        hostRow(SKYSounds.CONTENT_URI, SKYSounds.RINGTONE_VIDEO_URI, "null");

        // SKYCallmode accepts this name even though only the block mode row was seeded, and reads
        // the value back.
        assertTrue(SKYCallmode.putInt(mResolver, SKYCallmode.KEY_KT_HD_VOICE_ONOFF, 1));
        assertEquals(1, SKYCallmode.getInt(mResolver, "KT_HD_VOICE_ONOFF"));
        assertTrue(SKYSystem.putString(mResolver, SKYSystem.KEY_SYSTEM_LOCALE, "en"));
        assertEquals("en", SKYSystem.getString(mResolver, SKYSystem.KEY_SYSTEM_LOCALE));
        assertTrue(SKYDisplay.putInt(mResolver, SKYDisplay.FONT_SCALE, 2));
        assertEquals(2, SKYDisplay.getInt(mResolver, SKYDisplay.FONT_SCALE));
        assertTrue(SKYEco.putString(mResolver, SKYEco.ECO_MODE_ENABLE, "true"));
        // getBoolean reads the stored text "true" as true.
        assertTrue(SKYEco.getBoolean(mResolver, SKYEco.ECO_MODE_ENABLE));
        assertTrue(SKYSounds.putString(mResolver, SKYSounds.RINGTONE_VIDEO_URI, "content://media/1"));
        assertEquals("content://media/1", SKYSounds.getString(mResolver, SKYSounds.RINGTONE_VIDEO_URI));

        // A name without a row: put stores nothing, the get gives null and getInt throws.
        SKYSystem.putInt(mResolver, SKYSystem.KEY_SYSTEM_AUTO_TIME, 1);
        assertNull(SKYSystem.getString(mResolver, SKYSystem.KEY_SYSTEM_AUTO_TIME));
        assertNull(SKYDisplay.getString(mResolver, SKYDisplay.FONT_TYPE));
        assertFalse(SKYEco.getBoolean(mResolver, SKYEco.TRAVELER_MODE_ENABLE));
        assertNull(SKYSounds.getString(mResolver, "ringtone_%"));
        // The try expects getInt to throw, so reaching fail() means that it returned a value
        // instead.
        try {
            SKYCallmode.getInt(mResolver, SKYCallmode.KEY_BLOCK_REPEATED_CALL);
            fail();
        } catch (Settings.SettingNotFoundException expected) {
        }
    }

    @Test
    public void settingsTablesWithoutRowsReadAsUnset() {
        // Only three of the tables are registered here, and the SKYCallmode table is never seeded.
        for (String authority : new String[] {SKYCallmode.AUTHORITY, SKYDisplay.AUTHORITY, SKYEco.AUTHORITY}) {
            HostProvider.register(authority);
        }
        // The tables exist with their columns, and every row is gone.
        hostRow(SKYDisplay.CONTENT_URI, SKYDisplay.FONT_SCALE, "1");
        hostRow(SKYEco.CONTENT_URI, SKYEco.ECO_MODE_ENABLE, "false");
        for (Uri uri : new Uri[] {SKYCallmode.CONTENT_URI, SKYDisplay.CONTENT_URI, SKYEco.CONTENT_URI}) {
            // A delete with no selection clears each table, so every get below finds no row and
            // returns null rather than throwing.
            mResolver.delete(uri, null, null);
        }
        assertNull(SKYCallmode.getString(mResolver, SKYCallmode.KEY_KT_HD_VOICE_ONOFF));
        assertNull(SKYDisplay.getString(mResolver, SKYDisplay.FONT_SCALE));
        assertNull(SKYEco.getString(mResolver, SKYEco.ECO_MODE_ENABLE));
    }

    @Test
    public void acceptAndRejectNumbersAreCountedAndRead() {
        HostProvider.register(CallRejectNumber.AUTHORITY);
        Uri reject = CallRejectNumber.REJECT_CONTENT_URI;
        // Reject and accept numbers share one authority and are told apart by URI, which keeps
        // their counts separate.
        assertTrue(CallRejectNumber.addNumber(mResolver, reject, "0101111"));
        ArrayList<String> accepted = new ArrayList<>(List.of("0102222", "0103333"));
        assertTrue(CallRejectNumber.addNumbersArray(mResolver, CallRejectNumber.ACCEPT_CONTENT_URI, accepted));
        // An empty number is refused.
        assertFalse(CallRejectNumber.addNumber(mResolver, reject, ""));

        // updateNumber rewrites the stored number in place, so the reject count stays 1 and the
        // cursor shows the new value.
        assertTrue(CallRejectNumber.updateNumber(mResolver, reject, "0101111", "0104444"));
        assertEquals(1, CallRejectNumber.getCount(mResolver, reject));
        assertEquals(2, CallRejectNumber.getCount(mResolver, CallRejectNumber.ACCEPT_CONTENT_URI));
        try (Cursor c = CallRejectNumber.readNumbers(mResolver, reject)) {
            assertTrue(c.moveToFirst());
            assertEquals("0104444", c.getString(CallRejectNumber.COLUMN_IDX_NUMBER));
        }
        CallRejectNumber.deleteNumber(mResolver, CallRejectNumber.ACCEPT_CONTENT_URI, "0102222");
        assertEquals(1, CallRejectNumber.getCount(mResolver, CallRejectNumber.ACCEPT_CONTENT_URI));
        CallRejectNumber.deleteAll(mResolver, reject);
        assertEquals(0, CallRejectNumber.getCount(mResolver, reject));
    }

    /**
     * Adds an internal audio media row holding only its file path. The HostProvider numbers these
     * rows 1, 2 and 3 in insert order, which is where the expected media URIs below come from.
     */
    private void mediaRow(String path) {
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DATA, path);
        mResolver.insert(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, row);
    }

    @Test
    public void defaultRingtonesComeFromMediaRows() {
        HostProvider.register(MediaStore.AUTHORITY);
        HostProvider.register(SKYSounds.AUTHORITY);
        hostRow(SKYSounds.CONTENT_URI, SKYSounds.RINGTONE_VIDEO_URI, "null");
        // These three properties name the default ringtone, alarm and notification files that the
        // media rows below carry.
        ShadowSystemProperties.override("ro.config.ringtone", "Ring.ogg");
        ShadowSystemProperties.override("ro.config.alarm_alert", "Alarm.ogg");
        ShadowSystemProperties.override("ro.config.notification_sound", "Note.ogg");
        mediaRow("/system/media/audio/ringtones/Ring.ogg");
        mediaRow("/system/media/audio/alarms/Alarm.ogg");

        // No notification sound among the media rows: the check stops and will run again.
        SKYSounds.checkDefaultRingtone(mResolver);
        assertEquals("", SystemProperties.get("persist.sys.sso.check.ringtone"));

        mediaRow("/system/media/audio/notifications/Note.ogg");
        // With all three files present, the check writes each default as its media row's content
        // URI. Ring.ogg was inserted first, so the ringtone is media/1, the alarm is media/2 and
        // the notification is media/3.
        SKYSounds.checkDefaultRingtone(mResolver);
        String ringtone = "content://media/internal/audio/media/1";
        assertEquals(ringtone, Settings.System.getString(mResolver, Settings.System.RINGTONE));
        // The ringtone URI is also copied into the SKYSounds row seeded above.
        assertEquals(ringtone, SKYSounds.getString(mResolver, SKYSounds.RINGTONE_VIDEO_URI));
        assertEquals("content://media/internal/audio/media/2",
                Settings.System.getString(mResolver, Settings.System.ALARM_ALERT));
        assertEquals("content://media/internal/audio/media/3",
                Settings.System.getString(mResolver, Settings.System.NOTIFICATION_SOUND));
        // The property now holds "1", so the check is recorded as done.
        assertEquals("1", SystemProperties.get("persist.sys.sso.check.ringtone"));
    }

    @Test
    public void ledColourPerPersonIsInsertedOnceUpdatedAndDeleted() {
        HostProvider.register(LEDPersonal.LED_PERSONAL_AUTHORITY);
        LEDPersonal led = new LEDPersonal();
        String person = "content://com.android.contacts/contacts/7";
        // A second insert for the same person is refused with INSERT_RESULT_EXIST_PERSON and blue
        // is not stored, so red still counts 1.
        assertEquals(LEDPersonal.INSERT_RESULT_OK,
                led.insertData(mResolver, person, LEDPersonal.COLOR_RED, LEDPersonal.GROUP_PERSON));
        assertEquals(LEDPersonal.INSERT_RESULT_EXIST_PERSON,
                led.insertData(mResolver, person, LEDPersonal.COLOR_BLUE, LEDPersonal.GROUP_PERSON));
        assertEquals(1, LEDPersonal.getCountData(mResolver, LEDPersonal.COLOR_RED, LEDPersonal.GROUP_PERSON));

        // updateData returns the number of rows changed, and the person's single row moves from
        // red to green.
        assertEquals(1, led.updateData(mResolver, person, LEDPersonal.COLOR_GREEN, LEDPersonal.GROUP_PERSON));
        assertEquals(0, LEDPersonal.getCountData(mResolver, LEDPersonal.COLOR_RED, LEDPersonal.GROUP_PERSON));
        assertEquals(1, LEDPersonal.getCountData(mResolver, LEDPersonal.COLOR_GREEN, LEDPersonal.GROUP_PERSON));
        // deleteData returns the number of rows removed: 1 the first time, then 0 once the row is
        // gone.
        assertEquals(1, led.deleteData(mResolver, person));
        assertEquals(0, led.deleteData(mResolver, person));
    }

    /**
     * Builds a one-stroke gesture of ten points starting at (100, 100), each 10 ms after the last
     * and moved by (dx, dy). For example, line(10, 0) runs right to (190, 100) and line(0, 10)
     * runs down to (100, 190).
     */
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
    public void gesturesAreStoredFoundAndDeleted() {
        HostProvider.register(SKYGestures.AUTHORITY);
        SKYGestures gestures = new SKYGestures();
        // load returns false while nothing is stored.
        assertFalse(gestures.load(mContext));
        SKYGestureInfo info = new SKYGestureInfo();
        info.mDefault = SKYGestures.GESTURE_USER;
        info.mType = SKYGestures.TYPE_APPLICATION;
        info.mTitle = " Call ";
        info.mScore = SKYGestures.DEFAULT_GESTURE_SCORE_CALL;
        info.mIntentURI = SKYGestures.DEFAULT_GESTURE_INTENTURI_CALL;
        info.mGesture = line(10, 0);
        gestures.addSKYGesture(mContext, info);

        // A new instance loading from the provider shows that the gesture was persisted, not just
        // kept in memory.
        SKYGestures reloaded = new SKYGestures();
        assertTrue(reloaded.load(mContext));
        // The title is stored trimmed, so " Call " reads back as "Call".
        assertEquals("Call", reloaded.getSimilarSKYGestureInfo(mContext, line(10, 0)).mTitle);
        // The same stroke is reported as a duplicate by the stored gesture's id, and the intent
        // URI finds that id too.
        assertEquals(info.mID, reloaded.checkDuplicateSKYGesture(mContext, line(10, 0)));
        assertEquals(info.mID, SKYGestures.getSKYGestureIDByIntentURI(mContext, info.mIntentURI));
        // The user gesture just added makes the user count 1.
        assertEquals(1, SKYGestures.getUserSKYGestureCount(mContext));

        info.mTitle = "Dial";
        info.mGesture = line(0, 10);
        // The update replaces both the title and the stroke, so the vertical line now finds
        // "Dial".
        reloaded.updateSKYGesture(mContext, info);
        assertEquals("Dial", reloaded.getSimilarSKYGestureInfo(mContext, line(0, 10)).mTitle);
        reloaded.deleteGesture(mContext, info);
        // After deleteGesture no gesture matches, and the user count drops to 0.
        assertNull(reloaded.getSimilarSKYGestureInfo(mContext, line(0, 10)));
        assertEquals(0, SKYGestures.getUserSKYGestureCount(mContext));
    }
}
