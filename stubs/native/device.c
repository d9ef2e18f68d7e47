/*
 * Stand-in for the phone's native libraries (sky_common, sky_bluetooth, sky_wifi, skyreset, gota_jni,
 * RootingDetect, Audiotest, ExtStorageTest, SlideCntTest, sky_access_nand, FingerprintBumper,
 * sky_ctrl_drv, fpc1080_jni). It is no part of the project: the build compiles it once, as
 * libdevice.so, and links it under each of those names, so all the classes share one device.
 *
 * The device's state is one map of named values (bytes; numbers as decimal text). A setter stores
 * under a name and the matching getter reads it back: "tm.<cmd>", "gpio.<n>", "gota.mem.<index>",
 * ... Property names and device paths are names in the same map, so the host (a test, the example)
 * sets what the hardware would report (the finger on the sensor "sensor.finger", battery readings
 * "battery.<n>", the charger's "charger.<field>", ...) with sky_common_set_property. An unset number
 * reads 0. Commands, signals and the clock are this machine's own.
 */
#include <jni.h>
#include <pthread.h>
#include <signal.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/wait.h>
#include <time.h>
#include <unistd.h>

#define J(type) JNIEXPORT type JNICALL
#define COMMON(f) Java_com_almero_common_sky_1common_##f
#define BT(f) Java_com_almero_device_bluetooth_sky_1bluetooth_##f
#define WIFI(f) Java_com_almero_device_wifi_SkyWifiTest_##f
#define RESET(f) Java_com_almero_device_sysreset_ResetTest_##f
#define BUMPER(f) Java_com_almero_device_fingerprintbumper_FingerprintBumperDetector_##f
#define GOTA(f) Java_com_almero_gota_GotaJni_##f
#define ROOT(f) Java_com_almero_mdm_RootingDetectJNIInterface_##f
#define AUDIO(f) Java_com_almero_test_Audiotest_##f
#define STORAGE(f) Java_com_almero_test_ExtStorageTest_##f
#define SLIDE(f) Java_com_almero_test_SlideCntTest_##f
#define NAND(f) Java_com_almero_test_Sky_1access_1nand_##f
#define DRV(f) Java_com_almero_test_Sky_1ctrl_1drv_##f
#define FP(f) Java_com_evvelin_biometric_FingerprintHandler_##f

struct value {
    struct value *next;
    char *name;
    char *data;
    int len;
};

static struct value *values;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static struct value *find(const char *name)
{
    struct value *v = values;
    while (v && strcmp(v->name, name))
        v = v->next;
    return v;
}

static void put(const char *name, const void *data, int len)
{
    pthread_mutex_lock(&lock);
    struct value *v = find(name);
    if (!v) {
        v = calloc(1, sizeof *v);
        v->name = strdup(name);
        v->next = values;
        values = v;
    }
    free(v->data);
    v->data = malloc(len + 1);
    memcpy(v->data, data, len);
    v->data[len] = 0;
    v->len = len;
    pthread_mutex_unlock(&lock);
}

/* Copies at most max bytes of the value into buf; returns its length, or -1 when it is unset. */
static int get(const char *name, void *buf, int max)
{
    pthread_mutex_lock(&lock);
    struct value *v = find(name);
    int len = v ? v->len : -1;
    if (v && buf)
        memcpy(buf, v->data, len < max ? len : max);
    pthread_mutex_unlock(&lock);
    return len;
}

/* Removes the value of that name (or, for a name ending in '.', all under it); returns how many. */
static int drop(const char *name)
{
    int n = 0, len = strlen(name);
    pthread_mutex_lock(&lock);
    for (struct value **p = &values; *p;) {
        struct value *v = *p;
        if (strncmp(v->name, name, len) || (name[len - 1] != '.' && v->name[len])) {
            p = &v->next;
            continue;
        }
        *p = v->next;
        free(v->name);
        free(v->data);
        free(v);
        n++;
    }
    pthread_mutex_unlock(&lock);
    return n;
}

/* A name built from a pattern, in a buffer of the calling thread. */
static const char *key(const char *format, ...)
{
    static __thread char name[128];
    va_list ap;
    va_start(ap, format);
    vsnprintf(name, sizeof name, format, ap);
    va_end(ap);
    return name;
}

static double get_real(const char *name)
{
    char s[32] = "";
    get(name, s, sizeof s - 1);
    return atof(s);
}

static int get_int(const char *name)
{
    return (int) get_real(name);
}

static int set_int(const char *name, int value)
{
    char s[16];
    put(name, s, snprintf(s, sizeof s, "%d", value));
    return 0;
}

static jstring get_text(JNIEnv *e, const char *name, const char *unset)
{
    char s[256];
    int n = get(name, s, sizeof s - 1);
    if (n < 0)
        return unset ? (*e)->NewStringUTF(e, unset) : NULL;
    s[n < (int) sizeof s - 1 ? n : (int) sizeof s - 1] = 0;
    return (*e)->NewStringUTF(e, s);
}

static int set_text(JNIEnv *e, const char *name, jstring value)
{
    const char *s = (*e)->GetStringUTFChars(e, value, NULL);
    put(name, s, strlen(s));
    (*e)->ReleaseStringUTFChars(e, value, s);
    return 0;
}

/* A Java string as C text, in a buffer of the calling thread. */
static const char *text(JNIEnv *e, jstring s)
{
    static __thread char c[1024];
    const char *u = (*e)->GetStringUTFChars(e, s, NULL);
    snprintf(c, sizeof c, "%s", u);
    (*e)->ReleaseStringUTFChars(e, s, u);
    return c;
}

static int put_bytes(JNIEnv *e, const char *name, jbyteArray a)
{
    jbyte *b = (*e)->GetByteArrayElements(e, a, NULL);
    put(name, b, (*e)->GetArrayLength(e, a));
    (*e)->ReleaseByteArrayElements(e, a, b, JNI_ABORT);
    return 0;
}

