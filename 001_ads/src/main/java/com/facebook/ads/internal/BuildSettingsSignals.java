package com.facebook.ads.internal;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * Reads system settings and Build fields. Settings gated on sdkVersion record "unknown" with false
 * below the required level.
 */
public class BuildSettingsSignals extends SignalCollector {

    private final Context context;



    public BuildSettingsSignals(Context context) {

        this.context = context;

    }



    @Override

    public void collect() {

        // getInt with default 0 means a missing setting reads as false instead of throwing.
        addSignal("accessibility_services_enabled", Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 0) == 1, true);



        if (sdkVersion >= 17) {

            addSignal("install_non_market_apps_enabled", Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 0) == 1, true);

        } else {

            addSignal("install_non_market_apps_enabled", "unknown", false);

        }



        if (sdkVersion >= 17) {

            // String.valueOf(null) gives "null", so an unset value compares unequal to "1" and
            // yields false.
            addSignal("adb_enabled", String.valueOf(Settings.Global.getString(context.getContentResolver(), Settings.Global.ADB_ENABLED)).equals("1"), true);

        } else {

            addSignal("adb_enabled", "unknown", false);

        }



        if (sdkVersion >= 17) {

            // Without permission to read the state this records false with true, the same as a
            // disabled radio.
            if (canReadBluetoothState(context)) {

                addSignal("bluetooth_enabled", Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.BLUETOOTH_ON, 0) == 1, true);

            } else {

                addSignal("bluetooth_enabled", false, true);

            }

        } else {

            addSignal("bluetooth_enabled", "unknown", false);

        }



        if (sdkVersion >= 17) {

            addSignal("developer_mode_enabled", Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.DEVELOPMENT_SETTINGS_ENABLED, 0) == 1, true);

        } else {

            addSignal("developer_mode_enabled", "unknown", false);

        }



        if (sdkVersion >= 17) {

            addSignal("usb_mass_storage_enabled", Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.USB_MASS_STORAGE_ENABLED, 0) == 1, true);

        } else {

            addSignal("usb_mass_storage_enabled", "unknown", false);

        }



        if (sdkVersion >= 17) {

            if (canReadWifiState(context)) {

                addSignal("wifi_enabled", Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.WIFI_ON, 0) == 1, true);

            } else {

                addSignal("wifi_enabled", false, true);

            }

        } else {

            addSignal("wifi_enabled", "unknown", false);

        }



        if (sdkVersion >= 17) {

            try {

                // getInt without a default throws SettingNotFoundException when the setting is
                // absent, hence the catch.
                addSignal("stay_on_while_pluggedin", Settings.Global.getInt(context.getContentResolver(),

                        Settings.Global.STAY_ON_WHILE_PLUGGED_IN) == 1, true);

            } catch (Settings.SettingNotFoundException e) {

                addSignal("stay_on_while_pluggedin", "error", false);

            }

        } else {

            addSignal("stay_on_while_pluggedin", "unknown", false);

        }



        // BOOT_COUNT exists from API 24.
        if (sdkVersion >= 24) {

            try {

                addSignal("boot_count", Settings.Global.getInt(context.getContentResolver(), Settings.Global.BOOT_COUNT), true);

            } catch (Settings.SettingNotFoundException e) {

                addSignal("boot_count", "error", false);

            }

        } else {

            addSignal("boot_count", "unknown", false);

        }



        addSignal("build_brand", Build.BRAND, true);

        addSignal("build_board", Build.BOARD, true);



        addSignal("build_bootloader", Build.BOOTLOADER, true);



        addSignal("build_manufacturer", Build.MANUFACTURER, true);



        addSignal("build_model", Build.MODEL, true);



        addSignal("build_host", Build.HOST, true);



        addSignal("build_hardware", Build.HARDWARE, true);



        addSignal("build_device", Build.DEVICE, true);



        addSignal("build_print", Build.FINGERPRINT, true);



        addSignal("build_display", Build.DISPLAY, true);



        addSignal("build_user", Build.USER, true);



        addSignal("build_product", Build.PRODUCT, true);



        addSignal("build_tags", Build.TAGS, true);



        addSignal("build_time", Build.TIME, true);



        addSignal("build_type", Build.TYPE, true);



        addSignal("build_id", Build.ID, true);



        addSignal("build_codename", Build.VERSION.CODENAME, true);



        addSignal("build_release", Build.VERSION.RELEASE, true);



        addSignal("build_sdk_int", Build.VERSION.SDK_INT, true);



        // SUPPORTED_ABIS exists from API 21. Its first entry is the most preferred ABI.
        if (sdkVersion >= 21 && Build.SUPPORTED_ABIS != null) {

            addSignal("build_cpu_abi", Build.SUPPORTED_ABIS[0], true);

        } else {

            addSignal("build_cpu_abi", "error", false);

        }



        // SECURITY_PATCH and BASE_OS need API 23, so all three values share this check.
        if (sdkVersion >= 23) {

            addSignal("build_radio", Build.getRadioVersion(), true);



            addSignal("build_security_patch", Build.VERSION.SECURITY_PATCH, true);



            addSignal("build_base_os", Build.VERSION.BASE_OS, true);

        } else {

            addSignal("build_radio", "unknown", false);

            addSignal("build_security_patch", "unknown", false);

            addSignal("build_base_os", "unknown", false);

        }



        // From API 26 on, Build.SERIAL is not read and "unknown" is recorded.
        if (sdkVersion < 26) {

           addSignal("build_serial", Build.SERIAL, true);

        } else {

            addSignal("build_serial", "unknown", false);

        }

    }

}
