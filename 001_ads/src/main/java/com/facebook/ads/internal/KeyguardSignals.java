package com.facebook.ads.internal;

import android.app.KeyguardManager;
import android.content.Context;

/**
 * Each signal repeats the null check. A missing keyguard service records "error", and a too-low
 * API level records "unknown".
 */
public class KeyguardSignals extends SignalCollector {



    private final KeyguardManager keyguardManager;



    public KeyguardSignals(Context context) {

        keyguardManager = ((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE));

    }



    @Override

    public void collect() {

        if (keyguardManager != null) {

            // isDeviceLocked needs API 22, isDeviceSecure 23, and the keyguard methods 16.
            if (sdkVersion >= 22) {

                addSignal("device_locked", keyguardManager.isDeviceLocked(), true);

            } else {

                addSignal("device_locked", "unknown", false);

            }

        } else {

            addSignal("device_locked", "error", false);

        }



        if (keyguardManager != null) {

            if (sdkVersion >= 23) {

                addSignal("device_secure", keyguardManager.isDeviceSecure(), true);

            } else {

                addSignal("device_secure", "unknown", false);

            }

        } else {

            addSignal("device_secure", "error", false);

        }



        if (keyguardManager != null) {

            if (sdkVersion >= 16) {

                addSignal("keyguard_locked", keyguardManager.isKeyguardLocked(), true);

            } else {

                addSignal("keyguard_locked", "unknown", false);

            }

        } else {

            addSignal("keyguard_locked", "error", false);

        }



        if (keyguardManager != null) {

            if (sdkVersion >= 16) {

                addSignal("keyguard_secure", keyguardManager.isKeyguardSecure(), true);

            } else {

                addSignal("keyguard_secure", "unknown", false);

            }

        } else {

            addSignal("keyguard_secure", "error", false);

        }

    }

}