/* Fills the array from the value; returns the bytes copied, or -1 when it is unset. */
static int get_bytes(JNIEnv *e, const char *name, jbyteArray a)
{
    int max = (*e)->GetArrayLength(e, a);
    jbyte *b = (*e)->GetByteArrayElements(e, a, NULL);
    int n = get(name, b, max);
    (*e)->ReleaseByteArrayElements(e, a, b, 0);
    return n < max ? n : max;
}

/* Reads (or writes) the array as the numbered values first, first + 1, ... of a pattern. */
static int regs(JNIEnv *e, const char *format, int first, jintArray a, int write)
{
    int n = (*e)->GetArrayLength(e, a);
    jint *v = (*e)->GetIntArrayElements(e, a, NULL);
    for (int i = 0; i < n; i++) {
        if (write)
            set_int(key(format, first + i), v[i]);
        else
            v[i] = get_int(key(format, first + i));
    }
    (*e)->ReleaseIntArrayElements(e, a, v, write ? JNI_ABORT : 0);
    return 0;
}

/* ---- sky_common ---- */

J(jint) COMMON(sky_1common_1cmd_1java)(JNIEnv *e, jclass c, jstring command)
{
    int status = system(text(e, command));
    return status == -1 ? -1 : WEXITSTATUS(status);
}

J(jint) COMMON(sky_1common_1set_1property_1java)(JNIEnv *e, jclass c, jstring prop, jstring value)
{
    return set_text(e, text(e, prop), value);
}

J(jint) COMMON(sky_1common_1signal_1to_1process_1java)(JNIEnv *e, jclass c, jint pid, jint sig)
{
    return kill(pid, sig);
}

/* ---- sky_bluetooth ---- */

/* sky_bluetooth_java's commands by id: the flag each sets and its value (is_enabled reads). */
static const struct { const char *name; int value; } bt_cmds[] = {
    {"bt.enabled", 1}, {"bt.enabled", 0}, {NULL, 0}, {"bt.coex", 1}, {"bt.test_mode", 1},
    {"bt.ssp_debug", 1}, {"bt.ssp_debug", 0}, {"bt.power", 1}, {"bt.power", 0},
};

J(jint) BT(sky_1bluetooth_1java)(JNIEnv *e, jclass c, jint cmd)
{
    if (cmd < 0 || cmd >= (int) (sizeof bt_cmds / sizeof bt_cmds[0]))
        return -1;
    if (!bt_cmds[cmd].name)
        return get_int("bt.enabled");
    return set_int(bt_cmds[cmd].name, bt_cmds[cmd].value);
}

/* The devices in range ("bt.scan"), while Bluetooth is on. */
J(jstring) BT(sky_1bluetooth_1scan_1java)(JNIEnv *e, jclass c)
{
    return get_int("bt.enabled") ? get_text(e, "bt.scan", "") : NULL;
}

J(jint) BT(sky_1bluetooth_1ble_1rf_1test_1mode_1java)(JNIEnv *e, jclass c, jboolean state)
{
    return set_int("bt.le_rf_test", state);
}

J(jstring) BT(sky_1bluetooth_1get_1bd_1addr_1java)(JNIEnv *e, jclass c)
{
    return get_text(e, "bt.bd_addr", NULL);
}

J(jint) BT(sky_1bluetooth_1hci_1snoop_1log_1java)(JNIEnv *e, jclass c, jboolean state)
{
    return set_int("bt.hci_snoop", state);
}

/* The controller is in loopback: a command comes back as its event. */
J(jstring) BT(sky_1bluetooth_1send_1hci_1cmd_1java)(JNIEnv *e, jclass c, jstring hci_cmd)
{
    return hci_cmd;
}

J(jint) BT(sky_1bluetooth_1toggle_1liba2dp_1log_1java)(JNIEnv *e, jclass c, jint state)
{
    return set_int("bt.a2dp_log", state);
}

J(jint) BT(sky_1bluetooth_1toggle_1kernel_1log_1java)(JNIEnv *e, jclass c, jstring filename, jboolean state)
{
    return set_int(text(e, filename), state);
}

J(jint) BT(sky_1bluetooth_1toggle_1log_1java)(JNIEnv *e, jclass c, jint pid)
{
    const char *name = key("bt.log.%d", pid);
    return set_int(name, !get_int(name));
}

/* ---- sky_wifi ---- */

/* The receiver hears what is sent on its own channel: the frames are good (mac) packets when both
 * ends bond alike, else errors. */
static void hear(int channel, int power, int frames, int bond)
{
    if (!get_int("wifi.rx") || get_int("wifi.rx.channel") != channel)
        return;
    const char *counter = bond == get_int("wifi.rx.bond") ? "wifi.mac" : "wifi.error";
    set_int("wifi.rssi", power);
    set_int("wifi.total", get_int("wifi.total") + frames);
    set_int(counter, get_int(counter) + frames);
}

J(void) WIFI(native_1initWIFI)(JNIEnv *e, jclass c) { set_int("wifi.init", 1); }
J(void) WIFI(native_1finalizeWIFI)(JNIEnv *e, jclass c) { set_int("wifi.init", 0); }
J(void) WIFI(native_1Tx_1parameter_11)(JNIEnv *e, jclass c, jint bond) { set_int("wifi.tx.bond", bond); }

J(void) WIFI(native_1Tx_1parameter_12)(JNIEnv *e, jclass c, jint frame, jint payload, jint spacing)
{
    set_int("wifi.tx.frames", frame);
    set_int("wifi.tx.payload", payload);
    set_int("wifi.tx.spacing", spacing);
}

