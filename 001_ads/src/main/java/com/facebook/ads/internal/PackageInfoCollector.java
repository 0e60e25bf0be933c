/*
 * Gathers facts about the host app and the device into keyed entries through the inherited put
 * method. It records the app's activities, installer, install path and file size, requested
 * permissions, install and update times and version, a long run of platform feature flags, and a
 * version identifier looked up by reflection. The constructor reads PackageInfo with permissions
 * once and keeps it, and both collect and addManifestPermissions read that cached object.
 * Activities and metadata are fetched again with their own flags. Most lookups that can fail are
 * wrapped so that a failure records "error" with false instead of throwing, and features newer
 * than the running API level are recorded as "unknown" without being queried.
 */
package com.facebook.ads.internal;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.lang.reflect.Field;

import javax.annotation.Nullable;

import org.json.JSONArray;

public class PackageInfoCollector extends SignalCollector {
    /**
     * Kept so collect can ask for the package name again on each lookup.
     */
    private final Context context;
    /**
     * Obtained once from the context; every package and feature query in collect goes through this
     * manager.
     */
    private final PackageManager packageManager;
    /**
     * Loaded once with GET_PERMISSIONS at construction and null if that lookup threw;
     * addManifestPermissions and the install and version block in collect test it for null and
     * write "error" entries when it is absent.
     */
    @Nullable
    private final PackageInfo packageInfo;

    public PackageInfoCollector(Context context) {
        this.context = context;
        this.packageManager = context.getPackageManager();
        // Must follow the packageManager assignment, because loadPackageInfo reads
        // this.packageManager; run first, it would see null and fall into the catch.
        this.packageInfo = loadPackageInfo(context);
    }

