/*
 * Records screen settings, uptime, time zone, display metrics, locale, network byte counters,
 * processor count and JVM memory through the inherited put. When the constructor's checkRoot flag
 * is set, it also records a rooted-device verdict. collect reads every value fresh on each call,
 * and the constructor only stores the context, the Runtime singleton and the flag. The root
 * verdict comes from a chain of checks that stops at the first positive: build tags, known su file
 * locations, known superuser package files or a missing OTA certificate file, and finally running
 * which.
 */
package com.facebook.ads.internal;

import android.content.Context;
import android.net.TrafficStats;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.TimeZone;

public class RuntimeInfoCollector extends SignalCollector {
    private final Context context;
    private final Runtime runtime;
    /**
     * When false, collect writes no device_rooted entry at all, not even a placeholder.
     */
    private final boolean checkRoot;

    public RuntimeInfoCollector(Context context, boolean checkRoot) {
        this.context = context;
        this.runtime = Runtime.getRuntime();
        this.checkRoot = checkRoot;
    }

    /**
     * Returns -1 when the setting is absent. The value is recorded with true either way, so -1,
     * not "error", marks a missing brightness.
     */
    private static Integer getScreenBrightness(Context context) {
        Integer screenBrightness = -1;
        try {
            screenBrightness = Settings.System.getInt(context.getContentResolver(), "screen_brightness");
        } catch (Settings.SettingNotFoundException ignored) {
        }
        return screenBrightness;
    }

    // Runs "which su" and reports whether it printed anything.
    private static boolean isDeviceRooted() {
        // Stays false unless the first output line is non-null; any exec or read failure also
        // leaves it false.
        boolean result = false;
        Process process = null;
        try {
            // The which binary is addressed by an absolute path, so on a device without it exec
            // throws IOException and the result stays false.
            process = Runtime.getRuntime().exec(new String[]{"/system/xbin/which", "su"});
            if (new BufferedReader(new InputStreamReader(process.getInputStream())).readLine() != null) {
                result = true;
            }
            if (process != null) {
                process.destroy();
            }
        } catch (Exception ignored) {
        } finally {
            // Destroys the process on every exit path, including when readLine throws.
            if (process != null) {
                process.destroy();
            }
        }
        return result;
    }

    public void collect() {
        put("current_brightness", getScreenBrightness(this.context), true);
        try {
            // Unlike brightness, a missing or unreadable timeout setting is recorded as "error".
            put("screen_off_timeout", Integer.valueOf(Settings.System.getInt(this.context.getContentResolver(), "screen_off_timeout")), true);
        } catch (Exception ignored) {
            put("screen_off_timeout", "error", false);
        }
        put("app_package_name", this.context.getPackageName(), true);
        // Milliseconds since boot, not counting deep sleep.
        put("uptime", Long.valueOf(SystemClock.uptimeMillis()), true);
        put("time_zone_name", TimeZone.getDefault().getDisplayName(), true);
        // Raw offset in milliseconds, ignoring daylight saving; for example, UTC+1 gives 3600000.
        put("time_zone", Integer.valueOf(TimeZone.getDefault().getRawOffset()), true);
        DisplayMetrics metrics = this.context.getResources().getDisplayMetrics();
        put("display_density", Float.valueOf(metrics.density), true);
        put("display_density_dpi", Integer.valueOf(metrics.densityDpi), true);
        put("display_width_pixels", Integer.valueOf(metrics.widthPixels), true);
        put("display_height_pixels", Integer.valueOf(metrics.heightPixels), true);
        put("display_x_dpi", Float.valueOf(metrics.xdpi), true);
        put("display_y_dpi", Float.valueOf(metrics.ydpi), true);

        try {
            // getISO3Language throws MissingResourceException when no three-letter code exists,
            // and that case becomes "error".
            put("locale_language", Locale.getDefault().getISO3Language(), true);
        } catch (MissingResourceException ignored) {
            put("locale_language", "error", false);
        }
        try {
            put("locale_country", Locale.getDefault().getISO3Country(), true);
        } catch (MissingResourceException ignored) {
            put("locale_country", "error", false);
        }

        put("locale_name", Locale.getDefault().getDisplayName(), true);
        // TrafficStats returns UNSUPPORTED (-1) when counters are unavailable, and that value is
        // recorded as is, with true.
        put("total_bytes_rx", Long.valueOf(TrafficStats.getTotalRxBytes()), true);
        put("total_bytes_tx", Long.valueOf(TrafficStats.getTotalTxBytes()), true);
        put("mobile_bytes_rx", Long.valueOf(TrafficStats.getMobileRxBytes()), true);
        put("mobile_bytes_tx", Long.valueOf(TrafficStats.getMobileTxBytes()), true);
        put("processors", Integer.valueOf(this.runtime.availableProcessors()), true);
        // totalMemory is the heap currently reserved by this JVM, not the device RAM.
        put("total_memory", Long.valueOf(this.runtime.totalMemory()), true);
        put("wmode", Boolean.valueOf(false), true);
        if (this.checkRoot) {
            isDeviceRooted();
            // Rooted if built with test keys, an su binary or superuser app exists,
            // the OTA certificates are missing, or "which su" finds something.
            String buildTags = Build.TAGS;
            // A "test-keys" tag marks a non-release build. Each later check runs only while
            // deviceRooted is still false.
            boolean deviceRooted = (buildTags != null && buildTags.contains("test-keys"));
            if (!deviceRooted) {
                String[] paths = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/su", "/system/bin/.ext/.su", "/system/sd/xbin/su", "/system/bin/failsafe/su", "/data/local/su", "/data/local/xbin/su", "/data/local/bin/su"};
                for (String path : paths) {
                    if (new File(path).exists()) {
                        deviceRooted = true;
                        break;
                    }
                }
                // The last test is negated: the absence of the OTA certificates file counts as
                // rooted, just as the presence of any of the three package files does.
                if (!deviceRooted && (new File("/system/app/Superuser.apk").exists() || new File("/system/app/supersu.apk").exists() || new File("/system/app/su.apk").exists() || !new File("/etc/security/otacerts.zip").exists())) {
                    deviceRooted = true;
                }
                if (!deviceRooted) {
                    // The process-spawning check runs last, only after every file check was
                    // negative.
                    deviceRooted = isDeviceRooted();
                }
            }
            put("device_rooted", Boolean.valueOf(deviceRooted), true);
        }
    }
}