J(void) WIFI(native_1turnOnTx)(JNIEnv *e, jclass c, jint channel, jint tx_power, jint tx_rate)
{
    set_int("wifi.tx", 1);
    set_int("wifi.tx.rate", tx_rate);
    hear(channel, tx_power, get_int("wifi.tx.frames"), get_int("wifi.tx.bond"));
}

J(void) WIFI(native_1turnOffTx)(JNIEnv *e, jclass c) { set_int("wifi.tx", 0); }

J(void) WIFI(native_1turnOn_1waveform_1tx)(JNIEnv *e, jclass c, jint channel, jint tx_power, jint bond)
{
    set_int("wifi.waveform", 1);
    hear(channel, tx_power, 0, bond);
}

J(void) WIFI(native_1turnOff_1waveform_1tx)(JNIEnv *e, jclass c) { set_int("wifi.waveform", 0); }

J(void) WIFI(native_1turnOnRx)(JNIEnv *e, jclass c)
{
    set_int("wifi.rx", 1);
    set_int("wifi.total", 0);
    set_int("wifi.mac", 0);
    set_int("wifi.error", 0);
}

J(void) WIFI(native_1turnOffRx)(JNIEnv *e, jclass c) { set_int("wifi.rx", 0); }

J(void) WIFI(native_1Rx_1parameter)(JNIEnv *e, jclass c, jint bond, jint channel)
{
    set_int("wifi.rx.bond", bond);
    set_int("wifi.rx.channel", channel);
}

J(jint) WIFI(native_1get_1RSSI)(JNIEnv *e, jclass c) { return get_int("wifi.rssi"); }
J(jint) WIFI(native_1get_1total_1packets)(JNIEnv *e, jclass c) { return get_int("wifi.total"); }
J(jint) WIFI(native_1get_1mac_1packets)(JNIEnv *e, jclass c) { return get_int("wifi.mac"); }
J(jint) WIFI(native_1get_1error_1packets)(JNIEnv *e, jclass c) { return get_int("wifi.error"); }

/* ---- skyreset ---- */

J(void) RESET(InitResetCount)(JNIEnv *e, jobject o) { drop("reset."); }

J(void) RESET(ReqSwReset)(JNIEnv *e, jobject o, jint path)
{
    const char *name = key("reset.sw.%d", path);
    set_int(name, get_int(name) + 1);
}

J(jint) RESET(SaveErrLog)(JNIEnv *e, jobject o, jint index, jint path) { return set_int(key("errlog.%d", path), index); }
J(jint) RESET(SSRCmdRequest)(JNIEnv *e, jobject o, jint target, jint command) { return set_int(key("ssr.%d", target), command); }
J(jint) RESET(GetHwResetCount)(JNIEnv *e, jobject o) { return get_int("reset.hw"); }
J(jint) RESET(GetSwResetCount)(JNIEnv *e, jobject o, jint path) { return get_int(key("reset.sw.%d", path)); }
J(jint) RESET(GetResetCount)(JNIEnv *e, jobject o, jint path) { return get_int("reset.hw") + get_int(key("reset.sw.%d", path)); }
J(jint) RESET(SetEnableRAMDump)(JNIEnv *e, jobject o, jint enable) { return set_int("ramdump", enable); }
J(jint) RESET(GetEnableRAMDump)(JNIEnv *e, jobject o, jint unused) { return get_int("ramdump"); }
J(jint) RESET(SetEnableUSBDump)(JNIEnv *e, jobject o, jint enable) { return set_int("usbdump", enable); }
J(jint) RESET(GetEnableUSBDump)(JNIEnv *e, jobject o, jint unused) { return get_int("usbdump"); }
J(jint) RESET(LogSetMode)(JNIEnv *e, jobject o, jint cmd, jint value) { return set_int(key("log.%d", cmd), value); }

/* ---- gota_jni (the permanent memory is shared with sky_ctrl_drv) ---- */

J(jint) GOTA(java_1gota_1jni_1start)(JNIEnv *e, jclass c, jint cmd, jbyteArray buf)
{
    put_bytes(e, key("gota.session.%d", cmd), buf);
    return set_int("gota.update", 1);
}

J(jint) GOTA(java_1gota_1jni_1end)(JNIEnv *e, jclass c, jint cmd)
{
    drop(key("gota.session.%d", cmd));
    return set_int("gota.reset", 1);
}

J(jint) GOTA(java_1gota_1jni_1get_1status)(JNIEnv *e, jclass c, jint cmd) { return get(key("gota.session.%d", cmd), NULL, 0) >= 0; }

J(jint) GOTA(java_1gota_1jni_1set_1permanent_1mem)(JNIEnv *e, jclass c, jint index, jbyteArray buf)
{
    return put_bytes(e, key("gota.mem.%d", index), buf);
}

J(jint) GOTA(java_1gota_1jni_1get_1permanent_1mem)(JNIEnv *e, jclass c, jint index, jbyteArray buf)
{
    return get_bytes(e, key("gota.mem.%d", index), buf);
}

J(jint) GOTA(java_1gota_1jni_1get_1update_1status)(JNIEnv *e, jclass c) { return get_int("gota.update"); }
J(jint) GOTA(java_1gota_1jni_1get_1reset_1status)(JNIEnv *e, jclass c) { return get_int("gota.reset"); }
J(jint) GOTA(java_1gota_1jni_1clear_1update_1status)(JNIEnv *e, jclass c) { return set_int("gota.update", 0); }
J(jint) GOTA(java_1gota_1jni_1clear_1reset_1status)(JNIEnv *e, jclass c) { return set_int("gota.reset", 0); }
J(jint) GOTA(java_1gota_1jni_1write_1backup)(JNIEnv *e, jclass c, jbyteArray buf) { return put_bytes(e, "gota.backup", buf); }

