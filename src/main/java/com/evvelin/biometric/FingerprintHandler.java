/*
 * Wraps a native fingerprint sensor library that is loaded when the class initializes.
 * Constructors run its one-time initialization under a class-wide lock and record whether a sensor
 * answers. Each request method first reads the bumper system property and does nothing while it is
 * "0". Otherwise it starts an AsyncTask subclass whose doInBackground makes a blocking native
 * call, passing the task itself, and progress and the final native code, mapped to RESULT, reach
 * the caller's listener on the main thread through onProgressUpdate. A single requester field
 * allows one request per instance at a time, and helpers store, read and parse emulation data in
 * external storage and an XML file of boolean results.
 */
package com.evvelin.biometric;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.SystemProperties;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StringReader;
import java.util.HashSet;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * <p>
 * Applications other than the fingerscan packages must hold
 * com.almero.fingerprint.security to use this class.
 */
public class FingerprintHandler {

    static {
        // Runs once when the class is first used; every native method declared below binds to this
        // library, so a device without it fails here with UnsatisfiedLinkError before any
        // constructor runs.
        System.loadLibrary("fpc1080_jni");
    }
    
    private final static String TAG = "FingerprintHandler";

    /**
     * Callers whose package name equals this or the next constant skip the permission check in the
     * Context constructor and keep templates in their own files directory.
     */
    private static final String BTP_PACKAGE = "com.evvelin.btp";
    /**
     * Also the package whose files directory holds templates for every other caller, looked up
     * through createPackageContext.
     */
    private static final String ALMERO_BTP_PACKAGE = "com.almero.app.fingerscan";

    public static final String ACTION_VERIFY = "btp.intent.action.verify";

    public static final String EXTRA_DB_COUNT = "DB_COUNT";
    public static final String EXTRA_DB_FINGER_ARRAY = "DB_FINGER_ARRAY";
    public static final String EXTRA_ERROR_CODE = "error_code";
    public static final String EXTRA_MAX_RETRY = "max_retry";
    public static final String EXTRA_PENDING_INTENT = "pending_intent";
    public static final String EXTRA_RESUME_MESSAGE = "resumeMessage";
    public static final String EXTRA_TITLE = "title";

    public static final int INITIAL_GAIN = 16;
    public static final int INITIAL_OFFSET = 21;
    public static final int INITIAL_PXL = 44;

    /**
     * new enrollment started
     */
    public final static int ASSIGN_NONE = 0;
    /**
     * used for screen unlock lock screen
     */
    public final static int ASSIGN_UNLOCK = 1;
    /**
     * used for application or feature in device
     */
    public final static int ASSIGN_APPLICATION = 2;

    public final static int ASSIGN_CONTACT = 3;

    /**
     * access to fingerprint device need to this permission.
     */
    public final static String PERMISSION = "com.almero.fingerprint.security";
    /**
     * Fingerprint template database's table URI.
     */
    public final static Uri TEMPLATE_URI = Uri.parse("content://" + BTP_PACKAGE
            + "/template");
    /**
     * max record count per one finger.
     */
    public final static int MAX_ENROL_COUNT = 4;
    /**
     * max co-number of finger can be enrolled.
     */
    public final static int MAX_FINGER_COUNT = 10;
    /**
     * invalid or not exists index.
     */
    private static final int INVALID_POSITION = -1;

    private static final String TAG_ENROLLMENT = "Enrollment";
    private static final String TAG_VERIFICATION = "Verification";
    private static final String TAG_RESULT = "Result";
    private static final String KEY_TEMPLATE = "_template";

    /**
     * Timeout given to the tasks by the request overloads that take none; it is passed unchanged
     * to the native Enrol, Verify or SwipeTest call.
     */
    private static final int DEFAULT_REQUEST_TIMEOUT = 0;
    // shared by all instances so the native initialization runs only once
    private static boolean isInitialize = false;
    static int key_type = 0;
    private Bitmap fingerprint1, fingerprint2;
    /**
     * Per-instance result of testSensor. EnrolTask and VerifyTask return -1 without touching the
     * native layer while it is false, and requestDeleteTemplate then returns false; the swipe test
     * and getTemplateCounts do not consult it.
     */
    private boolean hasDevice;
    /**
     * Set only by the two Context constructors, from a package files directory; it stays null for
     * the no-argument constructor and when the bumper property is "0", and getFileDirPath returns
     * it as is.
     */
    private String TEMPLATE_DIRECTORY;

    /**
     * The one request in flight for this instance. While it is non-null every request method
     * returns null instead of starting a task; it is cleared by Requester.cancel,
     * WorkTask.onCancelled and each task's onPostExecute.
     */
    Requester requester = null;

