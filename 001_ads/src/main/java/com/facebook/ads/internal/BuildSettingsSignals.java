/*
 * Records device settings and Build constants as keyed signals through the inherited put. The
 * third argument of put is true when a real reading was stored and false for placeholders such as
 * unknown or error. collect first reads on/off toggles from Settings.Secure and Settings.Global,
 * gating most of them on sdkInt. It then copies Build and Build.VERSION fields, gating the ABI,
 * radio, security patch, base OS and serial fields on API level.
 */
package com.facebook.ads.internal;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * Reads system settings and Build fields. Settings gated on sdkInt record "unknown" with false
 * below the required level.
 */
public class BuildSettingsSignals extends SignalCollector {

    private final Context context;



    public BuildSettingsSignals(Context context) {

        this.context = context;

    }



    @Override

    public void collect() {

        // getInt with a default of 0 turns a missing setting into false instead of throwing. This
        // key is read on every API level.
        put("accessibility_services_enabled", Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 0) == 1, true);



        if (sdkInt >= 17) {

            put("install_non_market_apps_enabled", Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 0) == 1, true);

        } else {

            put("install_non_market_apps_enabled", "unknown", false);

        }



        if (sdkInt >= 17) {

            // ADB is read as a string, and String.valueOf turns a missing value into "null". So an
            // absent setting yields false rather than a NullPointerException, and only an exact
            // "1" counts as enabled.
            put("adb_enabled", String.valueOf(Settings.Global.getString(context.getContentResolver(), Settings.Global.ADB_ENABLED)).equals("1"), true);

        } else {

            put("adb_enabled", "unknown", false);

        }



        if (sdkInt >= 17) {

            // When the helper's check fails, false is stored with the true flag. That entry looks
            // the same as a real reading of a radio that is off.
            if (canReadBluetoothState(context)) {

                put("bluetooth_enabled", Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.BLUETOOTH_ON, 0) == 1, true);

            } else {

                put("bluetooth_enabled", false, true);

            }

        } else {

            put("bluetooth_enabled", "unknown", false);

        }



        if (sdkInt >= 17) {

            put("developer_mode_enabled", Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.DEVELOPMENT_SETTINGS_ENABLED, 0) == 1, true);

        } else {

            put("developer_mode_enabled", "unknown", false);

        }



        if (sdkInt >= 17) {

            put("usb_mass_storage_enabled", Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.USB_MASS_STORAGE_ENABLED, 0) == 1, true);

        } else {

            put("usb_mass_storage_enabled", "unknown", false);

        }



        if (sdkInt >= 17) {

            if (canReadWifiState(context)) {

                put("wifi_enabled", Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.WIFI_ON, 0) == 1, true);

            } else {

                put("wifi_enabled", false, true);

            }

        } else {

            put("wifi_enabled", "unknown", false);

        }



        if (sdkInt >= 17) {

            try {

                // Unlike the Secure reads above, this overload has no default. It throws
                // SettingNotFoundException when the setting is absent, and that case is stored as
                // error.
                put("stay_on_while_pluggedin", Settings.Global.getInt(context.getContentResolver(),

                        Settings.Global.STAY_ON_WHILE_PLUGGED_IN) == 1, true);

            } catch (Settings.SettingNotFoundException e) {

                put("stay_on_while_pluggedin", "error", false);

            }

        } else {

            put("stay_on_while_pluggedin", "unknown", false);

        }



        // BOOT_COUNT is only looked up from API 24, so lower levels get unknown without a lookup.
        if (sdkInt >= 24) {

            try {

                put("boot_count", Settings.Global.getInt(context.getContentResolver(), Settings.Global.BOOT_COUNT), true);

            } catch (Settings.SettingNotFoundException e) {

                put("boot_count", "error", false);

            }

        } else {

            put("boot_count", "unknown", false);

        }



        put("build_brand", Build.BRAND, true);

        put("build_board", Build.BOARD, true);



        put("build_bootloader", Build.BOOTLOADER, true);



        put("build_manufacturer", Build.MANUFACTURER, true);



        put("build_model", Build.MODEL, true);



        put("build_host", Build.HOST, true);



        put("build_hardware", Build.HARDWARE, true);



        put("build_device", Build.DEVICE, true);



        put("build_print", Build.FINGERPRINT, true);



        put("build_display", Build.DISPLAY, true);



        put("build_user", Build.USER, true);



        put("build_product", Build.PRODUCT, true);



        put("build_tags", Build.TAGS, true);



        put("build_time", Build.TIME, true);



        put("build_type", Build.TYPE, true);



        put("build_id", Build.ID, true);



        put("build_codename", Build.VERSION.CODENAME, true);



        put("build_release", Build.VERSION.RELEASE, true);



        put("build_sdk_int", Build.VERSION.SDK_INT, true);



        // Only the first entry of SUPPORTED_ABIS is kept. Below API 21, or with a null array, the
        // placeholder is error rather than the unknown used elsewhere.
        if (sdkInt >= 21 && Build.SUPPORTED_ABIS != null) {

            put("build_cpu_abi", Build.SUPPORTED_ABIS[0], true);

        } else {

            put("build_cpu_abi", "error", false);

        }



        // These three fields share API 23 as their floor, so they are all written or all given
        // placeholders together.
        if (sdkInt >= 23) {

            put("build_radio", Build.getRadioVersion(), true);



            put("build_security_patch", Build.VERSION.SECURITY_PATCH, true);



            put("build_base_os", Build.VERSION.BASE_OS, true);

        } else {

            put("build_radio", "unknown", false);

            put("build_security_patch", "unknown", false);

            put("build_base_os", "unknown", false);

        }



        // Build.SERIAL is read only below API 26; from 26 on the key holds unknown.
        if (sdkInt < 26) {

           put("build_serial", Build.SERIAL, true);

        } else {

            put("build_serial", "unknown", false);

        }

    }

}