J(jbyteArray) GOTA(java_1gota_1jni_1read_1backup)(JNIEnv *e, jclass c)
{
    int n = get("gota.backup", NULL, 0);
    if (n < 0)
        return NULL;
    jbyteArray a = (*e)->NewByteArray(e, n);
    get_bytes(e, "gota.backup", a);
    return a;
}

J(jint) GOTA(java_1gota_1jni_1clear_1backup)(JNIEnv *e, jclass c) { drop("gota.backup"); return 0; }

/* ---- RootingDetect ---- */

J(jint) ROOT(getRootStatus)(JNIEnv *e, jclass c) { return get_int("root"); }
J(void) ROOT(setRootStatus)(JNIEnv *e, jclass c) { set_int("root", 1); }

/* ---- Audiotest: the amp volume is that of the device set last ---- */

J(jint) AUDIO(java_1audiotest_1loopback_1en)(JNIEnv *e, jclass c, jint input) { return set_int("audio.loopback", input); }
J(jint) AUDIO(java_1audiotest_1loopback_1setdevice)(JNIEnv *e, jclass c, jint dev) { return set_int("audio.loopback.device", dev); }
J(jint) AUDIO(java_1audiotest_1set_1ampvolume)(JNIEnv *e, jclass c, jint volume) { return set_int(key("audio.amp.%d", get_int("audio.device")), volume); }
J(jint) AUDIO(java_1audiotest_1set_1device)(JNIEnv *e, jclass c, jint device) { return set_int("audio.device", device); }
J(jint) AUDIO(java_1audiotest_1get_1ampvolume)(JNIEnv *e, jclass c, jint amp) { return get_int(key("audio.amp.%d", amp)); }
J(jint) AUDIO(java_1sdcard_1set_1testresult)(JNIEnv *e, jclass c, jint result) { return set_int("sdcard.result", result); }
J(jint) AUDIO(java_1sdcard_1set_1detection_1count)(JNIEnv *e, jclass c, jint adjust) { return set_int("sdcard.count", adjust); }
J(jint) AUDIO(java_1sdcard_1get_1detection_1count)(JNIEnv *e, jclass c) { return get_int("sdcard.count"); }

/* A command (cmd, sub) stores its data; AudioCmd_For* read it back as a number or as text. */
J(jint) AUDIO(java_1audio_1test_1command)(JNIEnv *e, jclass c, jint cmd, jint sub, jint data) { return set_int(key("audio.%d.%d", cmd, sub), data); }
J(jint) AUDIO(java_1audio_1control_1func)(JNIEnv *e, jclass c, jint cmd, jint sub, jint data) { return set_int(key("audio.%d.%d", cmd, sub), data); }
J(jint) AUDIO(java_1audiotest_1AudioCmd_1ForInt)(JNIEnv *e, jclass c, jint cmd, jint v1, jint v2) { return get_int(key("audio.%d.%d", cmd, v1)); }
J(jstring) AUDIO(java_1audiotest_1AudioCmd_1ForString)(JNIEnv *e, jclass c, jint cmd, jint v1, jint v2) { return get_text(e, key("audio.%d.%d", cmd, v1), ""); }

/* ---- ExtStorageTest, SlideCntTest, FingerprintBumper ---- */

J(jint) STORAGE(ExternalStorage_1SetDetectionCnt)(JNIEnv *e, jclass c, jint type, jint adjust) { return set_int(key("storage.%d", type), adjust); }
J(jint) STORAGE(ExternalStorage_1GetDetectionCnt)(JNIEnv *e, jclass c, jint type) { return get_int(key("storage.%d", type)); }
J(jint) SLIDE(SlideCntTest_1GetDetectionCnt)(JNIEnv *e, jclass c, jint type) { return get_int(key("slide.%d", type)); }
J(jboolean) BUMPER(java_1fingerprint_1bumper_1isbumpercase)(JNIEnv *e, jclass c) { return get_int("bumper.case") != 0; }
J(jint) BUMPER(java_1fingerprint_1bumper_1sensorPlug)(JNIEnv *e, jclass c) { return get_int("bumper.sensor"); }

/* ---- sky_access_nand: numbered items; item 0 is the test-menu access flag ---- */

/* Writes param2 into item param1 when cmd is not 0; returns the item. */
J(jint) NAND(java_1sky_1accessnand_1AccessValue)(JNIEnv *e, jclass c, jint cmd, jint param1, jint param2)
{
    const char *name = key("nand.%d", param1);
    if (cmd)
        set_int(name, param2);
    return get_int(name);
}

J(jint) NAND(java_1sky_1accessnand_1ReadValue)(JNIEnv *e, jclass c, jintArray flag) { return regs(e, "nand.%d", 0, flag, 0); }
J(jint) NAND(java_1sky_1accessnand_1TestMenuAccessFlagValue)(JNIEnv *e, jclass c) { return get_int("nand.0"); }

/* ---- sky_ctrl_drv ---- */

