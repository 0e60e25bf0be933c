/*
 * Robolectric tests that prepare device state through shadows, settings, sticky broadcasts and
 * system properties, run one collector through collect(), and check each signal's value and valid
 * flag with assertSignal. Besides real readings they pin the placeholder cases: a null system
 * service gives "error", an API level below a gate gives "unknown", a denied permission gives
 * "no_permission", and a later failure rewrites a signal already put. Because one test lowers the
 * static SDK_INT, restoreSdk writes the real level back after every test so later tests are not
 * affected.
 */
package com.facebook.ads.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SignalCollectorsTest {

    /**
     * Shadows set up on this application context are what the collectors built from it will see.
     */
    private final Application context = RuntimeEnvironment.getApplication();

    /**
     * JUnit builds a new instance for each test, so this captures the real level before any test
     * changes it.
     */
    private final int sdk = Build.VERSION.SDK_INT;

    @After
    public void restoreSdk() {
        // SDK_INT is a static final field, so only reflection can put it back.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }

    /**
     * getSignals only returns what collect() has put, so the two must run in this order.
     */
    private static JSONObject collect(SignalCollector collector) {
        collector.collect();
        return collector.getSignals();
    }

    /**
     * Compares with equals, so the expected value must have the exact JSON type: Integer 7,
     * Boolean true, or JSONObject.NULL.
     */
    private static void assertSignal(JSONObject signals, String key, Object value, boolean valid) throws JSONException {
        JSONObject signal = signals.getJSONObject(key);
        // The key is the failure message, so a failed assertion names the signal.
        assertEquals(key, value, signal.get("value"));
        assertEquals(key, valid, signal.getBoolean("valid"));
    }

    @Test
    public void buildSettingsSignals() throws JSONException {
        // Stored as the string "1" yet expected back as Boolean true, so the collector turns the
        // setting into a flag.
        Settings.Global.putString(context.getContentResolver(), Settings.Global.ADB_ENABLED, "1");
        Settings.Global.putInt(context.getContentResolver(), Settings.Global.BOOT_COUNT, 7);
        Settings.Secure.putInt(context.getContentResolver(), Settings.Secure.BLUETOOTH_ON, 1);
        shadowOf(context).grantPermissions(Manifest.permission.BLUETOOTH);

        JSONObject signals = collect(new BuildSettingsSignals(context));

        assertSignal(signals, "adb_enabled", true, true);
        assertSignal(signals, "boot_count", 7, true);
        assertSignal(signals, "bluetooth_enabled", true, true);
        assertSignal(signals, "build_model", Build.MODEL, true);
        assertSignal(signals, "build_serial", "unknown", false);
    }

    @Test
    public void keyguardSignals() throws JSONException {
        KeyguardManager keyguard = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        shadowOf(keyguard).setKeyguardLocked(true);
        shadowOf(keyguard).setIsDeviceSecure(true);

        JSONObject signals = collect(new KeyguardSignals(context));

        assertSignal(signals, "keyguard_locked", true, true);
        assertSignal(signals, "device_secure", true, true);
        // Only the device-secure flag was set, so keyguard_secure stays false; that is still a
        // real reading with valid true.
        assertSignal(signals, "keyguard_secure", false, true);
    }

    @Test
    public void networkSignals() throws JSONException {
        System.setProperty("http.proxyHost", "proxy.test");
        // Cleared so the user property is absent for this run.
        System.clearProperty("http.proxyUser");
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_NETWORK_STATE);
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Home");
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(wifi).setConnectionInfo(info);

        JSONObject signals = collect(new NetworkSignals(context));

        assertSignal(signals, "http_proxy_host", "proxy.test", true);
        // An absent property is a real reading: the value is JSON null while valid stays true,
        // unlike the placeholder cases.
        assertSignal(signals, "http_proxy_user", JSONObject.NULL, true);
        assertSignal(signals, "wifi_state", "OBTAINING_IPADDR", true);
        assertSignal(signals, "wifi_ssid", "Home", true);
        assertTrue(signals.getJSONObject("networks").get("value") instanceof JSONArray);
        assertTrue(signals.getJSONObject("network_interfaces").get("value") instanceof JSONArray);
        // System properties are shared across the whole JVM, so the host set above is removed
        // before other tests run.
        System.clearProperty("http.proxyHost");
    }

    @Test
    public void packageInfoCollector() throws JSONException {
        shadowOf(context.getPackageManager()).setSystemFeature("android.hardware.nfc", true);
        // One feature is on and one is off, so true and false are both checked as valid readings.
        shadowOf(context.getPackageManager()).setSystemFeature("android.hardware.wifi", false);

        JSONObject signals = collect(new PackageInfoCollector(context));

        assertSignal(signals, "nfc", true, true);
        assertSignal(signals, "wifi_present", false, true);
        assertTrue(signals.getJSONObject("manifest_permissions").get("value") instanceof JSONArray);
        assertSignal(signals, "client_sdk_name", context.getPackageName(), true);
    }

    @Test
    public void powerStateCollector() throws JSONException {
        PowerManager power = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A non-interactive screen is expected to show up as display_active false.
        shadowOf(power).setIsInteractive(false);
        shadowOf(power).setIsPowerSaveMode(true);
        shadowOf(power).setIsDeviceIdleMode(true);

        JSONObject signals = collect(new PowerStateCollector(context));

        assertSignal(signals, "display_active", false, true);
        assertSignal(signals, "power_safe_mode", true, true);
        assertSignal(signals, "device_idle", true, true);
    }

    @Test
    public void runtimeInfoCollector() throws JSONException {
        Settings.System.putInt(context.getContentResolver(), "screen_off_timeout", 30000);
        Settings.System.putInt(context.getContentResolver(), "screen_brightness", 120);

        JSONObject signals = collect(new RuntimeInfoCollector(context, true));

        assertSignal(signals, "screen_off_timeout", 30000, true);
        assertSignal(signals, "current_brightness", 120, true);
        assertSignal(signals, "app_package_name", context.getPackageName(), true);
        assertTrue(signals.has("device_rooted"));
        // The constructor flag decides whether device_rooted is collected at all: with false the
        // key is missing, not marked as a placeholder.
        assertFalse(collect(new RuntimeInfoCollector(context, false)).has("device_rooted"));
    }

    @Test
    public void systemSignals() throws JSONException {
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, 1);
        // A sticky broadcast stays available after it is sent, so a collection that runs later can
        // still see the connected extra.
        context.sendStickyBroadcast(new Intent("android.hardware.usb.action.USB_STATE").putExtra("connected", true));
        ShadowSystemProperties.override("ro.board.platform", "testboard");
        // The property is the string "1" but the signal is expected as Integer 1, so it is parsed.
        ShadowSystemProperties.override("telephony.lteOnCdmaDevice", "1");

        JSONObject signals = collect(new SystemSignals(context));

        assertSignal(signals, "current_auto_brightness", 1, true);
        assertSignal(signals, "usb_connected", true, true);
        assertSignal(signals, "board_platform", "testboard", true);
        assertSignal(signals, "lte_on_cdma", 1, true);
    }

    @Test
    public void telephonyInfoCollector() throws JSONException {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setNetworkOperatorName("Operator");
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(telephony).setDataEnabled(true);
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);

        JSONObject signals = collect(new TelephonyInfoCollector(context));

        assertSignal(signals, "network_operator_name", "Operator", true);
        assertSignal(signals, "sim_state", TelephonyManager.SIM_STATE_READY, true);
        assertSignal(signals, "mobile_data_enabled", true, true);
    }

    @Test
    public void missingSystemServiceGivesError() throws JSONException {
        // Every system service lookup returns null, so each collector that depends on a manager
        // falls back to the "error" placeholder.
        Context noServices = new ContextWrapper(context) {
            @Override
            public Object getSystemService(String name) {
                return null;
            }
        };

        assertSignal(collect(new KeyguardSignals(noServices)), "device_locked", "error", false);
        assertSignal(collect(new PowerStateCollector(noServices)), "display_active", "error", false);
        assertSignal(collect(new TelephonyInfoCollector(noServices)), "network_type", "error", false);
    }

    @Test
    public void missingPackageInfoGivesError() throws JSONException {
        // Without the app's own package entry, the package-info lookups fail, and each signal that
        // depends on them becomes "error".
        shadowOf(context.getPackageManager()).removePackage(context.getPackageName());

        JSONObject signals = collect(new PackageInfoCollector(context));

        assertSignal(signals, "pack_version_code", "error", false);
        assertSignal(signals, "client_sdk_code", "error", false);
        assertSignal(signals, "fb_sdk_version", "error", false);
    }

    @Test
    public void apiLevelBelowGateGivesUnknown() throws JSONException {
        // This must be set before the collectors are built, because each one copies SDK_INT into
        // sdkInt when it is constructed. Level 22 is below the gates checked here.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);

        JSONObject keyguard = collect(new KeyguardSignals(context));
        assertSignal(keyguard, "device_secure", "unknown", false);
        // device_locked is still a real false reading at level 22, so not every keyguard signal is
        // gated on the API level.
        assertSignal(keyguard, "device_locked", false, true);
        assertSignal(collect(new BuildSettingsSignals(context)), "boot_count", "unknown", false);
        assertSignal(collect(new TelephonyInfoCollector(context)), "mobile_data_enabled", "unknown", false);
        assertSignal(collect(new PackageInfoCollector(context)), "ethernet", "unknown", false);
    }

    @Test
    public void missingPermissionGivesNoPermission() throws JSONException {
        // Both permissions are denied, so the network and telephony signals that need them report
        // "no_permission" instead of reading.
        shadowOf(context).denyPermissions(Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE);

        JSONObject network = collect(new NetworkSignals(context));
        assertSignal(network, "networks", "no_permission", false);
        assertSignal(network, "wifi_state", "no_permission", false);
        assertSignal(collect(new TelephonyInfoCollector(context)), "mobile_data_enabled", "no_permission", false);
    }

    @Test
    public void laterSignalReplacesEarlier() throws JSONException {
        ShadowSystemProperties.override("ro.board.platform", "testboard");
        // "abc" cannot be parsed as an integer, which makes the read fail.
        ShadowSystemProperties.override("telephony.lteOnCdmaDevice", "abc");

        JSONObject signals = collect(new SystemSignals(context));

        // board_platform was given a readable value, yet it is expected to be "error": a failure
        // after it was put rewrites the same key with the placeholder.
        assertSignal(signals, "board_platform", "error", false);
        assertSignal(signals, "lte_on_cdma", "error", false);
        assertSignal(signals, "qemu_properties", "error", false);
    }
}