    // for emulator
    private final boolean canEmulating = false;
    private File emulateFile;
    private long emulateFileCreatedTime = -1;
    /**
     * Reset to -1 by parseEmulateFile along with the two document indexes below.
     */
    private int enrolFingerIndex = -1;
    private int enrolDocumentIndex = 0;
    private int verifyDocumentIndex = 0;
    /**
     * Filled by parseEmulateFile with one Boolean per Result element found after an Enrollment
     * tag; verifyResult gets those found after a Verification tag.
     */
    private Vector<Boolean> enrolResult = new Vector<Boolean>();
    private Vector<Boolean> verifyResult = new Vector<Boolean>();
    /**
     * Written to and read from btp_emulate.tpl in the external storage root by Java serialization.
     */
    private HashSet<Integer> emulateTemplateInfo;

    /**
     * Column names of the template table behind TEMPLATE_URI.
     */
    public interface TemplateColumn {
        /**
         * application title column name
         */
        String APP_TITLE = "_app_title";
        /**
         * finger index column name
         */
        String FINGER_INDEX = "_finger_index";
        /**
         * enrolled class name column name
         */
        String COMPONENT_NAME = "_component_name";
        /**
         * type column name
         */
        String TYPE = "_type";
    }

    /**
     * Codes handed to listeners. errorCode is this class's own numbering, separate from the native
     * codes that toResult maps; for example native -50001 becomes SWIPE_TOO_FAST, whose errorCode
     * is -1.
     */
    public enum RESULT {
        SUCCESS(0), SWIPE_TOO_FAST(-1), SWIPE_TOO_SLOW(-2), SHORT_SWIPE(-3), OUT_OF_SKEWNESS(
                -4), ALIGN_CENTER(-5), NOT_FOUND_TEMPLATE(-6), EXCEED_MAX_RETRY(
                -7), USER_CANCEL(-8), INUSE_DEVICE(-9), INVALID_PARAMETER(-10), INVALID_FINGERPRINT(
                -11), IO_EXCEPTION(-12), OUT_OF_MEMORY(-13), ALREADY_ENROLLED(
                -14), MISMATCH_TEMPLATE(-15), DIFFERENT_FINGER(-16), REQUEST_TIMEOUT(
                -17), REVERSE_DIRECTION(-18), ENOTENOUGH_INFORMATION(-19), ESHORT_SWIPE_NOTENOUGH_FRAME(
                -20), ENO_SPACE_STORAGE(-21), EFINGERPRINT_BLURRING(-22), EINVALID_FILE_FORMAT(
                -23), ETEMPLATE_IO_ERROR(-24), EANDROIDBITMAP_LOCKPIXELS(-25), IGNORE_NOTIFY(
                -26), RETRY(-27), RETRY_SECRET_MODE(-28), UNKNOWN_ERROR(-100);
        public int errorCode;

        private RESULT(int errorCode) {
            this.errorCode = errorCode;
        }
    }

    /**
     * Handle returned by the request methods; it is the only way for a caller to stop a running
     * task.
     */
    public class Requester {
        final WorkTask workTask;

        Requester(WorkTask workTask) {
            this.workTask = workTask;
        }

        /**
         * Raises the native exit flag first, which each task lowers again just before its native
         * call, then clears the owner's requester so a new request can start at once, even before
         * the worker has returned. Returns true when there is no task or it is already cancelled,
         * otherwise the result of AsyncTask.cancel(true), which also interrupts the worker thread.
         */
        public boolean cancel() {
            Log.d("Requester", "cancel()");
            SetShouldExit(true);
            FingerprintHandler.this.requester = null;
            return workTask == null ? true : workTask.isCancelled() ? true
                    : workTask.cancel(true);
        }
    }

    /**
     * Events shared by all request types.
     */
    public interface CommonEventListener {
        /**
         * Called when fingerprint capture has been initialized.
         */
        void OnFingerCaptureInit();

        /**
         * it is called when the finger leaves the sensor.
         */
        void OnFingerLeave();

        /**
         * it is called when the finger is detected on sensor.
         */
        void OnFingerPresent();

        /**
         * it is called when a fingerprint has been scanned.
         */
        void OnFingerScanned(int current, int quality, int max, int status);

        /**
         * it is called while the fingerprint is being scanned.
         */
        void OnFingerScanning(int current, int total);

        /**
         * called before the template is processed (enrollment or verification).
         */
        void OnProcess();
    }

    /**
     * Enrolment listener; OnEnrol is called once with the mapped result after the native call
     * returns, unless the task was cancelled.
     */
    public interface OnEnrolEventListener extends CommonEventListener {
        /**
         * Enrollment result callback
         */
        void OnEnrol(RESULT result);
    }

    /**
     * Verification listener; templateIndex carries the raw native return value, so a return of 3
     * arrives as SUCCESS with 3, and -50011 as NOT_FOUND_TEMPLATE with -50011.
     */
    public interface OnVerifyEventListener extends CommonEventListener {
        /**
         * Verification result callback
         *
         * @param result
         * @param templateIndex
         *          raw result code of the verification
         */
        void OnVerify(RESULT result, int templateIndex);
    }