J(jint) DRV(java_1sky_1ctrl_1fingerprint)(JNIEnv *e, jclass c, jint cmd, jint enable) { return set_int(key("fingerprint.%d", cmd), enable); }
J(jint) DRV(java_1sky_1ctrl_1touch)(JNIEnv *e, jclass c, jint cmd, jint arg) { return set_int(key("touch.%d", cmd), arg); }
J(jint) DRV(java_1TouchConfig_1debug)(JNIEnv *e, jclass c, jint cmd, jintArray value) { return regs(e, "touch.%d", cmd, value, 0); }
J(jint) DRV(java_1sky_1ctrl_1touch_1cal_1ctrl)(JNIEnv *e, jclass c, jint cmd) { return set_int("touch.cal", cmd); }
J(jint) DRV(java_1sky_1ctrl_1touch_1area)(JNIEnv *e, jclass c, jint flag) { return set_int("touch.area", flag); }
J(jint) DRV(java_1sky_1ctrl_1touch_1update)(JNIEnv *e, jclass c, jint cmd, jbyteArray data) { return put_bytes(e, key("touch.update.%d", cmd), data); }
J(jint) DRV(java_1sky_1ctrl_1tm)(JNIEnv *e, jclass c, jint cmd, jint enable) { return set_int(key("tm.%d", cmd), enable); }
J(jint) DRV(java_1sky_1ctrl_1tm_1with_1arg_1array)(JNIEnv *e, jclass c, jint cmd, jintArray arg) { return regs(e, "tm.%d", cmd, arg, 0); }
J(jint) DRV(java_1sky_1ctrl_1gpio_1keys)(JNIEnv *e, jclass c, jint cmd, jint arg) { return set_int(key("gpio_keys.%d", cmd), arg); }
J(jint) DRV(java_1sky_1ctrl_1gpio_1switch)(JNIEnv *e, jclass c, jint cmd, jint arg) { return set_int(key("gpio_switch.%d", cmd), arg); }
J(jint) DRV(java_1sky_1ctrl_1gpio_1set)(JNIEnv *e, jclass c, jint gpio) { return set_int(key("gpio.%d", gpio), 1); }
J(jint) DRV(java_1sky_1ctrl_1get_1curr_1gpio)(JNIEnv *e, jclass c, jint gpio) { return get_int(key("gpio.%d", gpio)); }
J(jint) DRV(java_1sky_1ctrl_1get_1sleep_1gpio)(JNIEnv *e, jclass c, jint gpio) { return get_int(key("gpio.sleep.%d", gpio)); }
J(jint) DRV(java_1sky_1ctrl_1patternunlock)(JNIEnv *e, jclass c, jint cmd) { return set_int("patternunlock", cmd); }
J(jint) DRV(java_1sky_1ctrl_1pdl)(JNIEnv *e, jclass c, jint cmd) { return set_int("pdl", cmd); }
J(void) DRV(java_1sky_1ctrl_1efs_1erase)(JNIEnv *e, jclass c, jint cmd) { set_int("efs.erase", cmd); }
J(jint) DRV(java_1sky_1ctrl_1oj)(JNIEnv *e, jclass c, jint cmd) { return set_int("oj", cmd); }
J(jint) DRV(java_1sky_1ctrl_1dialer_1app)(JNIEnv *e, jclass c, jint cmd) { return set_int("dialer_app", cmd); }
J(jint) DRV(java_1sky_1ctrl_1set_1test_1reboot)(JNIEnv *e, jclass c, jint cmd) { return set_int("test_reboot", cmd); }
J(jint) DRV(java_1sky_1ctrl_1get_1test_1reboot)(JNIEnv *e, jclass c, jint cmd) { return get_int("test_reboot"); }
J(jint) DRV(java_1sky_1ctrl_1led)(JNIEnv *e, jclass c, jint cmd, jint enable) { return set_int(key("led.%d", cmd), enable); }
J(jint) DRV(java_1sky_1ctrl_1led_1debug)(JNIEnv *e, jclass c, jint cmd, jintArray param) { return regs(e, "led.%d", cmd, param, 0); }
J(jint) DRV(java_1sky_1ctrl_1lcd)(JNIEnv *e, jclass c, jint cmd, jint param) { return set_int(key("lcd.%d", cmd), param); }
J(jint) DRV(java_1sky_1ctrl_1DebugMessage)(JNIEnv *e, jclass c, jint cmd, jint enable) { return set_int(key("debug_message.%d", cmd), enable); }
J(jint) DRV(java_1sky_1ctrl_1charger_1plugged)(JNIEnv *e, jclass c, jint cmd) { return get_int("charger.mCableType") != 0; }
J(jint) DRV(java_1sky_1ctrl_1earjack_1plugged)(JNIEnv *e, jclass c, jint cmd) { return get_int("earjack"); }
J(jint) DRV(java_1sky_1ctrl_1device_1event_1time_1get)(JNIEnv *e, jclass c, jint dev) { return get_int(key("event_time.%d", dev)); }
J(jint) DRV(java_1sky_1ctrl_1GetUimStatus)(JNIEnv *e, jclass c) { return get_int("uim"); }
J(jint) DRV(java_1sky_1ctrl_1UimDetectCountTest)(JNIEnv *e, jclass c, jint count) { return set_int("uim.detect_count", count); }
J(jint) DRV(java_1sky_1ctrl_1self_1upgrade)(JNIEnv *e, jclass c, jint cmd) { return set_int("self_upgrade", cmd); }
J(jint) DRV(java_1sky_1ctrl_1mdm_1prevent_1upgrade)(JNIEnv *e, jclass c, jint cmd) { return set_int("mdm_prevent_upgrade", cmd); }
J(jint) DRV(java_1sky_1ctrl_1write_1device)(JNIEnv *e, jclass c, jstring path, jint data) { return set_int(text(e, path), data); }
J(jint) DRV(java_1sky_1ctrl_1read_1device)(JNIEnv *e, jclass c, jstring path) { return get_int(text(e, path)); }
J(jint) DRV(java_1sky_1ctrl_1self_1Gyroscope)(JNIEnv *e, jclass c, jint cmd) { return set_int("gyroscope", cmd); }
J(jint) DRV(java_1sky_1ctrl_1Result_1Gyroscope)(JNIEnv *e, jclass c, jint cmd) { return get_int("gyroscope.result"); }
J(jint) DRV(java_1sky_1ctrl_1Battery)(JNIEnv *e, jclass c, jint cmd) { return set_int("battery", cmd); }
J(jint) DRV(java_1sky_1ctrl_1get_1Battery)(JNIEnv *e, jclass c, jint cmd) { return get_int(key("battery.%d", cmd)); }
J(jlong) DRV(java_1sky_1ctrl_1read_1rtc)(JNIEnv *e, jclass c) { return time(NULL); }
J(jint) DRV(java_1sky_1ctrl_1usb_1manager_1set_1value)(JNIEnv *e, jclass c, jint value) { return set_int("usb.manager", value); }
J(jint) DRV(java_1sky_1ctrl_1usb_1manager_1get_1value)(JNIEnv *e, jclass c, jint cmd) { return get_int("usb.manager"); }
J(jint) DRV(java_1sky_1ctrl_1usb_1manager_1set_1default_1value)(JNIEnv *e, jclass c, jint value) { return set_int("usb.manager.default", value); }
J(jint) DRV(java_1sky_1ctrl_1usb_1cdfree_1control_1set_1value)(JNIEnv *e, jclass c, jint value) { return set_int("usb.cdfree", value); }
J(jint) DRV(java_1sky_1ctrl_1usb_1carrier_1control_1set_1value)(JNIEnv *e, jclass c, jint value) { return set_int("usb.carrier", value); }
J(jint) DRV(java_1sky_1ctrl_1usb_1factory_1mode_1set_1value)(JNIEnv *e, jclass c, jint value) { return set_int("usb.factory_mode", value); }
J(jint) DRV(java_1sky_1ctrl_1usb_1factory_1mode_1get_1value)(JNIEnv *e, jclass c, jint cmd) { return get_int("usb.factory_mode"); }
J(jint) DRV(java_1sky_1ctrl_1usb3_1debug_1mask_1set_1value)(JNIEnv *e, jclass c, jint cmd, jint value) { return set_int(key("usb3.debug_mask.%d", cmd), value); }
J(jstring) DRV(java_1sky_1ctrl_1usb3_1debug_1mask_1get_1value)(JNIEnv *e, jclass c, jint cmd) { return get_text(e, key("usb3.debug_mask.%d", cmd), "0"); }
J(jint) DRV(java_1sky_1ctrl_1android_1property_1set_1value)(JNIEnv *e, jclass c, jstring name, jstring value) { return set_text(e, text(e, name), value); }
J(jstring) DRV(java_1sky_1ctrl_1android_1property_1get_1value)(JNIEnv *e, jclass c, jstring name) { return get_text(e, text(e, name), ""); }
J(jint) DRV(java_1sky_1ctrl_1smart_1dm_1set_1value)(JNIEnv *e, jclass c, jint cmd) { return set_int("smart_dm", cmd); }
J(jint) DRV(java_1sky_1ctrl_1smart_1dm_1get_1value)(JNIEnv *e, jclass c) { return get_int("smart_dm"); }
J(jint) DRV(java_1sky_1ctrl_1set_1cmds)(JNIEnv *e, jclass c, jstring cmds) { return set_text(e, "lcd.cmds", cmds); }
J(jstring) DRV(java_1sky_1ctrl_1get_1cmds)(JNIEnv *e, jclass c) { return get_text(e, "lcd.cmds", ""); }
J(jint) DRV(java_1sky_1ctrl_1send_1cmds)(JNIEnv *e, jclass c, jint cmd, jintArray param) { return regs(e, "lcd.cmd.%d", cmd, param, 1); }
J(jint) DRV(java_1sky_1ctrl_1set_1backlight_1cmds)(JNIEnv *e, jclass c, jstring cmds) { return set_text(e, "lcd.backlight_cmds", cmds); }
J(jint) DRV(java_1sky_1ctrl_1set_1hbm)(JNIEnv *e, jclass c, jstring mode) { return set_text(e, "lcd.hbm", mode); }
J(jstring) DRV(java_1sky_1ctrl_1get_1hbm)(JNIEnv *e, jclass c) { return get_text(e, "lcd.hbm", ""); }
J(jint) DRV(java_1sky_1ctrl_1set_1cabc)(JNIEnv *e, jclass c, jstring index) { return set_text(e, "lcd.cabc", index); }
J(jstring) DRV(java_1sky_1ctrl_1get_1cabc)(JNIEnv *e, jclass c) { return get_text(e, "lcd.cabc", ""); }
J(jint) DRV(java_1sky_1ctrl_1set_1sharpness)(JNIEnv *e, jclass c, jint enable) { return set_int("lcd.sharpness", enable); }
J(jint) DRV(java_1sky_1ctrl_1get_1sharpness)(JNIEnv *e, jclass c) { return get_int("lcd.sharpness"); }
J(jint) DRV(java_1sky_1ctrl_1set_1eco)(JNIEnv *e, jclass c, jint cmd) { return set_int("lcd.eco", cmd); }
J(jint) DRV(java_1sky_1ctrl_1get_1eco)(JNIEnv *e, jclass c) { return get_int("lcd.eco"); }

