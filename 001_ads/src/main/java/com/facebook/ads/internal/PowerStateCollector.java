/*
 * Records three power states through the inherited put, using the PowerManager obtained once in
 * the constructor: idle mode, whether the display is interactive, and power-save mode. Idle mode
 * and power-save mode fall back to "error" when the manager is missing and to "unknown" when the
 * API level is too low.
 */
package com.facebook.ads.internal;

import android.content.Context;
import android.os.PowerManager;

public class PowerStateCollector extends SignalCollector {
    private final PowerManager powerManager;

    public PowerStateCollector(Context context) {
        this.powerManager = (PowerManager) context.getSystemService("power");
    }

    public void collect() {
        Boolean interactive;
        if (this.powerManager != null) {
            if (this.sdkInt >= 23) {
                put("device_idle", Boolean.valueOf(this.powerManager.isDeviceIdleMode()), true);
            } else {
                put("device_idle", "unknown", false);
            }
        } else {
            put("device_idle", "error", false);
        }
        // isInteractive is read only above API 20; at 20 or below, as with a null manager,
        // interactive stays null and the entry becomes "error" rather than "unknown".
        if (this.powerManager == null || this.sdkInt <= 20) {
            interactive = null;
        } else {
            interactive = Boolean.valueOf(this.powerManager.isInteractive());
        }
        if (interactive != null) {
            put("display_active", interactive, true);
        } else {
            put("display_active", "error", false);
        }
        if (this.powerManager != null) {
            if (this.sdkInt >= 21) {
                put("power_safe_mode", Boolean.valueOf(this.powerManager.isPowerSaveMode()), true);
            } else {
                put("power_safe_mode", "unknown", false);
            }
        } else {
            put("power_safe_mode", "error", false);
        }
    }
}