    /**
     * Swipe test listener; OnSwipeTest receives only the mapped result, with no raw code.
     */
    public interface OnSwipeTestEventListener extends CommonEventListener {
        /**
         * Swipe test result callback, for testing.
         *
         * @param result
         */
        void OnSwipeTest(RESULT result);
    }

    /**
     * Base for the three request tasks. Progress is an Object array whose first element is one of
     * the PUBLISH codes and whose remaining elements are that event's arguments; the Integer
     * result is the raw native return code.
     */
    private abstract class WorkTask extends
            AsyncTask<Integer, Object, Integer> {

        /**
         * Codes 1 to 4, 8 and 9 are dispatched by this class's onProgressUpdate; 5 to 7 carry
         * final results and are handled only by the matching subclass.
         */
        final static int PUBLISH_FINGER_PRESENT = 1;
        final static int PUBLISH_FINGER_SCANNING = 2;
        final static int PUBLISH_FINGER_SCANNED = 3;
        final static int PUBLISH_PROCESS = 4;
        final static int PUBLISH_ENROL = 5;
        final static int PUBLISH_VERIFY = 6;
        final static int PUBLISH_SWIPE_TEST = 7;
        final static int PUBLISH_FINGER_LEAVE = 8;
        final static int PUBLISH_CAPTURE_INIT = 9;

        protected Bitmap captureBitmap = null;
        /**
         * Passed unchanged to the native call; -1 is only the value before the constructor assigns
         * the request's timeout.
         */
        protected int timeout = -1;
        /**
         * May be null, in which case no callback is made. Subclasses cast it to their own listener
         * type, so it must be the type the request method accepted.
         */
        final CommonEventListener eventListener;

        WorkTask(CommonEventListener eventListener, int timeout,
                 Bitmap captureBitmap) {
            super();
            this.eventListener = eventListener;
            this.timeout = timeout;
            this.captureBitmap = captureBitmap;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the background work, clearing any pixels left from an
            // earlier capture so the bitmap starts fully transparent.
            if (captureBitmap != null) {
                Canvas canvas = new Canvas(captureBitmap);
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            }
            super.onPreExecute();
        }

        @Override
        protected void onCancelled() {
            // AsyncTask calls onCancelled instead of onPostExecute after a cancel, so the
            // requester slot is freed here too; otherwise a task cancelled through AsyncTask
            // itself would block every later request.
            Log.d("WorkTask", "onCancelled()");
            FingerprintHandler.this.requester = null;
            super.onCancelled();
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            // Progress that arrives after cancellation or without a listener is dropped, though
            // super is still called.
            if (isCancelled() || eventListener == null) {
                super.onProgressUpdate(values);
                return;
            }
            // Subclasses call this after their own switch, so their result codes also pass through
            // here and fall out of the switch without a matching case.
            switch ((Integer) values[0]) {
                case PUBLISH_FINGER_PRESENT:
                    if (eventListener != null) {
                        eventListener.OnFingerPresent();
                    }
                    break;
                case PUBLISH_FINGER_LEAVE:
                    if (eventListener != null) {
                        eventListener.OnFingerLeave();
                    }
                    break;
                case PUBLISH_FINGER_SCANNING:
                    // A scanning event needs the code plus two integers, current and total; a
                    // shorter array is ignored without error.
                    if (values.length > 2 && eventListener != null) {
                        eventListener.OnFingerScanning((Integer) values[1],
                                (Integer) values[2]);
                    }
                    break;
                case PUBLISH_FINGER_SCANNED:
                    // A scanned event needs four integers after the code: current, quality, max
                    // and status.
                    if (values.length > 4 && eventListener != null) {
                        eventListener.OnFingerScanned((Integer) values[1],
                                (Integer) values[2], (Integer) values[3],
                                (Integer) values[4]);
                    }
                    break;
                case PUBLISH_PROCESS:
                    if (eventListener != null) {
                        eventListener.OnProcess();
                    }
                    break;
                case PUBLISH_CAPTURE_INIT:
                    if (eventListener != null) {
                        eventListener.OnFingerCaptureInit();
                    }
                    break;
            }
            super.onProgressUpdate(values);
        }

        // maps native result codes to RESULT values
        protected RESULT toResult(int fingerscanResult) {
            // Starts as UNKNOWN_ERROR so any negative code without a case keeps it, as -50016
            // does. Any value of zero or more is SUCCESS, which lets Verify return a template
            // index. Both -50009 and -5 map to IO_EXCEPTION; -110, for example, becomes
            // REQUEST_TIMEOUT.
            RESULT result = RESULT.UNKNOWN_ERROR;
            if (fingerscanResult < 0) {
                switch (fingerscanResult) {
                    case -50020:
                        result = RESULT.IGNORE_NOTIFY;
                        break;
                    case -50019:
                        result = RESULT.EANDROIDBITMAP_LOCKPIXELS;
                        break;
                    case -50018:
                        result = RESULT.ETEMPLATE_IO_ERROR;
                        break;
                    case -50017:
                        result = RESULT.EINVALID_FILE_FORMAT;
                        break;
                    case -50015:
                        result = RESULT.ESHORT_SWIPE_NOTENOUGH_FRAME;
                        break;
                    case -50014:
                        result = RESULT.ENOTENOUGH_INFORMATION;
                        break;
                    case -50013:
                        result = RESULT.REVERSE_DIRECTION;
                        break;
                    case -50012:
                        result = RESULT.DIFFERENT_FINGER;
                        break;
                    case -50011:
                        result = RESULT.NOT_FOUND_TEMPLATE;
                        break;
                    case -50010:
                        result = RESULT.ALREADY_ENROLLED;
                        break;
                    case -50009:
                        result = RESULT.IO_EXCEPTION;
                        break;
                    case -50008:
                        result = RESULT.INVALID_FINGERPRINT;
                        break;
                    case -50007:
                        result = RESULT.INVALID_PARAMETER;
                        break;
                    case -50006:
                        result = RESULT.MISMATCH_TEMPLATE;
                        break;
                    case -50005:
                        result = RESULT.ALIGN_CENTER;
                        break;
                    case -50004:
                        result = RESULT.OUT_OF_SKEWNESS;
                        break;
                    case -50003:
                        result = RESULT.SHORT_SWIPE;
                        break;
                    case -50002:
                        result = RESULT.SWIPE_TOO_SLOW;
                        break;
                    case -50001:
                        result = RESULT.SWIPE_TOO_FAST;
                        break;
                    case -125:
                        result = RESULT.USER_CANCEL;
                        break;
                    case -110:
                        result = RESULT.REQUEST_TIMEOUT;
                        break;
                    case -28:
                        result = RESULT.ENO_SPACE_STORAGE;
                        break;
                    case -12:
                        result = RESULT.OUT_OF_MEMORY;
                        break;
                    case -5:
                        result = RESULT.IO_EXCEPTION;
                        break;
                    default:
                        break;
                }
            } else {
                result = RESULT.SUCCESS;
            }
            return result;
        }
    }