J(jint) DRV(java_1gota_1jni_1set_1permanent_1mem)(JNIEnv *e, jclass c, jint num, jbyteArray data)
{
    return put_bytes(e, key("gota.mem.%d", num), data);
}

J(jint) DRV(java_1gota_1jni_1get_1permanent_1mem)(JNIEnv *e, jclass c, jint num, jbyteArray data)
{
    return get_bytes(e, key("gota.mem.%d", num), data);
}

/* The charger monitor: the 13 public fields of Sky_ctrl_drv from the charger's "charger.<field>". */
static void charger_fill(JNIEnv *e, jobject drv)
{
    static const char *flags[] = {"charging_setting", "factory_cable_enable", "pm_chg_test"};
    static const char *ints[] = {"mCableType", "mFSMState", "mIchg", "mIbattmax", "mIbattcurr", "mIusbmax", "mIinlim", "mAICL"};
    static const char *reals[] = {"mCableId", "mBattId"};
    jclass c = (*e)->GetObjectClass(e, drv);
    for (int i = 0; i < 3; i++)
        (*e)->SetBooleanField(e, drv, (*e)->GetFieldID(e, c, flags[i], "Z"), get_int(key("charger.%s", flags[i])) != 0);
    for (int i = 0; i < 8; i++)
        (*e)->SetIntField(e, drv, (*e)->GetFieldID(e, c, ints[i], "I"), get_int(key("charger.%s", ints[i])));
    for (int i = 0; i < 2; i++)
        (*e)->SetDoubleField(e, drv, (*e)->GetFieldID(e, c, reals[i], "D"), get_real(key("charger.%s", reals[i])));
}