    /**
     * Any exception, including NameNotFoundException, is swallowed and turned into null, so a
     * failed lookup does not make construction fail.
     */
    @Nullable
    private PackageInfo loadPackageInfo(Context context) {
        try {
            return this.packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * A package whose requestedPermissions array is null still gets an empty array recorded with
     * true; only a missing PackageInfo gives "error". For example, two declared permissions
     * produce a two-element array in declaration order.
     */
    private void addManifestPermissions() {
        JSONArray manifestPermissions = new JSONArray();
        if (this.packageInfo != null) {
            String[] requestedPermissions = this.packageInfo.requestedPermissions;
            if (requestedPermissions != null) {
                for (String permission : requestedPermissions) {
                    manifestPermissions.put(permission);
                }
            }
            put("manifest_permissions", manifestPermissions, true);
        } else {
            put("manifest_permissions", "error", false);
        }
    }

    /**
     * Each call repeats every PackageManager query but reuses the PackageInfo captured at
     * construction, so install time, update time and version reflect the moment the collector was
     * built.
     */
    public void collect() {
        PackageInfo pkgInfo;
        JSONArray activitiesArray = new JSONArray();
        try {
            // A separate query is needed because the cached packageInfo was requested with
            // GET_PERMISSIONS only, and its activities field is filled only when GET_ACTIVITIES is
            // asked for.
            pkgInfo = this.packageManager.getPackageInfo(this.context.getPackageName(), PackageManager.GET_ACTIVITIES);
            ActivityInfo[] activities = pkgInfo.activities;
            if (activities != null) {
                // at most the first 100 activity names are reported
                int limit = activities.length < 100 ? activities.length : 100;
                for (int i = 0; i < limit; i++) {
                    activitiesArray.put(activities[i].name);
                }
                // The count is the full length, not the truncated one: 150 activities give a count
                // of 150 alongside an array of 100 names.
                put("activities_count", Integer.valueOf(activities.length), true);
                put("activities", activitiesArray, true);
            } else {
                // A null activities array is treated as a failure rather than as zero activities,
                // so both keys get "error".
                put("activities_count", "error", false);
                put("activities", "error", false);
            }
        } catch (Exception ignored) {
            // Reached when the package lookup throws; it writes the same two keys as the null
            // branch, so both keys are present in every outcome.
            put("activities", "error", false);
            put("activities_count", "error", false);
        }
        // This call sits outside any try, so an exception from it leaves collect and skips every
        // later entry; a null installer name is passed through with true.
        put("app_installer_package_name", this.packageManager.getInstallerPackageName(this.context.getPackageName()), true);
        try {
            // publicSourceDir is the path of the installed package file; the flag 0 asks for no
            // extra data.
            put("app_public_path", this.packageManager.getApplicationInfo(this.context.getPackageName(), 0).publicSourceDir, true);
        } catch (Exception ignored) {
            put("app_public_path", "error", false);
        }
        try {
            // The application info is fetched again here rather than reused from the step above.
            // The size is File.length of that path, which is 0 when the file is missing or
            // unreadable, and a null path throws inside File and lands in the catch as "error".
            ApplicationInfo applicationInfo = this.packageManager.getApplicationInfo(this.context.getPackageName(), 0);
            if (applicationInfo != null) {
                File f = new File(applicationInfo.publicSourceDir);
                if (f != null) {
                    put("app_size", Long.valueOf(f.length()), true);
                } else {
                    put("app_size", "error", false);
                }
            } else {
                put("app_size", "error", false);
            }
        } catch (Exception ignored) {
            put("app_size", "error", false);
        }
        // Features present on every supported API level are queried without a guard, and each
        // boxed result is recorded with true.
        put("camera_rear", Boolean.valueOf(this.packageManager.hasSystemFeature("android.hardware.camera")), true);
        put("camera_front", Boolean.valueOf(this.packageManager.hasSystemFeature("android.hardware.camera.front")), true);
        put("camera_flash", Boolean.valueOf(this.packageManager.hasSystemFeature("android.hardware.camera.flash")), true);
        put("sensor_accelerometer", Boolean.valueOf(this.packageManager.hasSystemFeature("android.hardware.sensor.accelerometer")), true);
        put("sensor_barometer", Boolean.valueOf(this.packageManager.hasSystemFeature("android.hardware.sensor.barometer")), true);
        put("sensor_gyro", Boolean.valueOf(this.packageManager.hasSystemFeature("android.hardware.sensor.gyroscope")), true);
        put("sensor_compass", Boolean.valueOf(this.packageManager.hasSystemFeature("android.hardware.sensor.compass")), true);
        put("sensor_proximity", Boolean.valueOf(this.packageManager.hasSystemFeature("android.hardware.sensor.proximity")), true);
        // Below API 19 the step counter feature is not queried, and "unknown" separates a reading
        // that could not be made from a false one.
        if (this.sdkInt >= 19) {
            put("sensor_step_count", Boolean.valueOf(this.packageManager.hasSystemFeature("android.hardware.sensor.stepcounter")), true);
        } else {
            put("sensor_step_count", "unknown", false);
        }
        if (this.sdkInt >= 19) {
            put("sensor_step_detector", Boolean.valueOf(this.packageManager.hasSystemFeature("android.hardware.sensor.stepdetector")), true);
        } else {
            put("sensor_step_detector", "unknown", false);
        }
        if (this.sdkInt >= 20) {
            put("sensor_heart", Boolean.valueOf(this.packageManager.hasSystemFeature("android.hardware.sensor.heartrate")), true);
        } else {
            put("sensor_heart", "unknown", false);
        }
        if (this.sdkInt >= 21) {
            put("sensor_ambient_temperature", Boolean.valueOf(this.packageManager.hasSystemFeature("android.hardware.sensor.ambient_temperature")), true);
        } else {
            put("sensor_ambient_temperature", "unknown", false);
        }
        if (this.sdkInt >= 23) {
            put("sensor_hifi", Boolean.valueOf(this.packageManager.hasSystemFeature("android.hardware.sensor.hifi_sensors")), true);
        } else {
            put("sensor_hifi", "unknown", false);
        }
        if (this.sdkInt >= 18) {
            put("bluetooth_le_present", Boolean.valueOf(this.packageManager.hasSystemFeature("android.hardware.bluetooth_le")), true);
        } else {
            put("bluetooth_le_present", "unknown", false);
        }
        // The bluetooth and wifi presence checks come from inherited helpers, and their boolean
        // results are recorded with true.
        put("bluetooth_present", Boolean.valueOf(isBluetoothPresent(this.context)), true);
        if (this.sdkInt >= 13) {
            put("screen_portrait", Boolean.valueOf(this.packageManager.hasSystemFeature("android.hardware.screen.portrait")), true);
            put("screen_landscape", Boolean.valueOf(this.packageManager.hasSystemFeature("android.hardware.screen.landscape")), true);
        } else {
            put("screen_portrait", "unknown", false);
            put("screen_landscape", "unknown", false);
        }
        if (this.sdkInt >= 26) {
            put("activities_on_secondary_displays", Boolean.valueOf(this.packageManager.hasSystemFeature("android.software.activities_on_secondary_displays")), true);
        } else {
            put("activities_on_secondary_displays", "unknown", false);
        }
        put("nfc", Boolean.valueOf(this.packageManager.hasSystemFeature("android.hardware.nfc")), true);
        if (this.sdkInt >= 12) {
            put("usb_host", Boolean.valueOf(this.packageManager.hasSystemFeature("android.hardware.usb.host")), true);
        } else {
            put("usb_host", "unknown", false);
        }
        if (this.sdkInt >= 14) {
            put("wifi_direct", Boolean.valueOf(this.packageManager.hasSystemFeature("android.hardware.wifi.direct")), true);
        } else {
            put("wifi_direct", "unknown", false);
        }
        if (this.sdkInt >= 24) {
            put("ethernet", Boolean.valueOf(this.packageManager.hasSystemFeature("android.hardware.ethernet")), true);
        } else {
            put("ethernet", "unknown", false);
        }
        // Reads the cached packageInfo, so its outcome matches the install and version block
        // below: both give "error" together when the constructor's lookup failed.
        addManifestPermissions();
        if (this.sdkInt >= 16) {
            put("television", Boolean.valueOf(this.packageManager.hasSystemFeature("android.hardware.type.television")), true);
        } else {
            put("television", "unknown", false);
        }
        if (this.sdkInt >= 20) {
            put("watch", Boolean.valueOf(this.packageManager.hasSystemFeature("android.hardware.type.watch")), true);
        } else {
            put("watch", "unknown", false);
        }
        if (this.sdkInt >= 21) {
            put("gamepad", Boolean.valueOf(this.packageManager.hasSystemFeature("android.hardware.gamepad")), true);
            put("live_tv", Boolean.valueOf(this.packageManager.hasSystemFeature("android.software.live_tv")), true);
        } else {
            put("gamepad", "unknown", false);
            put("live_tv", "unknown", false);
        }
        if (this.sdkInt >= 23) {
            put("automotive", Boolean.valueOf(this.packageManager.hasSystemFeature("android.hardware.type.automotive")), true);
        } else {
            put("automotive", "unknown", false);
        }
        if (this.sdkInt >= 26) {
            put("embedded", Boolean.valueOf(this.packageManager.hasSystemFeature("android.hardware.type.embedded")), true);
        } else {
            put("embedded", "unknown", false);
        }
        if (this.sdkInt >= 18) {
            put("app_widgets", Boolean.valueOf(this.packageManager.hasSystemFeature("android.software.app_widgets")), true);
        } else {
            put("app_widgets", "unknown", false);
        }
        if (this.sdkInt >= 21) {
            put("open_gles_aep", Boolean.valueOf(this.packageManager.hasSystemFeature("android.hardware.opengles.aep")), true);
        } else {
            put("open_gles_aep", "unknown", false);
        }
        put("microphone", Boolean.valueOf(this.packageManager.hasSystemFeature("android.hardware.microphone")), true);
        if (this.sdkInt >= 20) {
            put("printing", Boolean.valueOf(this.packageManager.hasSystemFeature("android.software.print")), true);
        } else {
            put("printing", "unknown", false);
        }
        if (this.sdkInt >= 23) {
            put("dactylogram", Boolean.valueOf(this.packageManager.hasSystemFeature("android.hardware.fingerprint")), true);
        } else {
            put("dactylogram", "unknown", false);
        }
        // When packageInfo is null, all five keys are set to "error" together.
        if (this.packageInfo != null) {
            put("app_install_date", Long.valueOf(this.packageInfo.firstInstallTime), true);
            put("app_last_update", Long.valueOf(this.packageInfo.lastUpdateTime), true);
            put("pack_version_code", Integer.valueOf(this.packageInfo.versionCode), true);
            put("pack_version_name", this.packageInfo.versionName, true);
            // The comparison is strictly greater than 21, so on API 21 itself the key is
            // "unknown".
            if (this.sdkInt > 21) {
                put("pack_base_revision_code", Integer.valueOf(this.packageInfo.baseRevisionCode), true);
            } else {
                put("pack_base_revision_code", "unknown", false);
            }
        } else {
            put("app_install_date", "error", false);
            put("app_last_update", "error", false);
            put("pack_version_code", "error", false);
            put("pack_version_name", "error", false);
            put("pack_base_revision_code", "error", false);
        }
        put("telephony_present", Boolean.valueOf(this.packageManager.hasSystemFeature("android.hardware.telephony")), true);
        put("telephony_cdma_present", Boolean.valueOf(this.packageManager.hasSystemFeature("android.hardware.telephony.cdma")), true);
        put("telephony_gsm_present", Boolean.valueOf(this.packageManager.hasSystemFeature("android.hardware.telephony.gsm")), true);
        put("wifi_present", Boolean.valueOf(isWifiPresent(this.context)), true);
        put("touchscreen_multitouch", Boolean.valueOf(this.packageManager.hasSystemFeature("android.hardware.touchscreen.multitouch")), true);
        put("touchscreen_multitouch_distinct", Boolean.valueOf(this.packageManager.hasSystemFeature("android.hardware.touchscreen.multitouch.distinct")), true);
        put("touchscreen_multitouch_jazzhand", Boolean.valueOf(this.packageManager.hasSystemFeature("android.hardware.touchscreen.multitouch.jazzhand")), true);
        put("touchscreen", Boolean.valueOf(this.packageManager.hasSystemFeature("android.hardware.touchscreen")), true);
        put("touchscreen_faketouch_support", Boolean.valueOf(this.packageManager.hasSystemFeature("android.hardware.faketouch")), true);
        if (this.sdkInt >= 13) {
            put("touchscreen_faketouch_multitouch_distinct", Boolean.valueOf(this.packageManager.hasSystemFeature("android.hardware.faketouch.multitouch.distinct")), true);
        } else {
            put("touchscreen_faketouch_multitouch_distinct", "unknown", false);
        }
        if (this.sdkInt >= 13) {
            put("touchscreen_faketouch_multitouch_jazzhand", Boolean.valueOf(this.packageManager.hasSystemFeature("android.hardware.faketouch.multitouch.jazzhand")), true);
        } else {
            put("touchscreen_faketouch_multitouch_jazzhand", "unknown", false);
        }
        try {
            // The SDK version class is looked up by name, so a build without it does not fail to
            // link. ClassNotFoundException or NoSuchFieldException lands in the catch, which
            // reports the host package name and version code instead ("error" for the code when
            // packageInfo is null).
            Class<?> clazz = Class.forName("com.facebook.ads.internal.settings.AdSdkVersion");
            if (clazz != null) {
                // The name is written before the field lookup. If getDeclaredField or get throws,
                // the catch writes client_sdk_name again with the host package name.
                put("client_sdk_name", "com.facebook.ads.internal.settings.AdSdkVersion", true);
                Field buildField = clazz.getDeclaredField("BUILD");
                if (buildField != null) {
                    // If BUILD is not static, get throws on the Class argument and the catch path
                    // runs; String.valueOf turns a null field value into the text "null".
                    put("client_sdk_code", String.valueOf(buildField.get(clazz)), true);
                }
            } else {
                put("client_sdk_name", this.context.getPackageName(), true);
                put("client_sdk_code", String.valueOf(this.packageInfo.versionCode), true);
            }
        } catch (Exception ignored) {
            put("client_sdk_name", this.context.getPackageName(), true);
            if (this.packageInfo != null) {
                put("client_sdk_code", String.valueOf(this.packageInfo.versionCode), true);
            } else {
                put("client_sdk_code", "error", false);
            }
        }
        try {
            // A third package lookup, this time with GET_META_DATA, made only to read versionName,
            // which is filled whatever the flag; only NameNotFoundException is caught here.
            put("fb_sdk_version", this.packageManager.getPackageInfo(this.context.getPackageName(), PackageManager.GET_META_DATA).versionName, true);
        } catch (PackageManager.NameNotFoundException e) {
            put("fb_sdk_version", "error", false);
        }
    }
}