    /**
     * Enrols one finger; execute receives the finger index and the maximum retry count as its two
     * params.
     */
    private class EnrolTask extends WorkTask {

        EnrolTask(CommonEventListener eventListener, int timeout,
                  Bitmap captureBitmap) {
            super(eventListener, timeout, captureBitmap);
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            if (isCancelled() || eventListener == null) {
                super.onProgressUpdate(values);
                return;
            }
            // PUBLISH_ENROL carries the mapped RESULT in values[1].
            switch ((Integer) values[0]) {
                case PUBLISH_ENROL:
                    if (eventListener != null) {
                        ((OnEnrolEventListener) eventListener)
                                .OnEnrol((RESULT) values[1]);
                    }
                    break;
                default:
                    break;
            }
            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            // Without a sensor the native call is skipped; -1 has no case in toResult, so the
            // listener gets UNKNOWN_ERROR.
            if (!hasDevice) {
                return -1;
            }
            // Lowers the exit flag that Requester.cancel raises, so the cancel of an earlier
            // request does not end this one.
            SetShouldExit(false);
            // params[0] is the finger index and params[1] the retry count from requestEnrol; the
            // task itself is passed so the native side holds a reference to it.
            int result = Enrol(params[0], params[1], timeout, captureBitmap, this);
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            Log.d("EnrolTask", "onPostExecute()");
            // Frees the slot before the result is delivered, so OnEnrol may start a new request.
            FingerprintHandler.this.requester = null;
            // The result goes through publishProgress, which posts it to the main thread only if
            // the task is not cancelled, so OnEnrol runs after this method returns.
            publishProgress(PUBLISH_ENROL, toResult(result));
            super.onPostExecute(result);
        }
    }

    /**
     * Verifies against all enrolled templates; it is executed with no params.
     */
    private class VerifyTask extends WorkTask {

        VerifyTask(CommonEventListener eventListener, int timeout,
                   Bitmap captureBitmap) {
            super(eventListener, timeout, captureBitmap);

        }

        @Override
        protected void onProgressUpdate(Object... values) {
            if (isCancelled() || eventListener == null) {
                super.onProgressUpdate(values);
                return;
            }
            switch ((Integer) values[0]) {
                // PUBLISH_VERIFY carries the mapped RESULT and the raw native return code.
                case PUBLISH_VERIFY:
                    if (eventListener != null) {
                        ((OnVerifyEventListener) eventListener).OnVerify(
                                (RESULT) values[1], (Integer) values[2]);
                    }
                    break;
                default:
                    break;
            }
            super.onProgressUpdate(values);
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            // With no sensor, -1 becomes UNKNOWN_ERROR and is also passed on as the template
            // index.
            if (!hasDevice)
                return -1;

            SetShouldExit(false);
            int result = Verify(timeout, captureBitmap, this);
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            FingerprintHandler.this.requester = null;
            // Sends both the mapped result and the raw code, which OnVerify receives as
            // templateIndex.
            publishProgress(PUBLISH_VERIFY, toResult(result), result);
            super.onPostExecute(result);
        }
    }