J(void) DRV(native_1ChargingTest_1Ctrl)(JNIEnv *e, jclass c, jboolean enable) { set_int("charging_test", enable); }
J(jboolean) DRV(native_1ChargingTest_1get_1ctrl)(JNIEnv *e, jclass c) { return get_int("charging_test") != 0; }
J(void) DRV(native_1ChargerMonitor_1Set_1chargingSetting)(JNIEnv *e, jclass c, jboolean enable) { set_int("charger.charging_setting", enable); }
J(void) DRV(native_1ChargerMonitor_1Set_1factorycable)(JNIEnv *e, jclass c, jboolean enable) { set_int("charger.factory_cable_enable", enable); }
J(void) DRV(native_1ChargerMonitor_1Set_1PmChgTest)(JNIEnv *e, jclass c, jboolean enable) { set_int("charger.pm_chg_test", enable); }

J(void) DRV(native_1ChargerMonitor_1start)(JNIEnv *e, jobject drv)
{
    set_int("charger.monitor", 1);
    charger_fill(e, drv);
}

J(void) DRV(native_1ChargerMonitor_1update)(JNIEnv *e, jobject drv)
{
    if (get_int("charger.monitor"))
        charger_fill(e, drv);
}

J(void) DRV(native_1ChargerMonitor_1stop)(JNIEnv *e, jobject drv) { set_int("charger.monitor", 0); }

/* ---- fpc1080_jni: the swipe sensor; a template is the finger that was enrolled ---- */

enum { FINGER_PRESENT = 1, FINGER_SCANNING = 2, FINGER_SCANNED = 3, PROCESS = 4, FINGER_LEAVE = 8, CAPTURE_INIT = 9 };
#define MAX_FINGER_INDEX 10
#define ENROL_SWIPES 4 /* MAX_ENROL_COUNT records per finger */

static volatile int should_exit;

/* Calls the task's publishProgress with the event and its numbers. */
static void publish(JNIEnv *e, jobject task, int n, ...)
{
    (*e)->PushLocalFrame(e, n + 8);
    jclass integer = (*e)->FindClass(e, "java/lang/Integer");
    jmethodID valueOf = (*e)->GetStaticMethodID(e, integer, "valueOf", "(I)Ljava/lang/Integer;");
    jobjectArray values = (*e)->NewObjectArray(e, n, (*e)->FindClass(e, "java/lang/Object"), NULL);
    va_list ap;
    va_start(ap, n);
    for (int i = 0; i < n; i++)
        (*e)->SetObjectArrayElement(e, values, i, (*e)->CallStaticObjectMethod(e, integer, valueOf, va_arg(ap, int)));
    va_end(ap);
    jmethodID method = (*e)->GetMethodID(e, (*e)->GetObjectClass(e, task), "publishProgress", "([Ljava/lang/Object;)V");
    (*e)->CallVoidMethod(e, task, method, values);
    (*e)->PopLocalFrame(e, NULL);
}

/* Waits for a finger on the sensor and reads which; returns 0, -125 (ECANCELED) when the request
 * is cancelled, or -110 (ETIMEDOUT) after timeout ms (0: no limit). */
static int swipe(JNIEnv *e, jobject task, int timeout, int current, int total, char *finger, int max)
{
    int n;
    for (int waited = 0; (n = get("sensor.finger", finger, max - 1)) <= 0; waited += 10) {
        if (should_exit)
            return -125;
        if (timeout > 0 && waited >= timeout)
            return -110;
        usleep(10000);
    }
    finger[n < max - 1 ? n : max - 1] = 0;
    publish(e, task, 1, FINGER_PRESENT);
    publish(e, task, 3, FINGER_SCANNING, current, total);
    publish(e, task, 5, FINGER_SCANNED, current, 100, total, 0);
    publish(e, task, 1, FINGER_LEAVE);
    return 0;
}

J(jint) FP(BTPInitialize)(JNIEnv *e, jobject h) { return set_int("sensor.initialized", 1); }
J(jboolean) FP(testSensor)(JNIEnv *e, jobject h) { return get_int("sensor.initialized") != 0; }

/* The licence check of the sensor library: the stand-in holds no licence. */
J(jboolean) FP(IsLicenseValid)(JNIEnv *e, jobject h) { return JNI_FALSE; }

J(void) FP(SetShouldExit)(JNIEnv *e, jobject h, jboolean exit) { should_exit = exit; }

J(jint) FP(getTemplateCount)(JNIEnv *e, jobject h)
{
    int n = 0;
    for (int i = 0; i <= MAX_FINGER_INDEX; i++)
        n += get(key("sensor.template.%d", i), NULL, 0) >= 0;
    return n;
}

J(jboolean) FP(DeleteTemplate)(JNIEnv *e, jobject h, jint index) { return drop(key("sensor.template.%d", index)) > 0; }
J(jboolean) FP(DeleteAllTemplate)(JNIEnv *e, jobject h) { drop("sensor.template."); return JNI_TRUE; }
J(jint) FP(deleteTemplateFile)(JNIEnv *e, jobject h) { drop("sensor.template."); return 0; }

