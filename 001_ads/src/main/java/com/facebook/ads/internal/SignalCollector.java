package com.facebook.ads.internal;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import org.json.JSONObject;

/**
 * Base of the signal collectors. Each signal keeps its value and a flag: true for a real reading,
 * false for a placeholder such as "error", "unknown" or "no_permission". A later signal for the
 * same key replaces the earlier one.
 */
public abstract class SignalCollector {

    protected static final String TAG = SignalCollector.class.getSimpleName();

    // The API level.
    protected final int sdkInt = Build.VERSION.SDK_INT;

    private final Map<String, JSONObject> signals = new LinkedHashMap<>();

    public abstract void collect();

    protected void put(String key, @Nullable Object value, boolean valid) {
        Map<String, Object> signal = new HashMap<>();
        // A null value becomes JSON null; the string "null" stays a string.
        signal.put("value", value);
        signal.put("valid", valid);
        signals.put(key, new JSONObject(signal));
    }

    /**
     * Returns, for each key, {"value": the value or JSON null, "valid": the flag}.
     */
    public JSONObject getSignals() {
        return new JSONObject(signals);
    }

    protected static boolean hasPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    protected static boolean canReadBluetoothState(Context context) {
        return hasPermission(context, Manifest.permission.BLUETOOTH);
    }

    protected static boolean canReadWifiState(Context context) {
        return hasPermission(context, Manifest.permission.ACCESS_WIFI_STATE);
    }

    protected static boolean isBluetoothPresent(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH);
    }

    protected static boolean isWifiPresent(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_WIFI);
    }
}