    /**
     * Runs a swipe test without enrolling or verifying; only the mapped result is delivered.
     */
    private class SwipeTestTask extends WorkTask {

        SwipeTestTask(CommonEventListener eventListener, int timeout,
                      Bitmap captureBitmap) {
            super(eventListener, timeout, captureBitmap);
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            if (isCancelled() || eventListener == null) {
                super.onProgressUpdate(values);
                return;
            }
            switch ((Integer) values[0]) {
                case PUBLISH_SWIPE_TEST:
                    if (eventListener != null) {
                        ((OnSwipeTestEventListener) eventListener).OnSwipeTest((RESULT) values[1]);
                    }
                    break;
                default:
                    break;
            }
            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            // Unlike the other two tasks it makes the native call without checking hasDevice.
            SetShouldExit(false);
            return SwipeTest(timeout, captureBitmap, this);
        }

        @Override
        protected void onPostExecute(Integer result) {
            Log.d("SwipeTestTask", "onPostExecute()");
            FingerprintHandler.this.requester = null;
            publishProgress(PUBLISH_SWIPE_TEST, toResult(result));
            super.onPostExecute(result);
        }

    }

    /**
     * hasDevice is always false on a new instance, so the block always runs. The first
     * construction in the process calls BTPInitialize, whose return value is not checked here, and
     * probes the sensor; later ones only probe. The bumper property is not read and
     * TEMPLATE_DIRECTORY stays null.
     */
    public FingerprintHandler() {
        Log.v(TAG, "Create Fingerprint Handler");

        if (hasDevice == false) {
            synchronized (FingerprintHandler.class) {
                if (isInitialize == false) {
                    BTPInitialize();
                    hasDevice = testSensor();
                    if (!hasDevice) {
                        Log.e("Fingerscan", "The btp sensor doesn't exist");
                    }
                    isInitialize = true;
                } else {
                    hasDevice = testSensor();
                }
            }
        }
    }

    public FingerprintHandler(Context context) {
        // A property value of "0", or no value at all since "0" is the default, leaves the
        // instance with no template directory and no sensor; any other value means connected.
        String enableBumper = "0";
        enableBumper = SystemProperties.get("persist.finger.bumper.state", "0");
        if (enableBumper.equals("0")) { // not connected
            Log.v(TAG, "Fingerprint bumper is not connected!!");
        } else { // Connected

            // The two fingerscan packages use their own files directory; any other caller needs
            // PERMISSION, or a SecurityException is thrown, and then reads the fingerscan
            // package's directory.
            if (BTP_PACKAGE.equals(context.getPackageName())
                    || ALMERO_BTP_PACKAGE.equals(context.getPackageName())) {
                this.TEMPLATE_DIRECTORY = context.getFilesDir().toString();
            } else {
                if (context.checkCallingOrSelfPermission(PERMISSION) != PackageManager.PERMISSION_GRANTED) {
                    throw new SecurityException(
                            "need '"
                                    + PERMISSION
                                    + "' permission to use FingerprintHandler");
                }
                // templates are stored in the fingerscan application's files directory
                try {
                    // Fails with RuntimeException when that package is not installed.
                    Context btpApp = context.createPackageContext(
                            ALMERO_BTP_PACKAGE, 0);
                    this.TEMPLATE_DIRECTORY = btpApp.getFilesDir().toString();
                } catch (PackageManager.NameNotFoundException e) {
                    throw new RuntimeException("can't find btp pacakage.");
                }
            }

            // enforceCallingOrSelfPermission throws SecurityException when the permission is
            // missing, so construction stops here without it.
            if (context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                context.enforceCallingOrSelfPermission(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        "require WRITE_EXTERNAL_STORAGE permission.");
            }

            // The outer check skips the lock once initialized; the inner one stops a second thread
            // from initializing again. A negative BTPInitialize throws and leaves isInitialize
            // false, so the next construction retries.
            if (!FingerprintHandler.isInitialize) {
                synchronized (FingerprintHandler.class) {
                    if (FingerprintHandler.isInitialize == false) {
                        if (BTPInitialize() < 0) {
                            throw new RuntimeException("BTPInitialize() fail.");
                        }
                        hasDevice = testSensor();
                        if (!hasDevice) {
                            Log.e("Fingerscan",
                                    "The btp sensor doesn't exist");
                        }
                        FingerprintHandler.isInitialize = true;
                    }
                }
            }
            // For the first instance the probe above already set hasDevice; later instances start
            // false and probe here. For example, if initialization ran in an earlier instance,
            // this is this instance's only testSensor call.
            hasDevice = hasDevice || testSensor();
        }
    }