/* Fills the list with the indexes of the enrolled templates, at most max of them; returns how many it filled. */
J(jint) FP(getEnrolledFingerList)(JNIEnv *e, jobject h, jintArray fingerList, jint max)
{
    int n = 0, len = (*e)->GetArrayLength(e, fingerList);
    jint *list = (*e)->GetIntArrayElements(e, fingerList, NULL);
    for (int i = 0; i <= MAX_FINGER_INDEX && n < max && n < len; i++)
        if (get(key("sensor.template.%d", i), NULL, 0) >= 0)
            list[n++] = i;
    (*e)->ReleaseIntArrayElements(e, fingerList, list, 0);
    return n;
}

/* Makes the set of templates under one prefix ("sensor.template.", "sensor.backup.", "sensor.rollback.") a copy of another's. */
static void copy_templates(const char *from, const char *to)
{
    char finger[64];
    drop(to);
    for (int i = 0; i <= MAX_FINGER_INDEX; i++) {
        int n = get(key("%s%d", from, i), finger, sizeof finger);
        if (n >= 0)
            put(key("%s%d", to, i), finger, n < (int) sizeof finger ? n : (int) sizeof finger);
    }
}

J(void) FP(BackupFingerPrint)(JNIEnv *e, jobject h) { copy_templates("sensor.template.", "sensor.backup."); }
J(void) FP(RestoreFingerPrint)(JNIEnv *e, jobject h) { copy_templates("sensor.backup.", "sensor.template."); }
J(void) FP(CreateFingerPrintRollback)(JNIEnv *e, jobject h) { copy_templates("sensor.template.", "sensor.rollback."); }
J(void) FP(RollbackFingerPrint)(JNIEnv *e, jobject h) { copy_templates("sensor.rollback.", "sensor.template."); }
J(void) FP(DeleteRollbackFile)(JNIEnv *e, jobject h) { drop("sensor.rollback."); }

J(jint) FP(Enrol)(JNIEnv *e, jobject h, jint index, jint maxRetryCount, jint timeout, jobject bitmap, jobject task)
{
    char finger[64];
    publish(e, task, 1, CAPTURE_INIT);
    for (int i = 1; i <= ENROL_SWIPES; i++) {
        int result = swipe(e, task, timeout, i, ENROL_SWIPES, finger, sizeof finger);
        if (result)
            return result;
    }
    publish(e, task, 1, PROCESS);
    put(key("sensor.template.%d", index), finger, strlen(finger));
    return 0;
}

/* Returns the index of the template of the finger swiped, else MISMATCH_TEMPLATE (-50006), or
 * NOT_FOUND_TEMPLATE (-50011) when none is enrolled. */
J(jint) FP(Verify)(JNIEnv *e, jobject h, jint timeout, jobject bitmap, jobject task)
{
    char finger[64], enrolled[64];
    publish(e, task, 1, CAPTURE_INIT);
    int result = swipe(e, task, timeout, 1, 1, finger, sizeof finger);
    if (result)
        return result;
    publish(e, task, 1, PROCESS);
    result = -50011;
    for (int i = 0; i <= MAX_FINGER_INDEX; i++) {
        int n = get(key("sensor.template.%d", i), enrolled, sizeof enrolled - 1);
        if (n < 0)
            continue;
        enrolled[n < (int) sizeof enrolled - 1 ? n : (int) sizeof enrolled - 1] = 0;
        if (!strcmp(enrolled, finger))
            return i;
        result = -50006;
    }
    return result;
}

J(jint) FP(SwipeTest)(JNIEnv *e, jobject h, jint timeout, jobject bitmap, jobject task)
{
    char finger[64];
    publish(e, task, 1, CAPTURE_INIT);
    return swipe(e, task, timeout, 1, 1, finger, sizeof finger);
}

/* The sensor's settings, kept as they are set; a switch answers true (set_int's 0), stopNaviMode whether a mode was on. */
enum { MIN_SECURITY_LEVEL = 1, MAX_SECURITY_LEVEL = 5 };

J(jint) FP(getMinSecurityLevel)(JNIEnv *e, jobject h) { return MIN_SECURITY_LEVEL; }
J(jint) FP(getMaxSecurityLevel)(JNIEnv *e, jobject h) { return MAX_SECURITY_LEVEL; }
J(jint) FP(getSecurityLevel)(JNIEnv *e, jobject h) { return get_int("sensor.security_level"); }

J(jboolean) FP(setSecurityLevel)(JNIEnv *e, jobject h, jint value)
{
    return value >= MIN_SECURITY_LEVEL && value <= MAX_SECURITY_LEVEL && !set_int("sensor.security_level", value);
}

J(void) FP(SetADCValues)(JNIEnv *e, jobject h, jint gain, jint offset, jint pixelCount)
{
    set_int("sensor.adc.gain", gain);
    set_int("sensor.adc.offset", offset);
    set_int("sensor.adc.pixel_count", pixelCount);
}

J(jboolean) FP(enableSensor)(JNIEnv *e, jclass c) { return !set_int("sensor.on", 1); }
J(jboolean) FP(disableSensor)(JNIEnv *e, jclass c) { return !set_int("sensor.on", 0); }
J(jboolean) FP(sensorStatus)(JNIEnv *e, jclass c) { return get_int("sensor.on") != 0; }
J(jboolean) FP(startNaviMode)(JNIEnv *e, jclass c, jint naviMode) { return !set_int("sensor.navi", naviMode); }
J(jint) FP(currentNaviMode)(JNIEnv *e, jclass c) { return get_int("sensor.navi"); }
J(jboolean) FP(stopNaviMode)(JNIEnv *e, jclass c) { return drop("sensor.navi") > 0; }
J(jboolean) FP(setImageCaptureMode)(JNIEnv *e, jclass c, jboolean mode) { return !set_int("sensor.capture", mode); }
J(jboolean) FP(isCaptureMode)(JNIEnv *e, jclass c) { return get_int("sensor.capture") != 0; }
J(jstring) FP(getVersion)(JNIEnv *e, jclass c) { return (*e)->NewStringUTF(e, "fpc1080_jni stand-in (stubs/native/device.c)"); }