    /**
     * @param context
     * @param restore
     */
    public FingerprintHandler(Context context, boolean restore) {
        // Builds a handler for restore: the restore flag is not read, and neither the bumper
        // property nor PERMISSION is checked. Templates are always taken from the fingerscan
        // package's files directory.
        Log.v(TAG, "Create Fingerprint Handler for restore");
        try {
            Context btpApp = context.createPackageContext(ALMERO_BTP_PACKAGE,
                    0);
            this.TEMPLATE_DIRECTORY = btpApp.getFilesDir().toString();
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("can't find btp pacakage.");
        }

        // Only the first construction in the process overwrites this with a real probe; any later
        // instance keeps true without calling testSensor.
        hasDevice = true;
        synchronized (FingerprintHandler.class) {
            if (FingerprintHandler.isInitialize == false) {
                BTPInitialize();
                hasDevice = testSensor();
                if (!hasDevice) {
                    Log.e("Fingerscan", "The btp sensor doesn't exist");
                }
                FingerprintHandler.isInitialize = true;
            }
        }
    }

    // ------------BTP manager user native method---------------------

    /**
     * call this method before using the sensor.
     *
     * @return if success return 0 or fail return minus value.
     */
    private native int BTPInitialize();

    /**
     * test to activate fingerprint sensor.
     */
    public native boolean testSensor();

    private native boolean IsLicenseValid();

    public native void SetADCValues(int gain, int offset, int pixelCount);

    // ----------- fingerprint template call method -------------------

    public native int getTemplateCount();

    public native boolean setSecurityLevel(int value);

    public native int getSecurityLevel();

    public native int getMaxSecurityLevel();

    public native int getMinSecurityLevel();

    public native int deleteTemplateFile();

    public native boolean DeleteAllTemplate();

    /**
     * @param fingerList
     * @param max
     * @return enrolled finger count
     */
    public native int getEnrolledFingerList(int fingerList[], int max);

    // ------------ fingerprint rollback call method-------------------

    private native boolean IsSetShouldExit();

    public native void BackupFingerPrint();

    public native void RestoreFingerPrint();

    public native void CreateFingerPrintRollback();

    public native void RollbackFingerPrint();

    public native void DeleteRollbackFile();

    /**
     * @param shouldExit
     */
    private native void SetShouldExit(boolean shouldExit);

    /**
     * turns the fingerprint sensor off.
     */
    public static native boolean disableSensor();

    /**
     * turns the fingerprint sensor on.
     */
    public static native boolean enableSensor();

    /**
     * Check to sensor on/off status.
     *
     * @return true if sensor is on or false.
     */
    public static native boolean sensorStatus();

    // ------------navigation call method---------------------

    public native static boolean startNaviMode(int naviMode);

    public native static int currentNaviMode();

    public native static boolean stopNaviMode();

    // ------------fingerscan version getting method---------------------
    public native static String getVersion();

    // ------------capture image---------------------
    public native static boolean setImageCaptureMode(boolean imageCaptureMode);

    public native static boolean isCaptureMode();

    // ------------native method---------------------

    private native int Enrol(int index, int maxRetryCount, int timeout,
                             Bitmap captureBitmap, WorkTask workTask);

    private native int Verify(int timeout, Bitmap captureBitmap, WorkTask workTask);

    private native int SwipeTest(int timeout, Bitmap captureBitmap, WorkTask workTask);

    private native boolean DeleteTemplate(int index);

    // --------------------------- end for native call method

    @SuppressWarnings("unused")
    public Requester requestEnrol(int index, int maxRetryCount,
                                  OnEnrolEventListener eventListener) {
        // Delegates with no capture bitmap.
        return requestEnrol(index, maxRetryCount, eventListener, null);
    }

    @SuppressWarnings("unused")
    public Requester requestEnrol(int index, int maxRetryCount,
                                  OnEnrolEventListener eventListener, Bitmap captureBitmap) {
        // Uses DEFAULT_REQUEST_TIMEOUT.
        return requestEnrol(index, maxRetryCount, eventListener, captureBitmap,
                DEFAULT_REQUEST_TIMEOUT);
    }

    /**
     * @param index            : finger index
     * @param maxRetryCount
     * @param eventListener
     * @param captureBitmap    : embedded fingerprint image
     * @param handrequestTimer requestTimer
     * @return null if the bumper is not connected or a request is running
     */
    @SuppressWarnings("unused")
    public Requester requestEnrol(int index, int maxRetryCount,
                                  OnEnrolEventListener eventListener, Bitmap captureBitmap,
                                  int handrequestTimer) {

        // Returns null both when the bumper property is "0" and when another request holds the
        // slot, so callers cannot tell these apart.
        Requester requester = null;

        String enableBumper = "0";
        enableBumper = SystemProperties.get("persist.finger.bumper.state", "0");
        Log.v(TAG, "requestEnrol[3] = " + enableBumper);

        if (enableBumper.equals("0")) { // not connected
            Log.v(TAG, "Fingerprint bumper is not connected!!");
        } else { // Connected

            // Indexes 0 to MAX_FINGER_COUNT inclusive are accepted, eleven values, so 10 passes
            // while 11 or -1 throws. The check runs only when the bumper is connected.
            boolean isParameterValid = (index < 0 || index > MAX_FINGER_COUNT) ? false
                    : true;
            if (!isParameterValid) {
                throw new IndexOutOfBoundsException();
            }

            // only one request may run at a time
            if (this.requester == null) {
                // Both this and onPostExecute run on the main thread, as AsyncTask.execute
                // requires, so the task cannot clear the slot before it is filled below.
                EnrolTask enrolTask = new EnrolTask(eventListener,
                        handrequestTimer, captureBitmap);
                enrolTask.execute(index, maxRetryCount);
                // The same handle is stored and returned; while another request runs the local
                // stays null.
                requester = this.requester = new Requester(enrolTask);
            }
        }

        return requester;
    }

    public Requester requestVerify(OnVerifyEventListener eventListener) {
        return requestVerify(eventListener, null);
    }

    public Requester requestVerify(OnVerifyEventListener eventListener,
                                   Bitmap captureBitmap) {
        return requestVerify(eventListener, captureBitmap,
                DEFAULT_REQUEST_TIMEOUT);
    }

    /**
     * verify with all enrolled fingerprints.
     *
     * @param eventListener
     * @param captureBitmap
     * @param requestTimer
     * @return null if the bumper is not connected or a request is running
     */
    public Requester requestVerify(OnVerifyEventListener eventListener,
                                   Bitmap captureBitmap, int requestTimer) {
        // Same slot and bumper rules as requestEnrol, with no index to check.
        Requester requester = null;
        String enableBumper = "0";
        enableBumper = SystemProperties.get("persist.finger.bumper.state", "0");
        if (enableBumper.equals("0")) { // not connected
            Log.v(TAG, "Fingerprint bumper is not connected!!");
        } else {
            if (this.requester == null) {
                VerifyTask verifyTask = new VerifyTask(eventListener,
                        requestTimer, captureBitmap);
                // Runs with no params; VerifyTask does not read them.
                verifyTask.execute();
                requester = this.requester = new Requester(verifyTask);
            }
        }
        return requester;
    }

    /**
     * @param eventListener
     * @param captureBitmap
     */
    public Requester requestSwipeTest(OnSwipeTestEventListener eventListener, Bitmap captureBitmap) {
        // The three-argument form takes the timeout before the bitmap, unlike the enrol and verify
        // overloads.
        return requestSwipeTest(eventListener, DEFAULT_REQUEST_TIMEOUT, captureBitmap);
    }

    /**
     * @param eventListener
     * @param timeout
     * @param captureBitmap
     * @return null if the bumper is not connected or a request is running
     */
    public Requester requestSwipeTest(OnSwipeTestEventListener eventListener, int timeout, Bitmap captureBitmap) {
        // Null when the bumper property is "0" or a request is already running.
        Requester requester = null;
        String enableBumper = "0";
        enableBumper = SystemProperties.get("persist.finger.bumper.state", "0");
        if (enableBumper.equals("0")) { // not connected
            Log.v(TAG, "Fingerprint bumper is not connected!!");
        } else {
            if (this.requester == null) {
                SwipeTestTask swipeTestTask = new SwipeTestTask(
                        eventListener, timeout, captureBitmap);
                swipeTestTask.execute();
                requester = this.requester = new Requester(swipeTestTask);
            }
        }
        return requester;
    }

    /**
     * @param index : finger index, 0 to MAX_FINGER_COUNT
     * @throws IndexOutOfBoundsException
     */
    public boolean requestDeleteTemplate(int index) {
        // Returns false when the bumper property is "0", when no sensor was found, or when the
        // native delete fails. The index range check matches requestEnrol and likewise runs only
        // when connected.
        boolean ret = false;
        String enableBumper = "0";
        enableBumper = SystemProperties.get("persist.finger.bumper.state", "0");
        if (enableBumper.equals("0")) { // not connected
            Log.v(TAG, "Fingerprint bumper is not connected!!");
        } else {
            if (index < 0 || index > MAX_FINGER_COUNT) {
                throw new IndexOutOfBoundsException();
            }
            if (hasDevice) {
                ret = DeleteTemplate(index);
            }
        }
        return ret;
    }

    /**
     * Returns null when no Context constructor set the directory.
     */
    private String getFileDirPath() {
        return TEMPLATE_DIRECTORY;
    }

    /**
     * Reports 0 when the bumper property is "0", the same value as having no templates; otherwise
     * the native count is returned as is, without checking hasDevice.
     */
    public int getTemplateCounts() {
        int ret = 0;
        String enableBumper = "0";
        enableBumper = SystemProperties.get("persist.finger.bumper.state", "0");
        if (enableBumper.equals("0")) { // not connected
            Log.v(TAG, "Fingerprint bumper is not connected!!");
        } else {
            ret = getTemplateCount();
        }
        return ret;
    }

    /**
     * Template database delete all data.
     *
     * @param context
     */
    public void deleteTemplateDBTable(Context context) {
        // Null selection and arguments delete every row of the template table through the content
        // provider at TEMPLATE_URI.
        context.getContentResolver().delete(TEMPLATE_URI, null, null);
    }

    /**
     * Serializes emulateTemplateInfo, which may be null, to btp_emulate.tpl; any failure is
     * printed and swallowed, so the caller gets no sign that the write failed.
     */
    private void storeEmulateTemplateInfo() {
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            fos = new FileOutputStream(Environment
                    .getExternalStorageDirectory()
                    + File.separator + "btp_emulate.tpl");
            oos = new ObjectOutputStream(fos);
            oos.writeObject(this.emulateTemplateInfo);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // Closing the object stream also closes the file stream; the second close then has
                // no effect.
                if (oos != null)
                    oos.close();
                if (fos != null)
                    fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns whatever object the file holds, or null when it is missing or unreadable; the caller
     * must cast it.
     */
    private Object loadEmulateTemplateInfo() {
        Object ret = null;
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        try {
            fis = new FileInputStream(Environment.getExternalStorageDirectory()
                    + File.separator + "btp_emulate.tpl");
            ois = new ObjectInputStream(fis);
            ret = ois.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (ois != null)
                    ois.close();
                if (fis != null)
                    fis.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Resets all emulation state before checking the file, so a missing or unreadable file still
     * leaves empty lists and returns false. Returns true only when the whole document parses.
     */
    private boolean parseEmulateFile(File xml) {
        boolean ret = false;
        this.enrolResult.clear();
        this.verifyResult.clear();
        this.enrolFingerIndex = -1;
        this.enrolDocumentIndex = 0;
        this.verifyDocumentIndex = 0;
        if (!xml.exists() || !xml.canRead()) {
            return ret;
        }
        FileInputStream fis = null;
        SAXParserFactory spf = SAXParserFactory.newInstance();
        try {
            fis = new FileInputStream(xml);
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            // external entities are never loaded
            xr.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });
            // Parse state: isResultTag marks text inside a Result element, result holds the last
            // value read, and targetResult is the list chosen by the most recent Enrollment or
            // Verification start tag.
            DefaultHandler saxHandler = new DefaultHandler() {
                boolean isResultTag = false;
                boolean result;

                @Override
                public void startElement(String uri, String localName,
                                         String name, Attributes attributes) throws SAXException {
                    // Names compare ignoring case. Any other start tag clears the flag, and tags
                    // other than Enrollment and Verification keep the current target list.
                    if (TAG_RESULT.equalsIgnoreCase(localName)) {
                        this.isResultTag = true;
                    } else {
                        this.isResultTag = false;
                        if (TAG_ENROLLMENT.equalsIgnoreCase(localName)) {
                            this.targetResult = FingerprintHandler.this.enrolResult;
                        } else if (TAG_VERIFICATION.equalsIgnoreCase(localName)) {
                            this.targetResult = FingerprintHandler.this.verifyResult;
                        }
                    }
                }

                @Override
                public void characters(char[] chars, int start, int length)
                        throws SAXException {
                    if (this.isResultTag) {
                        // Skips leading whitespace and parses the rest of the chunk with
                        // Boolean.valueOf, which is true only for "true" in any case: "  true"
                        // yields true, anything else false. A chunk of only whitespace leaves
                        // result unchanged, and each new chunk overwrites it.
                        int startPoint = start;
                        do {
                            if (!Character.isWhitespace(chars[startPoint])) {
                                String result = new String(chars, startPoint,
                                        length + start - startPoint);
                                this.result = Boolean.valueOf(result);
                                break;
                            }
                            ++startPoint;
                        } while (startPoint - start < length);
                    }
                }

                // Null until an Enrollment or Verification tag is seen; a Result before either
                // makes endElement throw NullPointerException, which the outer catch turns into a
                // false return, keeping the values added so far.
                Vector<Boolean> targetResult = null;

                @Override
                public void endElement(String uri, String localName,
                                       String qName) throws SAXException {
                    // Appends once per Result element. A Result with no text appends the previous
                    // value, or false for the first.
                    if (this.isResultTag) {
                        this.targetResult.add(this.result);
                        this.isResultTag = false;
                    }
                }

            };
            xr.setContentHandler(saxHandler);
            xr.parse(new InputSource(fis));
            // Reached only when parse finishes without an exception.
            ret = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fis != null)
                    fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

}
